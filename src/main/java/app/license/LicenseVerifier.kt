/*
 * Checks a signed license and throws "License error" unless it is genuine. verifyLicense reads the
 * license JSON, either inline from the config value or from an app asset. parseLicense extracts
 * the signature and extension strings and checks the package name and expiry. It then rebuilds the
 * signed byte string through buildSignedBytes. Only after that does verifyLicense check the
 * signature with SHA1withRSA against the public key of an embedded X.509 certificate. The fields
 * signedData, signature and verified carry state from parseLicense into that check, so both must
 * run on the same instance.
 */
package app.license

import android.content.Context
import android.os.Bundle
import android.util.Base64

import nfc.ConfigStore

import java.io.ByteArrayInputStream
import java.io.InputStream
import java.security.Signature
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Collections
import java.util.Date

import org.json.JSONObject

class LicenseVerifier  {

    /**
     * Set only by parseLicense, and only for an unexpired license whose package matches; these are
     * the canonical bytes the signature must cover.
     */
    var signedData: ByteArray? = null
    /**
     * Decoded from the JSON "signature" field, which is Base64.
     */
    var signature: ByteArray? = null
    /**
     * Gets every key of the optional "extensions" object as a string, and nothing here clears it,
     * so entries from earlier parses stay.
     */
    val extensionBundle = Bundle()
    /**
     * Expiry strings must follow this pattern, e.g. "2030-01-31 23:59:59", and are read in the
     * default time zone.
     */
    val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    /**
     * Set only from the result of the signature check; verifyLicense throws while it is false.
     */
    var verified: Boolean = false


    companion object {

        /**
         * Joins the fields as "id expiry f1, f2": id "com.example", expiry "2030-01-01 00:00:00"
         * and features ["b","a"] give "com.example 2030-01-01 00:00:00 a, b". With no features the
         * string ends in a space. The caller's list is sorted in place, and the byte layout must
         * match what was signed exactly.
         */
        fun buildSignedBytes(applicationId: String, expiry: String, features: ArrayList<String>): ByteArray {
            val buffer = StringBuffer()
            buffer.append(applicationId)
            buffer.append(" ")
            buffer.append(expiry)
            buffer.append(" ")
            if (features.size > 1) {
                Collections.sort(features)
            }
            if (features.isNotEmpty()) {
                buffer.append(features[0])
                for (n in 1 until features.size) {
                    buffer.append(", ");
                    buffer.append(features[n])
                }
            }

            return buffer.toString().toByteArray(Charsets.UTF_8)
        }
    }

