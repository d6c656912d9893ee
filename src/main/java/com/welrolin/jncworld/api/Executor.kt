package com.welrolin.jncworld.api

import com.welrolin.jncworld.data.error.ErrorHandler
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response

/**
 * Runs a call on the caller's thread; a failed HTTP status becomes the ErrorHandler's exception.
 */
class Executor(private val errorHandler: ErrorHandler) {

    fun execute(call: Call<ResponseBody>): Response<ResponseBody> {
        val response = call.execute()
        if (!response.isSuccessful) throw errorHandler.handle(response)
        return response
    }
}
