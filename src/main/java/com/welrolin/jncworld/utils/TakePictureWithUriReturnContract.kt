/*
 * Remembers the input uri between launching the camera and receiving its result.
 */
package com.welrolin.jncworld.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts

/**
 * TakePicture that also hands back the uri it wrote to: (saved, uri).
 */
class TakePictureWithUriReturnContract : ActivityResultContract<Uri, Pair<Boolean, Uri>>() {

    private val takePicture = ActivityResultContracts.TakePicture()
    /**
     * Set in createIntent and read in parseResult, so calling parseResult first throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var imageUri: Uri

    override fun createIntent(context: Context, input: Uri): Intent {
        imageUri = input
        return takePicture.createIntent(context, input)
    }

    /**
     * Pairs the camera's saved flag with the remembered uri, e.g. false with the uri when nothing
     * was saved.
     */
    override fun parseResult(resultCode: Int, intent: Intent?): Pair<Boolean, Uri> =
        takePicture.parseResult(resultCode, intent) to imageUri
}
