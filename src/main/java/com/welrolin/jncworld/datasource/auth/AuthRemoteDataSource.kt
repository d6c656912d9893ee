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
import okhttp3.ResponseBody
import retrofit2.Call

class AuthRemoteDataSource(private val apiService: ApiService,
                           private val gson: Gson,
                           private val executor: Executor,
                           private val errorHandler: ErrorHandler,
                           private val authTokenLocalDataSource: IAuthenticationTokenLocalDataSource): IAuthRemoteDataSource {

    private fun <T> fetch(call: Call<ResponseBody>, type: Class<T>): T =
        gson.fromJson(executor.execute(call).body()!!.string(), type)

    override suspend fun login(email: String, password: String): LoginResult =
        fetch(apiService.login(email, password), LoginResult::class.java)

    override suspend fun google(token: String): LoginResult = fetch(apiService.google(token), LoginResult::class.java)

    override suspend fun facebook(token: String): LoginResult = fetch(apiService.facebook(token), LoginResult::class.java)

    override suspend fun forgotPassword(email: String): DefaultResult =
        fetch(apiService.forgotPassword(email), DefaultResult::class.java)

    override suspend fun changePassword(oldPassword: String, password: String): ChangePasswordResult =
        fetch(apiService.changePassword(authTokenLocalDataSource.getBearerToken(), oldPassword, password), ChangePasswordResult::class.java)

    override suspend fun requestRegistration(email: String, password: String, type: String): LoginResult =
        fetch(apiService.requestRegistration(email, password, type), LoginResult::class.java)

    // Completes the registration of the account behind the stored token (a social sign-in).
    override suspend fun registration(email: String, password: String, type: String): LoginResult =
        fetch(apiService.registration(authTokenLocalDataSource.getBearerToken(), email, password, type), LoginResult::class.java)

    override suspend fun emailValidate(token: String): DefaultResult =
        fetch(apiService.emailValidate(token), DefaultResult::class.java)

    override suspend fun resendEmailValidation(email: String): DefaultResult =
        fetch(apiService.resendEmailValidation(email), DefaultResult::class.java)

    override suspend fun location(postcode: Int): ArrayList<String> =
        gson.fromJson(executor.execute(apiService.location(postcode)).body()!!.string(),
            TypeToken.getParameterized(ArrayList::class.java, String::class.java).type)
}
