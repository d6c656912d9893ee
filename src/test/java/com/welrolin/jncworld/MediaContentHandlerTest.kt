/*
 * Drives MediaContentHandler on a Robolectric MainActivity. Each test calls launch, answers the
 * activity it started through the shadow, and awaits the file list passed to the upload callback.
 * As the tests show, mode 0 starts ACTION_IMAGE_CAPTURE, mode 1 reads one Uri from the result's
 * data, and mode 2 reads several from its ClipData. Source images are written to the cache dir and
 * served through the app's FileProvider.
 */
package com.welrolin.jncworld

import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.core.content.FileProvider
import com.welrolin.jncworld.ui.main.MainActivity
import com.welrolin.jncworld.utils.MediaContentHandler
import java.awt.image.BufferedImage
import java.io.File
import java.util.Collections
import java.util.Random
import javax.imageio.ImageIO
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MediaContentHandlerTest {
    private val controller = Robolectric.buildActivity(MainActivity::class.java).create()
    private val activity = controller.get()
    /**
     * A synchronized list locks on itself, which is the same lock that await takes, so the
     * callbacks and the test thread do not race.
     */
    private val edited = Collections.synchronizedList(mutableListOf<File>())
    private val uploads = Collections.synchronizedList(mutableListOf<ArrayList<File>>())
    private val handler = MediaContentHandler(activity, null, { edited += it }, { uploads += it })

    @Before
    fun setUp() {
        // FileProvider caches its roots across tests, and each test has a new data dir.
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
        controller.start().resume()
    }

    private fun picture(name: String, bytes: ByteArray) =
        FileProvider.getUriForFile(activity, "com.welrolin.jncworld.stage.provider", File(activity.cacheDir, name).apply { writeBytes(bytes) })

    /**
     * Consumes the next intent started for a result, delivers the given result to it, and returns
     * that intent for checks.
     */
    private fun answer(code: Int, data: Intent?): Intent {
        val started = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(started.intent, code, data)
        return started.intent
    }

    @Test
    fun copiesOneGalleryImage() {
        handler.launch(1)
        answer(RESULT_OK, Intent().setData(picture("photo.png", byteArrayOf(1, 2, 3))))
        val upload = uploads.await { true }
        // A single pick is copied to tmp_image_file.png with its bytes intact, and the same files
        // go to the edit callback.
        assertEquals(listOf("tmp_image_file.png"), upload.map { it.name })
        assertArrayEquals(byteArrayOf(1, 2, 3), upload[0].readBytes())
        assertEquals(upload, edited)
        handler.launch(1)
        // The file is deleted after its Uri is made, so copying fails. Nothing is uploaded, and
        // once the main looper runs, a toast names the file.
        answer(RESULT_OK, Intent().setData(picture("gone.png", byteArrayOf()).also { File(activity.cacheDir, "gone.png").delete() }))
        Thread.sleep(200)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(uploads.isEmpty())
        assertTrue(ShadowToast.getTextOfLatestToast().contains("gone.png"))
    }

    @Test
    fun copiesSeveralGalleryImages() {
        handler.launch(2)
        answer(RESULT_OK, Intent().apply {
            clipData = ClipData.newRawUri(null, picture("a.png", byteArrayOf(1))).apply { addItem(ClipData.Item(picture("b.png", byteArrayOf(2)))) }
        })
        val upload = uploads.await { true }
        // Several picks are numbered in ClipData order and get no extension. b.png is the second
        // pick and holds byte 2.
        assertEquals(listOf("tmp_image_file0", "tmp_image_file1"), upload.map { it.name })
        assertArrayEquals(byteArrayOf(2), upload[1].readBytes())
        handler.launch(2)
        // A result with neither data nor ClipData uploads nothing.
        answer(RESULT_OK, Intent())
        Thread.sleep(200)
        assertTrue(uploads.isEmpty())
    }

    @Test
    fun takesPicture() {
        handler.launch(0)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val cancelled = answer(RESULT_CANCELED, null)
        assertTrue(cancelled.action == MediaStore.ACTION_IMAGE_CAPTURE)
        handler.launch(0)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // Peeking leaves the intent for answer to consume. The test writes the photo to
        // EXTRA_OUTPUT itself, as a camera app would.
        val started = shadowOf(activity).peekNextStartedActivityForResult().intent
        val output = started.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        activity.contentResolver.openOutputStream(output)!!.use { it.write(byteArrayOf(4, 5)) }
        answer(RESULT_OK, null)
        val upload = uploads.await { true }
        // The earlier cancel uploaded nothing, so the first list is this photo, named after the
        // output Uri's last segment. No other list follows it.
        assertEquals(listOf(output.lastPathSegment), upload.map { it.name })
        assertArrayEquals(byteArrayOf(4, 5), upload[0].readBytes())
        assertTrue(uploads.isEmpty())
    }

    @Test
    fun compressesLargeImageAndCleansUp() {
        // Random noise barely compresses, so this 1300 × 1300 RGB PNG, about 5 MB of raw pixels,
        // stays above 4194304 bytes (4 MiB).
        val noise = BufferedImage(1300, 1300, BufferedImage.TYPE_INT_RGB)
        Random(1).let { random -> for (x in 0 until 1300) for (y in 0 until 1300) noise.setRGB(x, y, random.nextInt()) }
        val png = File(activity.cacheDir, "noise.png").also { ImageIO.write(noise, "png", it) }
        assertTrue(png.length() > 4194304)
        handler.launch(1)
        answer(RESULT_OK, Intent().setData(picture("large.png", png.readBytes())))
        val compressed = uploads.await { true }.single()
        assertTrue(compressed.length() in 1..4194304)
        // 0xFF is the first byte of a JPEG file, so the large image comes back as a JPEG between 1
        // byte and 4 MiB.
        assertEquals(0xFF, compressed.readBytes()[0].toInt() and 0xFF)
        val cache = activity.cacheDir.canonicalPath
        // No open file descriptor of the process may still point into the cache dir, which shows
        // that every stream on the copies was closed.
        assertTrue(File("/proc/self/fd").listFiles()!!.none { runCatching { it.canonicalPath }.getOrDefault("").startsWith(cache) })
        // cleanUp deletes the handler's files and leaves only the two that the test wrote.
        handler.cleanUp()
        assertEquals(setOf("noise.png", "large.png"), activity.cacheDir.list()!!.toSet())
    }
}
