/*
 * Presents a JsonResultBuilder as passport DocumentData, passing toJson, getEntries and getValues
 * straight to it and tagging the type "passport" on construction. verifyCertificate decodes a
 * Base64 CSCA certificate and checks that it signed the document-signer certificate stored under
 * "certificate.certificate". The boolean outcome is recorded under "certificate.verified".
 */
package app.passport

import android.util.Base64

import app.util.CryptoUtils
import nfc.DocumentData
import nfc.JsonResultBuilder

import java.io.ByteArrayInputStream
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate

class PassportVerifier(val store: JsonResultBuilder) : DocumentData {

    init {
        store.values.put("daon.sdk.data.type", "passport")
    }

    override fun toJson(): String {
        return store.toJson()
    }

    override fun getEntries(): List<Any?> {
        return store.getEntries()
    }

    override fun getValues(): Map<String, Any?> {
        return store.getValues()
    }

    @Throws(Exception::class)
    fun verifyCertificate(certificateData: String) {
        var verified = false
        // Bad Base64 or an unparsable certificate throws out of the method before any result is
        // recorded.
        val certBytes = Base64.decode(certificateData, Base64.DEFAULT)
        if (certBytes != null) {
            val byteArrayIS = ByteArrayInputStream(certBytes)
            val cf: CertificateFactory = CertificateFactory.getInstance("X.509")
            val cscaCert = cf.generateCertificate(byteArrayIS) as X509Certificate

            val values = store.values
            val docSignerCertBytes = values["certificate.certificate"]
            var docSignerCert: X509Certificate? = null
            // The stored certificate is parsed only when the value is raw bytes; any other type
            // leaves docSignerCert null and the result false.
            if (docSignerCertBytes is ByteArray) {
                val docSignerIS = ByteArrayInputStream(docSignerCertBytes)
                docSignerCert = CertificateFactory.getInstance("X.509").generateCertificate(docSignerIS) as X509Certificate
            }
            val digestAlgorithm = values["certificate.algorithm.digest"] as? String

            // Checks the stored certificate's signature over its TBS part, using the CSCA
            // certificate's public key.
            if (docSignerCert != null && digestAlgorithm != null) {
                // Uses the signer certificate's signature algorithm name with the stored digest
                // algorithm.
                verified = CryptoUtils.verifySignature(
                    cscaCert.publicKey,
                    docSignerCert.sigAlgName, digestAlgorithm,
                    docSignerCert.tbsCertificate, docSignerCert.signature)
            }
            // False is recorded as well when the signer certificate or the digest algorithm is
            // missing.
            store.addValue(verified, "certificate.verified")
        }
    }
}
