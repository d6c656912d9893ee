/*
 * Answers who is logged in from local storage only, with no network calls.
 */
package com.welrolin.jncworld.repository

import com.welrolin.jncworld.data.model.User
import com.welrolin.jncworld.datasource.interfaces.IAuthenticationTokenLocalDataSource
import com.welrolin.jncworld.datasource.interfaces.IUserLocalDataSource

class UserRepository(
    private val userLocalDataSource: IUserLocalDataSource,
    private val authTokenLocalDataSource: IAuthenticationTokenLocalDataSource
) {

    /**
     * The user stored at login, or null when none is.
     */
    fun user(): User? = userLocalDataSource.getUser()

    /**
     * A stored but empty token counts as logged out, as does a missing one.
     */
    fun isUserLoggedIn(): Boolean = !authTokenLocalDataSource.token.isNullOrEmpty()

    /**
     * Removes both the tokens and the cached user, so user() returns null afterwards.
     */
    fun clear() {
        authTokenLocalDataSource.clearToken()
        userLocalDataSource.deleteUser()
    }
}
