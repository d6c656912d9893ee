/*
 * Coordinates sign-in, registration and account calls between the remote data sources, the local
 * token and user stores, and shared preferences. Each login path first stores the tokens it gets
 * back. When the result has both a client and a user, it then fetches the full user, records the
 * accepted terms and privacy versions, and replaces the stored user. Registration works in one of
 * two ways: it either creates an account and fills in its profile while holding a temporary token,
 * or it edits the profile of the account already signed in. Password, email-validation and
 * location calls pass straight to the remote source.
 */
package com.welrolin.jncworld.repository

import androidx.core.content.edit
import com.welrolin.jncworld.data.enum_.EUserType
import com.welrolin.jncworld.data.response.ChangePasswordResult
import com.welrolin.jncworld.data.response.DefaultResult
import com.welrolin.jncworld.data.response.hasClient
import com.welrolin.jncworld.data.response.hasUser
import com.welrolin.jncworld.datasource.interfaces.IAuthRemoteDataSource
import com.welrolin.jncworld.datasource.interfaces.IAuthenticationTokenLocalDataSource
import com.welrolin.jncworld.datasource.interfaces.IMediaRemoteDataSource
import com.welrolin.jncworld.datasource.interfaces.IUserLocalDataSource
import com.welrolin.jncworld.datasource.interfaces.IUserRemoteDataSource
import com.welrolin.jncworld.preferences.Preferences
import java.io.File
import java.io.IOException

