package com.welrolin.jncworld.data.error

import com.google.gson.Gson
import com.google.gson.JsonObject
import java.io.IOException
import okhttp3.ResponseBody
import retrofit2.Response

class ApiError(val code: Int, message: String) : IOException(message)

/**
 * Turns a failed response into an ApiError carrying the server's "message", else the HTTP status.
 */
class ErrorHandler(private val gson: Gson) {

    fun handle(response: Response<ResponseBody>): ApiError {
        val message = runCatching {
            gson.fromJson(response.errorBody()!!.string(), JsonObject::class.java).get("message").asString
        }.getOrNull()
        return ApiError(response.code(), message ?: "HTTP ${response.code()} ${response.message()}")
    }
}
