/*
 * Reads and writes the session tokens under three preference keys and derives the Authorization
 * header value from the stored token.
 */
package com.welrolin.jncworld.datasource.auth

import androidx.core.content.edit
import com.welrolin.jncworld.datasource.interfaces.IAuthenticationTokenLocalDataSource
import com.welrolin.jncworld.preferences.Preferences

/**
 * Keeps the session's tokens in the app's preferences.
 */
class AuthenticationTokenLocalDataSource(private val preferences: Preferences) : IAuthenticationTokenLocalDataSource {

    override val token: String?
        get() = preferences.preference.getString("auth_token", null)

    /**
     * Prefixes the stored token, e.g. abc gives Bearer abc; null when none is stored.
     */
    override fun getBearerToken(): String? = token?.let { "Bearer $it" }

    /**
     * The edit block applies all three writes as one editor batch, so they change together.
     */
    override fun saveToken(token: String, refreshToken: String, expiry: Long) = preferences.preference.edit {
        putString("auth_token", token)
        putString("refresh_token", refreshToken)
        putLong("auth_token_expiry", expiry)
    }

    override fun clearToken() = preferences.preference.edit {
        remove("auth_token")
        remove("refresh_token")
        remove("auth_token_expiry")
    }
}
