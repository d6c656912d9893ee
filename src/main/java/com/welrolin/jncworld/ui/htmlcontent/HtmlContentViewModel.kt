/*
 * Loads an HTML page for a screen and publishes each step as a state flow. loadContent runs on an
 * IO coroutine and first emits Progress. It then either wraps a non-empty url in an HTMLContent or
 * asks ContentRepository for terms, privacy or contact content, chosen by the title. On success it
 * emits ContentLoaded and then falls back to Initializing, while any thrown error becomes Error
 * carrying the same title.
 */
package com.welrolin.jncworld.ui.htmlcontent

import com.welrolin.jncworld.R
import com.welrolin.jncworld.data.enum_.ELanguage
import com.welrolin.jncworld.data.model.HTMLContent
import com.welrolin.jncworld.preferences.Preferences
import com.welrolin.jncworld.repository.ContentRepository
import com.welrolin.jncworld.ui.base.BaseViewModel
import com.welrolin.jncworld.utils.getLocaleStringResource
import com.welrolin.jncworld.utils.launchIO
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class HtmlContentViewModel(
    private val contentRepository: ContentRepository,
    private val preferences: Preferences
) : BaseViewModel(){

  companion object {
    private val TAG = HtmlContentViewModel::class.java.simpleName
  }

  sealed class HtmlContentUiState {
    object Initializing : HtmlContentUiState()
    object Progress : HtmlContentUiState()
    data class ContentLoaded(val title : String, val contentHtml: String) : HtmlContentUiState()
    data class Error(val title : String, val thr : Throwable) : HtmlContentUiState()
  }

  private val _uiState = MutableStateFlow<HtmlContentUiState>(HtmlContentUiState.Initializing)
  val uiState: StateFlow<HtmlContentUiState> = _uiState.asStateFlow()

  fun loadContent(title : String, url : String?) {
    launchIO {
      _uiState.emit(HtmlContentUiState.Progress)
      runCatching {
        // A given url is shown as is; otherwise the title picks the content to fetch
        if(!url.isNullOrEmpty()){
          return@runCatching HTMLContent(0,"",0, 0,url, url, "")
        }else{

          // Falls back to English both when the key is absent and when the stored value is null.
          val lang = preferences.preference.getString(
            "selected_language",
            ELanguage.en.name
          ) ?: ELanguage.en.name
          // The title is matched against the terms and privacy strings in the stored language, and
          // any other title fetches contact content.
          val result =
            if(title == getLocaleStringResource(R.string.settings_terms_title, lang)){
              contentRepository.termsAndCondition()
            }else{
              if(title == getLocaleStringResource(R.string.settings_privacy_title, lang)){
                contentRepository.privacyPolicy()
              }else{
                contentRepository.contact()
              }
            }
          return@runCatching result
        }
      }.onSuccess {
        // contentHtml wins over content, and the result is an empty string when both are null.
        val html = it.contentHtml ?: it.content ?: ""
        _uiState.emit(HtmlContentUiState.ContentLoaded(title = title, html))
        // Resetting to Initializing after a short pause means a later identical ContentLoaded
        // still counts as a new value for the StateFlow.
        delay(100)
        _uiState.emit(HtmlContentUiState.Initializing)
      }.onFailure {
        _uiState.emit(HtmlContentUiState.Error(title = title, it))
      }
    }
  }

}
