/*
 * The authentication calls as suspend functions returning parsed results. AuthRemoteDataSource
 * implements them against the REST API, and a failure arrives as a thrown exception, not as a
 * result value.
 */
package com.welrolin.jncworld.datasource.interfaces

import com.welrolin.jncworld.data.response.ChangePasswordResult
import com.welrolin.jncworld.data.response.DefaultResult
import com.welrolin.jncworld.data.response.LoginResult

interface IAuthRemoteDataSource {
    suspend fun login(email: String, password: String): LoginResult
    suspend fun google(token: String): LoginResult
    suspend fun facebook(token: String): LoginResult
    suspend fun forgotPassword(email: String): DefaultResult
    /**
     * Takes the current password and the new one for the account behind the stored token.
     */
    suspend fun changePassword(oldPassword: String, password: String): ChangePasswordResult
    suspend fun requestRegistration(email: String, password: String, type: String): LoginResult
    suspend fun registration(email: String, password: String, type: String): LoginResult
    suspend fun emailValidate(token: String): DefaultResult
    suspend fun resendEmailValidation(email: String): DefaultResult
    suspend fun location(postcode: Int): ArrayList<String>
}
