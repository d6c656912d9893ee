/*
 * Runs once when the process starts, in onCreate, and builds the app's services. One Gson, one
 * ApiService, one ErrorHandler with its Executor, and the token and user stores on one Preferences
 * are shared by every data source and repository. Screens and tests reach only the lateinit fields
 * and the factory, which hands each view model its repositories. Reading any of these before
 * onCreate has run throws UninitializedPropertyAccessException.
 */
package com.welrolin.jncworld.app

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.facebook.FacebookSdk
import com.google.gson.Gson
import com.welrolin.jncworld.R
import com.welrolin.jncworld.api.ApiService
import com.welrolin.jncworld.api.Executor
import com.welrolin.jncworld.data.error.ErrorHandler
import com.welrolin.jncworld.datasource.auth.AuthRemoteDataSource
import com.welrolin.jncworld.datasource.auth.AuthenticationTokenLocalDataSource
import com.welrolin.jncworld.datasource.content.ContentRemoteDataSource
import com.welrolin.jncworld.datasource.faq.FaqRemoteDataSource
import com.welrolin.jncworld.datasource.media.MediaRemoteDataSource
import com.welrolin.jncworld.datasource.user.UserLocalDataSource
import com.welrolin.jncworld.datasource.user.UserRemoteDataSource
import com.welrolin.jncworld.preferences.Preferences
import com.welrolin.jncworld.repository.AuthRepository
import com.welrolin.jncworld.repository.ContentRepository
import com.welrolin.jncworld.repository.FollowerRepository
import com.welrolin.jncworld.repository.UserRepository
import com.welrolin.jncworld.ui.htmlcontent.HtmlContentViewModel
import com.welrolin.jncworld.ui.login.LoginViewModel
import com.welrolin.jncworld.ui.profiletab.followers.FollowerViewModel
import retrofit2.Retrofit

/**
 * Builds the object graph once; screens get their view models from viewModelFactory.
 */
class JNCWorldApp : Application() {

    companion object {
        /**
         * Set first in onCreate, so code without a Context, such as the tests, can reach the graph
         * through JNCWorldApp.app.
         */
        lateinit var app: JNCWorldApp
    }

    lateinit var preferences: Preferences
    lateinit var authRepository: AuthRepository
    lateinit var faqRemoteDataSource: FaqRemoteDataSource
    lateinit var viewModelFactory: ViewModelProvider.Factory

    override fun onCreate() {
        super.onCreate()
        app = this
        @Suppress("DEPRECATION")
        FacebookSdk.sdkInitialize(this)

        preferences = Preferences(this)
        val gson = Gson()
        // No converter is added, so every endpoint must return raw ResponseBody, which
        // Executor.fetch then parses with Gson.
        val apiService = Retrofit.Builder().baseUrl(getString(R.string.base_url)).build().create(ApiService::class.java)
        val errorHandler = ErrorHandler(gson)
        val executor = Executor(errorHandler)
        val tokenLocal = AuthenticationTokenLocalDataSource(preferences)
        val userLocal = UserLocalDataSource(preferences, gson)
        // userRemote is built once and shared by AuthRepository and FollowerRepository.
        val userRemote = UserRemoteDataSource(apiService, gson, executor, errorHandler, tokenLocal)
        authRepository = AuthRepository(
            AuthRemoteDataSource(apiService, gson, executor, errorHandler, tokenLocal),
            userRemote,
            tokenLocal,
            userLocal,
            MediaRemoteDataSource(apiService, gson, executor, errorHandler, tokenLocal),
            preferences
        )
        faqRemoteDataSource = FaqRemoteDataSource(apiService, gson, executor, errorHandler, tokenLocal, preferences)
        val contentRepository =
            ContentRepository(ContentRemoteDataSource(apiService, gson, executor, errorHandler, tokenLocal, preferences))
        val followerRepository = FollowerRepository(userRemote)
        val userRepository = UserRepository(userLocal, tokenLocal)

        viewModelFactory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = when (modelClass) {
                LoginViewModel::class.java -> LoginViewModel(authRepository)
                FollowerViewModel::class.java -> FollowerViewModel(followerRepository, userRepository)
                HtmlContentViewModel::class.java -> HtmlContentViewModel(contentRepository, preferences)
                else -> throw IllegalArgumentException(modelClass.name)
            } as T
        }
    }
}
