package app.license

import app.util.CryptoUtils

/**
 * Gives the reader its crypto helper (hex for the hash compare).
 */
object CertificateProvider {
    @JvmStatic
    fun getCryptoUtils(): CryptoUtils = CryptoUtils
}
