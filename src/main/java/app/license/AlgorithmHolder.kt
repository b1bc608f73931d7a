package app.license

import android.util.Base64

/**
 * Encodes binary result values for the JSON: base64 on one line, since toJson turns line breaks
 * into spaces.
 */
object AlgorithmHolder {
    @JvmStatic
    fun encode(bytes: ByteArray): String = Base64.encodeToString(bytes, Base64.NO_WRAP)
}
