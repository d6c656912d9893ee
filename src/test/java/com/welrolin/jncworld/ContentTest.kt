/*
 * Drives HtmlContentViewModel through the app's factory with German stored as the language. It
 * waits on recorded UI states for loaded pages or errors and reads FAQ groups under the same
 * setup.
 */
package com.welrolin.jncworld

import androidx.core.content.edit
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.welrolin.jncworld.app.JNCWorldApp
import com.welrolin.jncworld.ui.htmlcontent.HtmlContentViewModel
import com.welrolin.jncworld.ui.htmlcontent.HtmlContentViewModel.HtmlContentUiState
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContentTest {
    private lateinit var viewModel: HtmlContentViewModel
    private lateinit var states: MutableList<HtmlContentUiState>

    @Before
    fun setUp() {
        startApi()
        // The pages and groups expected below are the German ones.
        JNCWorldApp.app.preferences.preference.edit { putString("selected_language", "de") }
        viewModel = ViewModelProvider(ViewModelStore(), JNCWorldApp.app.viewModelFactory)[HtmlContentViewModel::class.java]
        states = record(viewModel.uiState)
    }

    /**
     * Starts a load with no URL, blocks until a ContentLoaded state is recorded and returns its
     * HTML.
     */
    private fun html(title: String) = viewModel.loadContent(title, null).let {
        (states.await { it is HtmlContentUiState.ContentLoaded } as HtmlContentUiState.ContentLoaded).contentHtml
    }

    @Test
    fun choosesPageByGermanTitle() {
        assertTrue(html("Allgemeine Geschäftsbedingungen").startsWith("<h1>AGB"))
        assertTrue(html("Datenschutzerklärung").startsWith("<h1>Datenschutz"))
        assertTrue(html("Impressum").startsWith("<h1>Kontakt"))
        // Of the three pages, only the privacy request carries the Authorization header, so the
        // test expects this stored token to end that load in an Error state keeping the title.
        JNCWorldApp.app.preferences.preference.edit { putString("auth_token", "expired") }
        viewModel.loadContent("Datenschutzerklärung", null)
        assertEquals("Datenschutzerklärung", (states.await { it is HtmlContentUiState.Error } as HtmlContentUiState.Error).title)
    }

    @Test
    fun showsGivenUrl() {
        viewModel.loadContent("Hilfe", "https://jnc.test/hilfe")
        // With a URL given, the loaded state holds that URL in place of HTML.
        states.await { it == HtmlContentUiState.ContentLoaded("Hilfe", "https://jnc.test/hilfe") }
    }

    @Test
    fun loadsFaqGroupsInStoredLanguage() = runBlocking {
        val groups = JNCWorldApp.app.faqRemoteDataSource.getAllFaqGroup()
        // German names are expected because setUp stored de.
        assertEquals(listOf("Konto", "Folgen"), groups.map { it.name })
        assertEquals("Wie melde ich mich an?", groups[0].questions[0].question)
    }
}
