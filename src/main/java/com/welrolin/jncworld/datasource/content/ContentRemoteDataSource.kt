/*
 * Fetches the terms and conditions, privacy policy and contact pages from the API in the user's
 * chosen language, and parses each into HTMLContent. All three methods take the same path: read
 * the language preference, pass the Retrofit call to Executor, then hand the raw body string to
 * Gson. Only privacyPolicy attaches a bearer token.
 */
package com.welrolin.jncworld.datasource.content

import com.google.gson.Gson
import com.welrolin.jncworld.api.ApiService
import com.welrolin.jncworld.api.Executor
import com.welrolin.jncworld.data.enum_.ELanguage
import com.welrolin.jncworld.data.error.ErrorHandler
import com.welrolin.jncworld.data.model.HTMLContent
import com.welrolin.jncworld.datasource.interfaces.IAuthenticationTokenLocalDataSource
import com.welrolin.jncworld.datasource.interfaces.IContentRemoteDataSource
import com.welrolin.jncworld.preferences.Preferences
import okhttp3.ResponseBody
import retrofit2.Response

class ContentRemoteDataSource(private val apiService: ApiService,
                              private val gson: Gson,
                              private val executor: Executor,
                              private val errorHandler: ErrorHandler,
                              private val authTokenLocalDataSource: IAuthenticationTokenLocalDataSource,
                              private val preferences: Preferences): IContentRemoteDataSource {

    override suspend fun termsAndCondition(): HTMLContent {
        // A missing key and a stored null value both fall back to ELanguage.en, so the language
        // sent is never null.
        val language = preferences.preference.getString("selected_language", ELanguage.en.name) ?: ELanguage.en.name
        val result: Response<ResponseBody> = executor.execute(apiService.termsAndCondition(language))

        // The !! throws NullPointerException when the response has no body. string() reads the
        // whole body into memory, and a body can be read only once.
        return gson.fromJson(result.body()!!.string(), HTMLContent::class.java)
    }

    override suspend fun privacyPolicy(): HTMLContent {
        val language = preferences.preference.getString("selected_language", ELanguage.en.name) ?: ELanguage.en.name
        // Unlike the other two requests, this one sends the bearer token from the local token data
        // source.
        val result: Response<ResponseBody> = executor.execute(apiService.privacyPolicy(authTokenLocalDataSource.getBearerToken(), language))

        return gson.fromJson(result.body()!!.string(), HTMLContent::class.java)
    }

    override suspend fun contact(): HTMLContent {
        val language = preferences.preference.getString("selected_language", ELanguage.en.name) ?: ELanguage.en.name
        val result: Response<ResponseBody> = executor.execute(apiService.contact(language))

        return gson.fromJson(result.body()!!.string(), HTMLContent::class.java)
    }
}