    @Throws(Exception::class)
    fun verifyLicense(context: Context, params: ConfigStore) {
        // The value is either the license JSON itself or an asset path.
        val data: String? = params.getString("daon.sdk.param.license")
        if (data != null) {
            val inputStream : InputStream
            // Leading whitespace is ignored when deciding whether the value is inline JSON.
            if (data.trim().startsWith("{")) {
                inputStream = ByteArrayInputStream(data.toByteArray(Charsets.UTF_8))
            } else {
                // An asset that can't be opened throws here, outside the try below, so that
                // exception propagates instead of "License error".
                inputStream = context.assets.open(data)
            }

            try {
                // The signature is checked only when parseLicense returns true, which is also the
                // only case where signedData has just been built.
                if (parseLicense(context, inputStream.readBytes().toString(Charsets.UTF_8))) {
                    // Embedded certificate whose public key verifies license signatures.
                    var certBytes = Base64.decode("MIIDwjCCAqoCCQC4QPdtJ4W3pzANBgkqhkiG9w0BAQUFADCBojELMAkGA1UEBhMCVVMxETAPBgNVBAgTCFZpcmdpbmlhMQ8wDQYDVQQHEwZSZXN0b24xEjAQBgNVBAoTCUlkZW50aXR5WDEbMBkGA1UECxMSUHJvZHVjdCBNYW5hZ2VtZW50MRwwGgYDVQQDExNMaWNlbnNlIEtleSBNYW5hZ2VyMSAwHgYJKoZIhvcNAQkBFhFsaWNlbnNlc0BkYW9uLmNvbTAeFw0xMzExMjExNTU1MTBaFw0yNzA3MzExNTU1MTBaMIGiMQswCQYDVQQGEwJVUzERMA8GA1UECBMIVmlyZ2luaWExDzANBgNVBAcTBlJlc3RvbjESMBAGA1UEChMJSWRlbnRpdHlYMRswGQYDVQQLExJQcm9kdWN0IE1hbmFnZW1lbnQxHDAaBgNVBAMTE0xpY2Vuc2UgS2V5IE1hbmFnZXIxIDAeBgkqhkiG9w0BCQEWEWxpY2Vuc2VzQGRhb24uY29tMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAxnwJ6AoT17JRcGTpMX6oySy+K09/EUNOIDVEasSkWhXlJTLzBf1PqWHhxFU9ry0mswRbjEW+cgsG4xQpu9SUt8+LEQ21vVJ30aEboxtE5YMYooFWfojnkM9wBfhNcubOM7xIXsb6nyCrGKn6gdS97cerXv4tILid4zg6fchqAhDIlkoDx8yYc/K15+W+oWdoqu23xJ2gqwpHBZAOlr+vbOwqxfmDXGo3UbIgfAedgR0QJjAwm8nKpZZijOU+m1YS6kriz9zms9iiVP+YGETXYmnVdwuOYw7SFhjCzXypzC/BsnOJVeB7R2TKBWjba/tTZdmflR2QlLxGYNpAH9pqzwIDAQABMA0GCSqGSIb3DQEBBQUAA4IBAQAoyBTqQaHYp7ey20q3GRpPmeoLnqp5AcRfHXJMqGFa+TYmFGemcpgmUWxGYcISUJ1iaBTbRFoLza6pB5mD/I1Uj4Ix5Ri0P2jFPUeeHphrh3dBy3RiLB0bgwEh8nD4k61K4+hPSjJ29Wh1sFF8quMTCvDE0hCe8yR/ZUHnWSDZxKP7BWw3MO4hUblgFZc5bDOWL/yKdG47e9+ihpqR4t6iZiEIOeSk3YpCNye4HqPXhFSUmywghU0/GfoU765GjhJQmCW/XNy47sDV5zMNy1WuVTs8Z9WJ/LJZPGzUdo2mnWWu8KOSqwbGEQGDCePDLUENDHeQHJyvBs9fCe0liLZT", Base64.DEFAULT)
                    var byteArrayIS = ByteArrayInputStream(certBytes)
                    var cf: CertificateFactory = CertificateFactory.getInstance("X.509")
                    var cert = cf.generateCertificate(byteArrayIS) as X509Certificate
                    var sig = Signature.getInstance("SHA1withRSA")
                    sig.initVerify(cert.publicKey)
                    // signedData and signature come from the parseLicense call just above.
                    sig.update(signedData)
                    verified = sig.verify(signature)
                }
            } catch (ignored: Exception) {}
        }
        // Parse and crypto exceptions are swallowed above, so all of them end up here as one
        // generic error.
        if (!verified) {
            throw Exception("License error")
        }
    }

    /**
     * Returns true only when the JSON parses, the package matches and the license hasn't expired;
     * any exception gives false. The signature and extensions are stored before the package check,
     * so they may be set even when the result is false.
     */
    fun parseLicense(context: Context, data: String) : Boolean {
        try {
            val json = JSONObject(data)
            signature = Base64.decode(json.getString("signature"), Base64.DEFAULT)
            val extensions = json.optJSONObject("extensions")
            if (extensions != null) {
                val keys = extensions.keys()
                while(keys.hasNext()) {
                    val key = keys.next()
                    extensionBundle.putString(key, extensions.getString(key))
                }
            }
            val signedBlock = json.getJSONObject("signed")
            val packageName = signedBlock.getString("applicationIdentifier")
            // For "com.example.*" the index is 12 and substring(0, 11) gives "com.example",
            // dropping the dot before the star.
            val wildcardIndex = packageName.indexOf('*')
            var n = if (wildcardIndex >= 0) packageName.substring(0, wildcardIndex - 1) else packageName
            // This is a prefix match, so "com.example" also accepts "com.example.app" or
            // "com.examplefoo", with or without a wildcard.
            if (!context.getPackageName().startsWith(n)) {
                return false
            }
            val expiryDate = signedBlock.getString("expiry")
            // Now plus one day, so a license counts as expired from one day before its stated
            // expiry time.
            val currentDate = Date(System.currentTimeMillis() + 1000L * 60L * 60L * 24L)
            // Despite its name, valid is true when that adjusted time is past the expiry, i.e. the
            // license has expired.
            val valid = currentDate.after(dateFormat.parse(expiryDate))
            if (!valid) {
                val features = ArrayList<String>()
                val featuresArray = signedBlock.optJSONArray("features")
                if (featuresArray != null) {
                    for (i in 0..featuresArray.length()  - 1) {
                        // A non-string element throws ClassCastException, which the catch turns
                        // into false.
                        features.add(featuresArray.get(i) as String)
                    }
                }
                // The identifier is signed as written, including any wildcard.
                signedData = buildSignedBytes(packageName, expiryDate, features)
            }
            return !valid
        } catch (e: Exception) {
            return false
        }
    }

}
