/*
 * Sends the profile and follow requests for the logged-in account and parses each reply with Gson.
 * Each method reads the Authorization header through the token getter and builds the ApiService
 * call. It then runs the call through Executor, so a non-success status arrives as an ApiError.
 */
package com.welrolin.jncworld.datasource.user

import com.google.gson.Gson
import com.welrolin.jncworld.api.ApiService
import com.welrolin.jncworld.api.Executor
import com.welrolin.jncworld.data.error.ErrorHandler
import com.welrolin.jncworld.data.model.User
import com.welrolin.jncworld.data.response.FollowerResponse
import com.welrolin.jncworld.datasource.interfaces.IAuthenticationTokenLocalDataSource
import com.welrolin.jncworld.datasource.interfaces.IUserRemoteDataSource

class UserRemoteDataSource(private val apiService: ApiService,
                           private val gson: Gson,
                           private val executor: Executor,
                           private val errorHandler: ErrorHandler,
                           private val authTokenLocalDataSource: IAuthenticationTokenLocalDataSource): IUserRemoteDataSource {

    /**
     * A getter rather than a stored value, so a token saved or cleared after construction is seen
     * by the next request.
     */
    private val token get() = authTokenLocalDataSource.getBearerToken()

    override suspend fun getUser(): User = executor.fetch(apiService.getUser(token), gson, User::class.java)

    /**
     * Passed positionally to ApiService.editUser, where many parameters are Strings, so swapping
     * two would still compile but send values under the wrong form names.
     */
    override suspend fun editUser(
        companyName: String,
        publicName: String,
        isBusiness: Boolean,
        firstName: String,
        lastName: String,
        birthDay: String,
        email: String,
        phoneNumber: String,
        location: String,
        postCode: Int,
        address: String,
        vat: Boolean,
        notifications: Boolean,
        defaultReturnOption: String,
        lang: String
    ): User = executor.fetch(apiService.editUser(token, companyName, publicName, isBusiness, firstName, lastName, birthDay, email,
        phoneNumber, location, postCode, address, vat, notifications, defaultReturnOption, lang), gson, User::class.java)

    override suspend fun updateProfileImage(imageId: Int): User =
        executor.fetch(apiService.updateProfileImage(token, imageId), gson, User::class.java)

    override suspend fun followers(clientId: Int, page: Int, size: Int): FollowerResponse =
        executor.fetch(apiService.followers(token, clientId, page, size), gson, FollowerResponse::class.java)

    override suspend fun following(clientId: Int, page: Int, size: Int): FollowerResponse =
        executor.fetch(apiService.following(token, clientId, page, size), gson, FollowerResponse::class.java)

    /**
     * Uses execute instead of fetch because only the status matters; a failing status still
     * throws.
     */
    override suspend fun follow(clientId: Int) {
        executor.execute(apiService.follow(token, clientId))
    }

    override suspend fun unfollow(clientId: Int) {
        executor.execute(apiService.unfollow(token, clientId))
    }
}
