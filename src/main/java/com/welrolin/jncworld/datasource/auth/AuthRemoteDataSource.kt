/*
 * Runs the authentication endpoints and turns each reply into a result object. Every method builds
 * an ApiService call and hands it to Executor.fetch, which blocks the thread it runs on. A
 * non-success status becomes a thrown ApiError; otherwise Gson parses the body into the named
 * type. Only changePassword and registration read the stored token, at call time, so a token saved
 * just before is the one sent.
 */
package com.welrolin.jncworld.datasource.auth

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.welrolin.jncworld.api.ApiService
import com.welrolin.jncworld.api.Executor
import com.welrolin.jncworld.data.error.ErrorHandler
import com.welrolin.jncworld.data.response.ChangePasswordResult
import com.welrolin.jncworld.data.response.DefaultResult
import com.welrolin.jncworld.data.response.LoginResult
import com.welrolin.jncworld.datasource.interfaces.IAuthRemoteDataSource
import com.welrolin.jncworld.datasource.interfaces.IAuthenticationTokenLocalDataSource

class AuthRemoteDataSource(private val apiService: ApiService,
                           private val gson: Gson,
                           private val executor: Executor,
                           private val errorHandler: ErrorHandler,
                           private val authTokenLocalDataSource: IAuthenticationTokenLocalDataSource): IAuthRemoteDataSource {

    /**
     * Only returns the parsed LoginResult; nothing is stored here, so saving its tokens is up to
     * the caller.
     */
    override suspend fun login(email: String, password: String): LoginResult =
        executor.fetch(apiService.login(email, password), gson, LoginResult::class.java)

    /**
     * google and facebook send only a token field and parse the same LoginResult shape as login.
     */
    override suspend fun google(token: String): LoginResult = executor.fetch(apiService.google(token), gson, LoginResult::class.java)

    override suspend fun facebook(token: String): LoginResult = executor.fetch(apiService.facebook(token), gson, LoginResult::class.java)

    override suspend fun forgotPassword(email: String): DefaultResult =
        executor.fetch(apiService.forgotPassword(email), gson, DefaultResult::class.java)

    override suspend fun changePassword(oldPassword: String, password: String): ChangePasswordResult =
        executor.fetch(apiService.changePassword(authTokenLocalDataSource.getBearerToken(), oldPassword, password), gson, ChangePasswordResult::class.java)

    override suspend fun requestRegistration(email: String, password: String, type: String): LoginResult =
        executor.fetch(apiService.requestRegistration(email, password, type), gson, LoginResult::class.java)

    // Completes the registration of the account behind the stored token (a social sign-in).
    override suspend fun registration(email: String, password: String, type: String): LoginResult =
        executor.fetch(apiService.registration(authTokenLocalDataSource.getBearerToken(), email, password, type), gson, LoginResult::class.java)

    override suspend fun emailValidate(token: String): DefaultResult =
        executor.fetch(apiService.emailValidate(token), gson, DefaultResult::class.java)

    override suspend fun resendEmailValidation(email: String): DefaultResult =
        executor.fetch(apiService.resendEmailValidation(email), gson, DefaultResult::class.java)

    /**
     * The element type is built at run time as ArrayList<String>, since a class literal cannot
     * carry a type argument; an empty JSON array yields an empty list.
     */
    override suspend fun location(postcode: Int): ArrayList<String> =
        executor.fetch(apiService.location(postcode), gson, TypeToken.getParameterized(ArrayList::class.java, String::class.java).type)
}
