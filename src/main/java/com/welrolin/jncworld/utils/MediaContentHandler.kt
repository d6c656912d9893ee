/*
 * Copies a camera shot or up to five gallery picks into the app cache, re-encodes any file over
 * the size limit as a smaller JPEG, and passes the resulting list to upload on the UI side. Each
 * result launcher is registered on the activity or fragment while this object is built. A result
 * therefore flows through launch, then a launcher callback, then fileFromContentUri or the camera
 * temp file, then reduceImageFilesSize. Every temp file name contains "tmp_image_file", which is
 * how cleanUp finds them.
 */
package com.welrolin.jncworld.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import com.welrolin.jncworld.ui.base.BaseActivity
import com.welrolin.jncworld.ui.base.BaseFragment
import com.welrolin.jncworld.ui.main.MainActivity
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import kotlinx.coroutines.launch

/**
 *
 *@param baseActivity Caller activity
 *@param baseFragment Caller fragment
 *@param upload callback
 */
class MediaContentHandler(
    private val baseActivity: BaseActivity?,
    private val baseFragment: BaseFragment?,
    private val beforeEdit: (File) -> Unit,
    private val upload: (ArrayList<File>) -> Unit
) {
    /**
     * Uses the activity when one is given, otherwise the fragment's parent or sellParent depending
     * on whether the fragment sits in MainActivity; with both arguments null the !! throws.
     */
    private val context: BaseActivity
        get() = baseActivity ?: if (baseFragment?.activity is MainActivity) baseFragment.parent else baseFragment!!.sellParent

    /**
     * A cancelled pick gives a null Uri, so the safe calls skip both copying and error reporting.
     */
    private val mGalleryPickLauncher: ActivityResultLauncher<String> =
        (baseActivity ?: baseFragment!!).registerForActivityResult(ActivityResultContracts.GetContent()) { imageUri ->
            imageUri?.runCatching { fileFromContentUri(imageUri) }
                ?.onSuccess { reduceImageFilesSize(arrayListOf(it)) }
                ?.onFailure { context.showError(it) }
        }

    /**
     * The picker lets the user choose at most five images.
     */
    private val mGalleryMultiPickLauncher: ActivityResultLauncher<PickVisualMediaRequest> =
        (baseActivity ?: baseFragment!!).registerForActivityResult(ActivityResultContracts.PickMultipleVisualMedia(5)) { uriList ->
            if (uriList.isNullOrEmpty()) {
                return@registerForActivityResult
            }
            val files = arrayListOf<File>()
            // The index becomes the file name suffix, such as "tmp_image_file0" and
            // "tmp_image_file1", so copies in one batch do not overwrite each other. A failed copy
            // is reported and left out while the rest go on.
            uriList.forEachIndexed { index, imageUri ->
                imageUri.runCatching { fileFromContentUri(imageUri, index.toString()) }
                    .onSuccess { files.add(it) }
                    .onFailure { context.showError(it) }
            }
            // If every copy failed, upload still runs, with an empty list.
            reduceImageFilesSize(files)
        }


    private val mTakePictureLauncher: ActivityResultLauncher<Uri> =
        (baseActivity ?: baseFragment!!).registerForActivityResult(TakePictureWithUriReturnContract()) { (isSaved, imageUri) ->
            if (isSaved) {
                imageUri.runCatching {
                    // Finds the captured file by treating the Uri's last path segment as a name
                    // inside cacheDir; a null segment throws and is passed to showError.
                    File(context.cacheDir, imageUri.lastPathSegment!!)
                }.onSuccess {
                    reduceImageFilesSize(arrayListOf(it))
                }.onFailure {
                    context.showError(it)
                }
            }
        }

    private fun launchGallery() {
        mGalleryPickLauncher.launch("image/*")
    }

    private fun launchMultiGallery() {
        mGalleryMultiPickLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
    }

    private fun launchCamera() {
        // Runs on the host's lifecycleScope, so the temp file is created and the camera is
        // launched inside a coroutine tied to that lifecycle.
        context.lifecycleScope.launch {
            val imageUri = getTmpFileUri()
            mTakePictureLauncher.launch(imageUri)
        }
    }

    private fun getTmpFile(): File {
        // createTempFile already creates a file with a unique name, such as
        // "tmp_image_file123.jpg", so createNewFile has nothing to add.
        return File.createTempFile("tmp_image_file", ".jpg", context.cacheDir).apply {
            createNewFile()
            deleteOnExit()
        }
    }

    private fun getTmpFileUri(): Uri {
        return FileProvider.getUriForFile(context, "com.welrolin.jncworld.stage.provider", getTmpFile())
    }

    /**
     * Values outside 0 to 2 match no branch and do nothing.
     */
    fun launch(@MediaSourceType source: Int) {
        when (source) {
            0 -> launchCamera() // camera
            1 -> launchGallery() // single image from gallery
            2 -> launchMultiGallery() // multiple images from gallery
        }
    }

    private fun fileFromContentUri(contentUri: Uri, index: String? = null): File {
        // Preparing Temp file name
        val fileExtension = getFileExtension(contentUri)
        // With index "2" the name is "tmp_image_file2", with no extension. Without an index,
        // image/png gives "tmp_image_file.png", so single picks of the same type reuse one file.
        val fileName = "tmp_image_file" + (index ?: if (fileExtension != null) ".$fileExtension" else "")

        // Creating Temp file
        val tempFile = File(context.cacheDir, fileName)
        tempFile.createNewFile()

        try {
            // FileOutputStream truncates any earlier content. If openInputStream returns null,
            // nothing is copied and an empty file is returned.
            FileOutputStream(tempFile).use { oStream ->
                context.contentResolver.openInputStream(contentUri)?.use { copy(it, oStream) }
                oStream.flush()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Callers report the failure and leave the unreadable pick out.
            throw e
        }
        return tempFile
    }

    private fun getFileExtension(uri: Uri): String? {
        val fileType: String? = context.contentResolver.getType(uri)
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(fileType)
    }

    private fun copy(`in`: InputStream, out: OutputStream) {
        val buffer = ByteArray(8192)
        while (true) {
            val read = `in`.read(buffer)
            // read returns -1 at end of stream; a zero-length read also stops the loop.
            if (read <= 0) break
            out.write(buffer, 0, read)
        }
    }

    /**
     * A file of exactly IMAGE_SIZE_LIMIT bytes still counts as fitting.
     */
    private fun isImageFitsLimit(file: File) = file.length() <= IMAGE_SIZE_LIMIT

    private fun reduceImageFilesSize(files: ArrayList<File>) {
        context.launchIO {
            val compressedFiles = arrayListOf<File>()
            files.forEach { file ->
                beforeEdit(file)
                if (isImageFitsLimit(file)) {
                    compressedFiles.add(file)
                    return@forEach
                }
                var compression = 100
                val bitmap = BitmapFactory.decodeFile(file.absolutePath)

                var compressed: File? = null
                // Lower the JPEG quality step by step until the file fits the size limit
                do {
                    compressed?.delete()
                    compressed = getTmpFile()
                    // The step down happens before encoding, so the first attempt uses quality 95,
                    // then 90 and so on. Each pass deletes the previous output and writes a new
                    // temp file.
                    compression -= 5
                    FileOutputStream(compressed).use { bitmap.compress(Bitmap.CompressFormat.JPEG, compression, it) }
                } while (compressed.length() > IMAGE_SIZE_LIMIT)

                // Frees the decoded pixels once the final encode has been written.
                bitmap.recycle()
                compressedFiles.add(compressed)
            }
            withUI {
                upload(compressedFiles)
            }
        }
    }

    fun cleanUp() {
        // Deletes every cache file whose name contains the shared prefix, including files already
        // handed to upload; a null listing deletes nothing.
        context.cacheDir.listFiles()?.forEach { file -> if (file.name.contains("tmp_image_file")) file.delete() }
    }

    companion object {
        private const val IMAGE_SIZE_LIMIT = 4194304 // 4MB
    }
}
