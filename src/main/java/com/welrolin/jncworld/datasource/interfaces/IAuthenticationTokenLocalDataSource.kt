/*
 * Access to the stored session token and its Authorization header form.
 */
package com.welrolin.jncworld.datasource.interfaces

interface IAuthenticationTokenLocalDataSource {
    val token: String?
    fun getBearerToken(): String?
    fun saveToken(token: String, refreshToken: String, expiry: Long)
    fun clearToken()
}
