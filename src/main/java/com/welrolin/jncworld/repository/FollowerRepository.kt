/*
 * Forwards follower paging and follow changes unchanged to the user remote source; clientId names
 * whose lists are read or who is followed, and page and size pass through as given.
 */
package com.welrolin.jncworld.repository

import com.welrolin.jncworld.data.response.FollowerResponse
import com.welrolin.jncworld.datasource.interfaces.IUserRemoteDataSource

class FollowerRepository(private val userRemoteDataSource: IUserRemoteDataSource) {

    suspend fun followers(clientId: Int, page: Int, size: Int): FollowerResponse =
        userRemoteDataSource.followers(clientId, page, size)

    suspend fun following(clientId: Int, page: Int, size: Int): FollowerResponse =
        userRemoteDataSource.following(clientId, page, size)

    suspend fun follow(clientId: Int) = userRemoteDataSource.follow(clientId)

    suspend fun unfollow(clientId: Int) = userRemoteDataSource.unfollow(clientId)
}