class AuthRepository(
    private val authRemoteDataSource: IAuthRemoteDataSource,
    private val userRemoteDataSource: IUserRemoteDataSource,
    private val authTokenLocalDataSource: IAuthenticationTokenLocalDataSource,
    private val userLocalDataSource: IUserLocalDataSource,
    private val mediaRemoteDataSource: IMediaRemoteDataSource,
    private val preferences: Preferences,
) {

    /**
     * The token is saved before the client check, so it is stored even when the result has no
     * client. A missing refresh token is stored as an empty string. The return value depends only
     * on hasClient, so a result with a client but no user returns true without saving a user
     * locally.
     */
    suspend fun google(token: String): Boolean {
        val loginResult = authRemoteDataSource.google(token)
        authTokenLocalDataSource.saveToken(
            loginResult.authToken,
            loginResult.refreshToken ?: "",
            loginResult.authTokenExpiry
        )

        if (loginResult.hasClient() && loginResult.hasUser()) {
            saveUser()
        }

        return loginResult.hasClient()
    }

    /**
     * Follows the same save-token, optional saveUser and hasClient flow as google, starting from a
     * Facebook token.
     */
    suspend fun facebook(token: String): Boolean {
        val loginResult = authRemoteDataSource.facebook(token)
        authTokenLocalDataSource.saveToken(
            loginResult.authToken,
            loginResult.refreshToken ?: "",
            loginResult.authTokenExpiry
        )

        if (loginResult.hasClient() && loginResult.hasUser()) {
            saveUser()
        }

        return loginResult.hasClient()
    }

    /**
     * Follows the same flow as google, using email and password credentials.
     */
    suspend fun login(email: String, password: String): Boolean {
        val loginResult = authRemoteDataSource.login(email, password)
        authTokenLocalDataSource.saveToken(
            loginResult.authToken,
            loginResult.refreshToken ?: "",
            loginResult.authTokenExpiry
        )

        if (loginResult.hasClient() && loginResult.hasUser()) {
            saveUser()
        }

        return loginResult.hasClient()
    }

    /**
     * The user can access to a full user, so we get and store it in DB
     */
    private suspend fun saveUser() {
        // The remote fetch runs before the local delete, so if getUser throws, the previously
        // stored user stays in place.
        val userResult = userRemoteDataSource.getUser()

        userLocalDataSource.deleteUser()

        // A null accepted version is stored as 1. Each edit block applies its own preference
        // change.
        preferences.preference.edit {
            putInt(
                "terms_version",
                userResult.termsAndConditionsVersionAccepted ?: 1
            )
        }
        preferences.preference.edit {
            putInt(
                "privacy_version",
                userResult.privacyPolicyVersionAccepted ?: 1
            )
        }

        // The user is saved after the local copy was deleted, so the store holds only the freshly
        // fetched user.
        userLocalDataSource.saveUser(userResult)
    }

    @Throws(IOException::class)
    suspend fun forgotPassword(email: String): DefaultResult = authRemoteDataSource.forgotPassword(email)

    /**
     * Sends the old and new password to the remote changePassword call.
     */
    @Throws(IOException::class)
    suspend fun resetPassword(oldPassword: String, password: String): ChangePasswordResult =
        authRemoteDataSource.changePassword(oldPassword, password)

    suspend fun registration(
        companyName: String,
        email: String,
        password: String,
        publicName: String,
        isBusiness: Boolean,
        lastName: String,
        firstName: String,
        birthDay: String,
        phoneNumber: String,
        location: String,
        postcode: Int,
        address: String,
        vat: Boolean,
        notifications: Boolean,
        returnPolicy: String,
        hasClient: Boolean,
        image: File?,
        lang: String
    ): Boolean {
        if (hasClient || (email.isNotEmpty() && !authTokenLocalDataSource.getBearerToken().isNullOrEmpty())) {
            val userType = if (isBusiness) {
                EUserType.business
            } else {
                EUserType.priv
            }

            // A non-empty email calls requestRegistration. An empty email (reachable only when
            // hasClient is true) calls registration with that empty email.
            val loginResult = if (email.isNotEmpty()) {
                authRemoteDataSource.requestRegistration(email, password, userType.value)
            } else {
                authRemoteDataSource.registration(email, password, userType.value)
            }

            // Tokens are saved only when a user came back, so the following editUser, upload and
            // profile-image calls run under the new account's token.
            if (loginResult.hasUser()) {
                authTokenLocalDataSource.saveToken(
                    loginResult.authToken,
                    loginResult.refreshToken ?: "",
                    loginResult.authTokenExpiry
                )

                val userResult = userRemoteDataSource.editUser(
                    companyName = companyName,
                    publicName = publicName,
                    isBusiness = isBusiness,
                    firstName = firstName,
                    lastName = lastName,
                    birthDay = birthDay,
                    email = email,
                    phoneNumber = phoneNumber,
                    location = location,
                    postCode = postcode,
                    address = address,
                    vat = vat,
                    notifications = notifications,
                    defaultReturnOption = returnPolicy,
                    lang = lang
                )
                userLocalDataSource.saveUser(userResult)

                if (image != null) {
                    // The uploaded media's id is then linked as the profile image. Without an
                    // image, no upload happens.
                    mediaRemoteDataSource.uploadImage(image).also {
                        userRemoteDataSource.updateProfileImage(it.id)
                    }
                }

                // The token is cleared after the profile setup, so no session is left stored once
                // registration completes.
                authTokenLocalDataSource.clearToken()

                return loginResult.hasUser()
            } else {
                // When no user is returned, the token is cleared and false is returned. Nothing is
                // edited or saved.
                authTokenLocalDataSource.clearToken()
                return loginResult.hasUser()
            }
        } else {
            // This branch is reached when hasClient is false and either the email is empty or no
            // bearer token is stored. It edits the account using whatever session already exists.
            val userResult = userRemoteDataSource.editUser(
                companyName = companyName,
                publicName = publicName,
                isBusiness = isBusiness,
                firstName = firstName,
                lastName = lastName,
                birthDay = birthDay,
                email = email,
                phoneNumber = phoneNumber,
                location = location,
                postCode = postcode,
                address = address,
                vat = vat,
                notifications = notifications,
                defaultReturnOption = returnPolicy,
                lang = lang
            )
            userLocalDataSource.saveUser(userResult)

            if (image != null) {
                mediaRemoteDataSource.uploadImage(image).also {
                    userRemoteDataSource.updateProfileImage(it.id)
                }
            }

            // The token is cleared only when an email was given. With an empty email, the current
            // session is kept.
            if (email.isNotEmpty()) {
                authTokenLocalDataSource.clearToken()
            }
        }

        // The edit-existing branch returns true whenever no call throws.
        return true
    }

    /**
     * Sends the stored token, or an empty string when none is stored.
     */
    @Throws(IOException::class)
    suspend fun emailValidate(): DefaultResult = authRemoteDataSource.emailValidate(
        authTokenLocalDataSource.token ?: ""
    )

    @Throws(IOException::class)
    suspend fun resendEmailValidation(email: String): DefaultResult =
        authRemoteDataSource.resendEmailValidation(email)

    /**
     * Looks up location names for the given postcode through the remote source.
     */
    @Throws(IOException::class)
    suspend fun location(postcode: Int): ArrayList<String> = authRemoteDataSource.location(postcode)

    /**
     * Removes the stored tokens, as the registration paths do after they finish.
     */
    fun clearToken() = authTokenLocalDataSource.clearToken()

    companion object {
        private val TAG = AuthRepository::class.java.simpleName
    }
}
