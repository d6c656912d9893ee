/*
 * Uploads a file as the raw body of an authenticated POST and parses the reply as an Image
 * carrying its new id.
 */
package com.welrolin.jncworld.datasource.media

import com.google.gson.Gson
import com.welrolin.jncworld.api.ApiService
import com.welrolin.jncworld.api.Executor
import com.welrolin.jncworld.data.error.ErrorHandler
import com.welrolin.jncworld.data.model.Image
import com.welrolin.jncworld.datasource.interfaces.IAuthenticationTokenLocalDataSource
import com.welrolin.jncworld.datasource.interfaces.IMediaRemoteDataSource
import java.io.File
import okhttp3.MediaType
import okhttp3.RequestBody

class MediaRemoteDataSource(private val apiService: ApiService,
                            private val gson: Gson,
                            private val executor: Executor,
                            private val errorHandler: ErrorHandler,
                            private val authTokenLocalDataSource: IAuthenticationTokenLocalDataSource): IMediaRemoteDataSource {

    override suspend fun uploadImage(image: File): Image {
        // The content type is always image/jpeg; the file is streamed from disk when the request
        // is written, not read here.
        val body = RequestBody.create(MediaType.parse("image/jpeg"), image)
        return executor.fetch(apiService.uploadImage(authTokenLocalDataSource.getBearerToken(), body), gson, Image::class.java)
    }
}
