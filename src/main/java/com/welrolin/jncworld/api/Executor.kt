package com.welrolin.jncworld.api

import com.google.gson.Gson
import com.welrolin.jncworld.data.error.ErrorHandler
import java.lang.reflect.Type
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

    /** Runs the call and parses its body with Gson as the given type. */
    fun <T> fetch(call: Call<ResponseBody>, gson: Gson, type: Type): T = gson.fromJson(execute(call).body()!!.string(), type)
}
