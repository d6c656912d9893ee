/*
 * Profile and follow operations on the server. Profile calls return the User the server sends
 * back, and follower lists come one page at a time as FollowerResponse. follow and unfollow return
 * nothing, so a call that does not throw has succeeded.
 */
package com.welrolin.jncworld.datasource.interfaces

import com.welrolin.jncworld.data.model.User
import com.welrolin.jncworld.data.response.FollowerResponse

interface IUserRemoteDataSource {
    suspend fun getUser(): User
    suspend fun editUser(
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
    ): User
    suspend fun updateProfileImage(imageId: Int): User
    suspend fun followers(clientId: Int, page: Int, size: Int): FollowerResponse
    suspend fun following(clientId: Int, page: Int, size: Int): FollowerResponse
    suspend fun follow(clientId: Int)
    suspend fun unfollow(clientId: Int)
}
