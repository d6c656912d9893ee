/*
 * Uploads an image file and returns the server's Image record.
 */
package com.welrolin.jncworld.datasource.interfaces

import com.welrolin.jncworld.data.model.Image
import java.io.File

interface IMediaRemoteDataSource {
    suspend fun uploadImage(image: File): Image
}
