package app.license

import android.content.Context
import java.io.File

/**
 * Writes the face image JPEG to the app's files dir as daon.nfc.data.face.image, the path the
 * reader reports as data.face.image.cache. Does nothing without a context.
 */
class CacheWriteTask(private val context: Context?, private val bytes: ByteArray) : Runnable {
    override fun run() {
        val dir = context?.filesDir ?: return
        File(dir, "daon.nfc.data.face.image").writeBytes(bytes)
    }
}
