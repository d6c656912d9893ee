package com.welrolin.jncworld.datasource.user

import com.google.gson.Gson
import com.welrolin.jncworld.api.ApiService
import com.welrolin.jncworld.api.Executor
import com.welrolin.jncworld.data.error.ErrorHandler
import com.welrolin.jncworld.data.model.User
import com.welrolin.jncworld.data.response.FollowerResponse
import com.welrolin.jncworld.datasource.interfaces.IAuthenticationTokenLocalDataSource
import com.welrolin.jncworld.datasource.interfaces.IUserRemoteDataSource
import okhttp3.ResponseBody
import retrofit2.Call

class UserRemoteDataSource(private val apiService: ApiService,
                           private val gson: Gson,
                           private val executor: Executor,
                           private val errorHandler: ErrorHandler,
                           private val authTokenLocalDataSource: IAuthenticationTokenLocalDataSource): IUserRemoteDataSource {

    private val token get() = authTokenLocalDataSource.getBearerToken()

    private fun <T> fetch(call: Call<ResponseBody>, type: Class<T>): T =
        gson.fromJson(executor.execute(call).body()!!.string(), type)

    override suspend fun getUser(): User = fetch(apiService.getUser(token), User::class.java)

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
    ): User = fetch(apiService.editUser(token, companyName, publicName, isBusiness, firstName, lastName, birthDay, email,
        phoneNumber, location, postCode, address, vat, notifications, defaultReturnOption, lang), User::class.java)

    override suspend fun updateProfileImage(imageId: Int): User =
        fetch(apiService.updateProfileImage(token, imageId), User::class.java)

    override suspend fun followers(clientId: Int, page: Int, size: Int): FollowerResponse =
        fetch(apiService.followers(token, clientId, page, size), FollowerResponse::class.java)

    override suspend fun following(clientId: Int, page: Int, size: Int): FollowerResponse =
        fetch(apiService.following(token, clientId, page, size), FollowerResponse::class.java)

    override suspend fun follow(clientId: Int) {
        executor.execute(apiService.follow(token, clientId))
    }

    override suspend fun unfollow(clientId: Int) {
        executor.execute(apiService.unfollow(token, clientId))
    }
}
