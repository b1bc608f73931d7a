/*
 * Reads an electronic travel document over NFC with JMRTD and collects its contents and check
 * results into a JsonResultBuilder. execute stores the listener and config, then runs the read
 * sequence on the IO dispatcher. readTagList opens the secure session (PACE when enabled and
 * possible, BAC otherwise) and lists the data groups; each read method then fetches one file
 * through readFile. readSod fills the hash table and algorithm fields that readFile's hash checks
 * and verifyActiveAuth use later, and readMrz sets issuingCountry, which checkDocSigner and
 * readDg12 depend on. Most verification failures are recorded as coded issues through reportIssue
 * rather than thrown.
 */
package app.passport

import android.content.Context
import android.graphics.Bitmap
import android.nfc.tech.IsoDep
import android.nfc.tech.TagTechnology
import android.util.Base64
import android.util.Log
import androidx.fragment.app.FragmentActivity
import app.license.CacheWriteTask
import app.license.ExecutorHolder
import app.license.ImageDecoder
import app.util.CryptoUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import nfc.ConfigStore
import nfc.DateFormats
import nfc.IssueRecord
import nfc.JsonResultBuilder
import reader.AbstractReader
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.security.MessageDigest
import java.security.SecureRandom
import java.security.Security
import java.security.Signature
import java.util.Date
import java.util.Locale
import java.util.stream.Collectors
import org.bouncycastle.jce.provider.BouncyCastleProvider
import org.jmrtd.BACKey
import org.jmrtd.PACEKeySpec
import org.jmrtd.PassportService
import org.jmrtd.lds.CardAccessFile
import org.jmrtd.lds.PACEInfo
import org.jmrtd.lds.SODFile
import org.jmrtd.lds.SecurityInfo
import org.jmrtd.lds.icao.COMFile
import org.jmrtd.lds.icao.DG11File
import org.jmrtd.lds.icao.DG12File
import org.jmrtd.lds.icao.DG14File
import org.jmrtd.lds.icao.DG15File
import org.jmrtd.lds.icao.DG1File
import org.jmrtd.lds.icao.DG2File
import org.jmrtd.lds.icao.MRZInfo
import org.jmrtd.lds.iso19794.FaceImageInfo

internal class PassportReader(activity: FragmentActivity, isoDep: IsoDep) : AbstractReader(2) {

    override val context: Context? = activity
    /**
     * The IsoDep passed in, kept as a TagTechnology.
     */
    val tag: TagTechnology = isoDep

    /**
     * Receives every result and issue; set by execute before any read runs, so reads made earlier
     * only log.
     */
    var listener: JsonResultBuilder? = null
    var apduListener: ApduProgressListener? = null

    /**
     * Hashes stored in the security object, keyed by data group number; filled by readSod and
     * looked up by readFile. While empty, every hash check fails.
     */
    var dataGroupHashes: Map<Int, ByteArray> = emptyMap()
    /**
     * Algorithm readFile hashes with; replaced by readSod with the one the security object
     * declares.
     */
    var digestAlgorithm = "SHA256"
    /**
     * Set by readSod and used by verifyActiveAuth, unless the config supplies both AA algorithms.
     */
    var signerInfoDigestAlgorithm: String = "SHA256"
    /**
     * Stays empty until readSod derives it or verifyActiveAuth takes it from the config.
     */
    var signatureAlgorithm: String = ""

    /**
     * Filled by readMrz; checkDocSigner uses it as a config key, and readDg12 uses it as the
     * fallback authority.
     */
    var issuingCountry = ""

    var defaultTags: List<Int> = emptyList()
    /**
     * Maps an upper-case three-letter country code to a Locale; the init block below replaces this
     * map.
     */
    var countryNames: MutableMap<String, Locale> = LinkedHashMap()
    var params = ConfigStore()

    companion object {

        val defaultState = 0

        // Runs once when the class is loaded, so the provider is registered before any reader
        // exists.
        init {
            Security.addProvider(BouncyCastleProvider())
        }
    }

    init {
        // Each ISO two-letter code is wrapped in a Locale so its three-letter form can serve as
        // the key that countryName looks up.
        val isoCountries = Locale.getISOCountries()
        countryNames = HashMap(isoCountries.size)
        for (code in isoCountries) {
            val l = Locale("en", code)
            countryNames.put(l.isO3Country.uppercase(Locale.ROOT), l)
        }
    }

    /**
     * Always logs the issue. The record is appended only when a listener is set; otherwise it is
     * dropped.
     */
    fun reportIssue(code: Short, message: String?) {
        Log.w("NfcReader", "Issue: " + code + ": " + message)
        val l = listener
        if (l != null) {
            l.entries.add(IssueRecord(code, message))
        }
    }

    /**
     * Both fields must be set before the continuation runs, because every read method reads
     * listener and params.
     */
    override suspend fun execute(listener: JsonResultBuilder, config: ConfigStore) {
        this.listener = listener
        this.params = config

        withContext(Dispatchers.IO, ReadPassportContinuation(this, config, listener))
    }

    /**
     * Returns false when the card lists no entry that passes the filter, or when the PACE exchange
     * fails (issue 307). Exceptions thrown before the exchange, such as while loading the card
     * access file, propagate to retryPace.
     */
    suspend fun doPace(ps: PassportService): Boolean {

        // PACE test
        val cardAccessFile = withContext(Dispatchers.IO, CardAccessFileLoader(ps, null) as suspend CoroutineScope.() -> CardAccessFile?)
        Log.d("NfcReader", "PACE: CARD ACCESS")

        // Throws if the loader returned null; retryPace catches this.
        val securityInfoCollection: Collection<SecurityInfo> = cardAccessFile!!.securityInfos

        val paceInfos = securityInfoCollection.stream()
            .filter(PaceInfoFilter())
            .map(PaceInfoMapper())
            .collect(Collectors.toList())
        if (paceInfos == null || paceInfos.isEmpty()) {
            return false
        }
        Log.d("NfcReader", "PACE: Info list: " + paceInfos)

        Log.d("NfcReader", "PACE: Info list: " + paceInfos.size)
        // Only the first entry that passes the filter is tried.
        val paceInfo: PACEInfo? = paceInfos[0] as PACEInfo
        if (paceInfo == null) {
            return false
        }
        Log.d("NfcReader", "PACE: " + paceInfo)

        val bacKey: BACKey? = buildBacKey(params)
        Log.d("NfcReader", "PACE: Key spec: " + bacKey)

        // The PACE key comes from the same document number and dates that BAC would use.
        val paceKey: PACEKeySpec? = PACEKeySpec.createMRZKey(bacKey)
        if (paceKey == null) {
            return false
        }
        Log.d("NfcReader", "PACE: Key: " + paceKey)

        reportProgress(288)
        try {
            ps.doPACE(
                paceKey,
                paceInfo.getObjectIdentifier(), PACEInfo.toParameterSpec(paceInfo.parameterId), paceInfo.parameterId
            )
            Log.d("NfcReader", "PACE: DONE")
            // After a successful PACE, the applet is selected with true; readTagList passes false
            // before BAC.
            ps.sendSelectApplet(true)
            return true
        } catch (e: Exception) {
            Log.d("NfcReader", "PACE: FAILED: " + e.message)
            reportIssue(307, "PACE Authentication failed")
            return false
        }
    }

    /**
     * A full MRZ in "MRZ Strings" takes priority and is parsed for the three key fields. Otherwise
     * the separate config entries are used, and with a null config all three are null.
     */
    fun buildBacKey(c: ConfigStore?): BACKey {
        c?.get("MRZ Strings")?.let {
            val mrz = MRZInfo(it)
            return BACKey(mrz.documentNumber, mrz.dateOfBirth, mrz.dateOfExpiry)
        }
        return BACKey(c?.get("documentNumber"), c?.get("dateOfBirth"), c?.get("dateOfExpiry"))
    }

    /**
     * Returns false at once unless the PACE flag is set. It retries only exceptions escaping
     * doPace, for up to 5 seconds from the first attempt, and stops early if the message contains
     * "File not found". A false result from doPace is returned without a retry.
     */
    suspend fun retryPace(ps: PassportService): Boolean {
        if (!params.getBoolean("daon.sdk.param.pace", false)) {
            return false
        }
        val time = System.currentTimeMillis()
        while (true) {
            try {
                return doPace(ps)
            } catch (e: Exception) {
                Log.d("NfcReader", "RETRY PACE: " + e.localizedMessage)
                var timeout = false
                val localizedMessage = e.message
                if (localizedMessage != null) {
                    timeout = localizedMessage.contains("File not found")
                }
                if (!timeout && System.currentTimeMillis() - time < 5000L) {
                    continue
                }
                return false
            }
        }
    }

    /**
     * Opens the session and returns the data group numbers the card declares. It must run before
     * any readFile call that needs secure messaging.
     */
    suspend fun readTagList(ps: PassportService): List<Int> {
        reportProgress(284)
        val paceSucceeded = retryPace(ps)
        if (!paceSucceeded) {
            reportProgress(289)
            ps.sendSelectApplet(false)
            ps.doBAC(buildBacKey(params))
        }
        // Records which access method the session ended up using.
        listener?.addString("security.info", if (paceSucceeded) "PACE" else "BAC")
        reportProgress(284)
        val time = System.currentTimeMillis()
        while (true) {
            try {
                // Reading this file is retried for up to 10 seconds after the session opens; after
                // that an exception with the message "Timeout" is thrown.
                val com = COMFile(readFile(ps, 0x11E, false))
                val tags: MutableList<Int> = ArrayList()
                // Build detected DG list
                for (`val` in com.getTagList()) {
                    var dgNum = 0
                    if (`val` == 0x6C) {
                        dgNum = 12
                    } else if (`val` == 0x6B) {
                        dgNum = 11
                    } else if (`val` == 0x61) {
                        dgNum = 1
                    } else if (`val` == 0x75) {
                        dgNum = 2
                    } else if (`val` == 0x63) {
                        dgNum = 3
                    } else if (`val` == 0x76) {
                        dgNum = 4
                    } else if (`val` == 0x65) {
                        dgNum = 5
                    } else if (`val` == 0x66) {
                        dgNum = 6
                    } else if (`val` == 0x67) {
                        dgNum = 7
                    } else if (`val` == 0x68) {
                        dgNum = 8
                    } else if (`val` == 0x69) {
                        dgNum = 9
                    } else if (`val` == 0x6A) {
                        dgNum = 10
                    } else if (`val` == 0x6D) {
                        dgNum = 13
                    } else if (`val` == 0x6E) {
                        dgNum = 14
                    } else if (`val` == 0x6F) {
                        dgNum = 15
                    } else if (`val` == 0x70) {
                        dgNum = 16
                    }
                    if (dgNum > 0) {
                        tags.add(dgNum)
                    }
                }
                return tags
            } catch (e: Exception) {
                Log.d("NfcReader", "RETRY: " + e.localizedMessage)
                if (System.currentTimeMillis() - time >= 10000L)
                {
                    throw Exception("Timeout")
                }

            }
        }
    }

    /**
     * Publishes the MRZ fields and sets issuingCountry. It hash-checks its file, so it belongs
     * after readSod.
     */
    fun readMrz(ps: PassportService) {
        val mrz = DG1File(readFile(ps, 0x101, true))

        val i = mrz!!.mrzInfo

        val formatCountry = params.getBoolean("daon.sdk.param.format.country", true)
        listener?.addString("data.mrz", i.toString())
        // The secondary identifier becomes a comma-separated list: "JOHN<PAUL<<" turns into "JOHN
        // PAUL" after replacing and trimming, then into "JOHN,PAUL". Two "<" in a row in the
        // middle yield an empty part, as in "JOHN,,PAUL".
        listener?.addString(
            "data.name.first",
            joinWithSeparator(",", i.secondaryIdentifier.replace("<", " ").trim().split(" "))
        )
        listener?.addString("data.name.last", i.primaryIdentifier.replace("<", ""))
        listener?.addString("data.gender", i.gender.name)
        issuingCountry = i.issuingState
        // With the flag on (the default), codes are shown as country names; a code countryName
        // does not know stays as given.
        if (formatCountry) {
            listener?.addString("data.state", countryName(i.issuingState))
            val nationality = countryName(i.nationality)
            listener?.addString("data.nationality", nationality)
        } else {
            listener?.addString("data.state", i.issuingState)
            listener?.addString("data.nationality", i.nationality)
        }
        listener?.addString("data.date.birth", i.dateOfBirth)
        listener?.addString("data.document.expires", i.dateOfExpiry)
        listener?.addString("data.document.number", i.documentNumber)
        listener?.addString("data.personal.number", i.personalNumber)
        listener?.addString("data.document.code", i.documentCode)
        listener?.addString("data.document.type", i.documentType.toString())
        val lst = listener
        if (lst != null) {
            // Starts as true, so an expiry that cannot be parsed leaves d2 null, after() throws,
            // and the document is reported as expired.
            var isExpired = true
            val d1: Date = Date()
            var d2: Date? = null
            try {
                val expiryString = i.dateOfExpiry
                // An eight-character or longer expiry uses the long format; the usual
                // six-character value, such as "301231", uses the short one.
                val format = if (expiryString.length >= 8) DateFormats.getLongDate() else DateFormats.getShortDate()
                d2 = format.parse(expiryString)
            } catch (e: Exception) {
            }
            try {
                isExpired = d1.after(d2)
            } catch (e: Exception) {
            }

            lst.addValue(isExpired, "security.expired")
        }
    }

    /**
     * Runs Active Authentication with the key from the file read here. Only a verified response
     * sets "security.aa.verified"; no data, a failed check or an exception reports issue 310.
     */
    fun verifyActiveAuth(ps: PassportService) {
        val publicKeyInfo = DG15File(readFile(ps, 0x10F, true))!!.publicKey
        Log.d("NfcReader", "AA Key: " + publicKeyInfo)

        // A Base64 challenge from the config is used as given; otherwise 8 random bytes are
        // generated.
        var challenge: ByteArray? =
            params["daon.sdk.param.challenge"]?.let { Base64.decode(it, Base64.DEFAULT) }
        if (challenge == null) {
            // Generate 8 bytes (64 bits) random challenge for AA.
            challenge = ByteArray(8)
            SecureRandom.getInstance("SHA1PRNG").nextBytes(challenge)
        }

        val sigAlg = params["signatureAlgorithm"]
        val digAlg = params["digestAlgorithm"]
        // The config replaces the algorithms only when it supplies both, so readSod's values stay
        // in effect otherwise.
        if (sigAlg != null && digAlg != null) {
            signatureAlgorithm = sigAlg
            signerInfoDigestAlgorithm = digAlg
        }
        try {
            val response = ps.doAA(publicKeyInfo, signerInfoDigestAlgorithm, signatureAlgorithm, challenge)
            val message: String
            if (response != null && response.response != null) {
                listener?.addValue(response.response, "security.aa.response")
                val verified = CryptoUtils.verifySignature(
                    publicKeyInfo, signatureAlgorithm, signerInfoDigestAlgorithm, challenge, response.response
                )
                if (verified) {
                    listener?.addValue(verified, "security.aa.verified")
                    return
                }
                message = "VERIFIED: " + verified + ", " + response
            } else {
                message = "AA Failed. No data"
            }
            reportIssue(310, message)
        } catch (e: java.lang.Exception) {
            reportIssue(310, e.localizedMessage);
        }
    }

    /**
     * Must run before any hash-checked readFile, since it fills dataGroupHashes and
     * digestAlgorithm. Its own file is read without a hash check.
     */
    fun readSod(ps: PassportService) {
        //EF_SOD
        val sodFile = SODFile(readFile(ps, 0x11D, false))
        dataGroupHashes = sodFile!!.dataGroupHashes
        digestAlgorithm = sodFile!!.digestAlgorithm
        signerInfoDigestAlgorithm = sodFile!!.signerInfoDigestAlgorithm
        Log.d("NfcReader", "Hash list: " + dataGroupHashes.keys)
        Log.d("NfcReader", "eContent: " + sodFile!!.eContent.size)
        Log.d("NfcReader", "eContent: " + CryptoUtils.toHex(sodFile!!.eContent))

        // Builds a JCA name from the signer info: digest "SHA-256" with "RSA" gives
        // "SHA256withRSA". A name already containing "with" is kept, unless it also contains
        // "SSA", in which case it is replaced by the fixed PSS name.
        val digestAlg = sodFile!!.signerInfoDigestAlgorithm.replace("-", "")
        var signatureAlg = sodFile!!.digestEncryptionAlgorithm

        if (!signatureAlg.contains("with")) {
            // Generic algorithm, determine based on algorithm attrs
            signatureAlg = digestAlg + "with" + signatureAlg
        } else if (signatureAlg.contains("SSA")) {
            signatureAlg = "NONEwithRSASSA-PSS"
        }
        signatureAlgorithm = signatureAlg

        val digestAlgName = sodFile!!.signerInfoDigestAlgorithm

        val cert = sodFile!!.docSigningCertificate
        // The certificate's key is checked against the signed content. A failed check or an
        // exception reports issue 309, and reading continues.
        if (cert != null) {
            try {
                val sigAlg = signatureAlg
                val bytes = sodFile!!.eContent
                val sigBytes = sodFile!!.encryptedDigest
                val signature: Signature? = Signature.getInstance(sigAlg, BouncyCastleProvider())
                signature!!.initVerify(cert)
                signature!!.update(bytes)
                val result = signature!!.verify(sigBytes)
                if (!result) {
                    reportIssue(309, "Document Signer Certificate signature verification failed")
                }
                Log.d("NfcReader", "DSC: " + result)
            } catch (e: Exception) {
                reportIssue(309, "Failed to verify Document Signer Certificate: " + e.localizedMessage)
            }
        }

        // The encoded certificate is stored even when verification failed, or as null when there
        // is none.
        listener?.apply { values.put("certificate.certificate", cert?.encoded) }
        listener?.addString("certificate.algorithm.signature", signatureAlgorithm)
        listener?.addString("certificate.algorithm.digest", digestAlgName)
    }

    /**
     * Records "false" first. It then passes the config entry keyed by issuingCountry to the
     * verifier, so readMrz must have run. An exception reports issue 308; with no entry, nothing
     * further happens.
     */
    fun checkDocSigner(verifier: PassportVerifier) {
        listener?.addString("certificate.verified", "false")
        val cert = params[issuingCountry]
        if (cert != null) {
            try {
                verifier.verifyCertificate(cert)
            } catch (e: Exception) {
                reportIssue(308, "Failed to verify Document Signer Certificate: " + issuingCountry)
            }
        }

    }

    /**
     * Gathers the image entries of every face record but decodes only the first one.
     */
    fun readFaceImage(ps: PassportService) {
        val face = DG2File(
            readFile(
                ps, 0x102, true
            )
        )
        Log.d("NfcReader", "DG2: Number of faces: " + face.faceInfos.size)
        val faceImageInfos: MutableList<FaceImageInfo?> = ArrayList()
        for (fi in face.faceInfos) {
            faceImageInfos.addAll(fi.faceImageInfos)
        }
        for (fi in faceImageInfos) {
            Log.d("NfcReader", "DG2: Face: " + fi!!.mimeType + ", " + fi!!.imageDataType + " : " + fi)
        }
        if (!faceImageInfos.isEmpty()) {
            val iter = faceImageInfos.iterator()
            while (iter.hasNext()) { //getting first image only
                val faceImageInfo = iter.next()
                val imageMimeType = faceImageInfo!!.mimeType
                val imageIn = faceImageInfo!!.imageInputStream
                // The decoded image is published even when it is null; the cache steps run only
                // for a non-null image.
                val image = ImageDecoder.decode(context, imageMimeType, imageIn)
                listener?.addValue(image, "data.face.image")
                if (image != null) {
                    val imageFile = context?.filesDir?.absolutePath + "/daon.nfc.data.face.image"
                    val executor = ExecutorHolder.getExecutor()
                    val stream: ByteArrayOutputStream = ByteArrayOutputStream()
                    // Re-encodes as JPEG at full quality, then blocks on the shared executor until
                    // the cache task finishes, so a failure in that task surfaces here. The path
                    // recorded afterwards is built in this method.
                    image.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    val future = executor.submit(CacheWriteTask(context, stream.toByteArray()))
                    future.get()
                    listener?.addString("data.face.image.cache", imageFile)
                }
                break
            }
        }
        return
    }

    fun readDg11Details(ps: PassportService) {
        val dg11 = DG11File(readFile(ps, 0x10B, true))
        // Each field is published only when its tag appears in the file's presence list, and
        // multi-part values are joined with ";".
        val tags = dg11.getTagPresenceList()
        if(tags != null){
            Log.d("NfcReader", "DG11 tags: " + tags );
            if (tags != null && tags!!.contains(0x5F42)) {
                listener?.addString("data.address", joinWithSeparator(";", dg11.getPermanentAddress()))
            }
            if (tags != null && tags!!.contains(0x5F11)) {
                listener?.addString("data.place.birth", joinWithSeparator(";", dg11.getPlaceOfBirth()))
            }
            if (tags != null && tags!!.contains(0x5F17)) {
                listener?.addString("data.document.numbers.other", joinWithSeparator(";", dg11.getOtherValidTDNumbers()))
            }
        }
    }

    fun readDg12(ps: PassportService) {
        val dg12 = DG12File(readFile(ps, 0x10C, true))
        Log.d("NfcReader", "DG12: DATE_OF_ISSUE: " + dg12.getDateOfIssue() )
        // Falls back to issuingCountry when the authority is null or empty, which needs readMrz to
        // have run.
        if(!dg12.getIssuingAuthority().isNullOrEmpty()){
            listener?.addString("data.document.issuing.authority", dg12.issuingAuthority)
        }else {
            listener?.addString("data.document.issuing.authority", issuingCountry)
        }
        listener?.addString("data.document.issued", dg12.getDateOfIssue())
    }

    fun readDg14(ps: PassportService) {
        // Only logs the security infos; nothing is published.
        val dg14 = DG14File(readFile(ps, 0x10E, true))
        Log.d("NfcReader", "Security Info: " + dg14.getSecurityInfos() );
    }

    /**
     * Reads one file while reporting progress. It can export the raw bytes and checks the hash
     * against the security object's table, reporting issue 304 on a mismatch. The data is returned
     * either way.
     */
    fun readFile(ps: PassportService, f: Short, checkHash: Boolean): ByteArrayInputStream {
        val `in` = ps.getInputStream(f)
        // The low byte of the file id serves as the data group number: 0x101 gives 1 and 0x10F
        // gives 15, matching the dataGroupHashes keys and the output names.
        val `val`: Byte = f.toByte()

        val size: Int = `in`.getLength()
        // The progress listener is given twice the file length.
        apduListener = ApduProgressListener(this, f, (size * 2))
        // Attached before reading so that the APDUs of this read reach the listener. It is
        // removed again at the end.
        ps.addAPDUListener(apduListener)
        // On a read failure the listener is removed before the exception is rethrown.
        val data: ByteArray = try { `in`.readBytes() } catch (e: Exception) { ps.removeAPDUListener(apduListener); throw e }
        // The export flag is off by default. The names are "efdata.sod", "efdata.com" or
        // "efdata.dg" plus the number, for example "efdata.dg2".
        if (params.getBoolean("daon.sdk.param.ef.data", false)) {
            val name: String
            if (f.toInt() == 0x11D) {
                name = "efdata.sod"
            } else if (f.toInt() == 0x11E) {
                name = "efdata.com"
            } else {
                name = "efdata.dg" + `val`
            }
            listener?.addValue(data, name)
        }

        if (checkHash) {
            // Stays false when the table has no entry for this group, so a missing hash is
            // reported the same way as a mismatch.
            var isValid = false
            val digest: ByteArray?
            digest = try {
                // An unknown algorithm name is rethrown as a RuntimeException.
                MessageDigest.getInstance(digestAlgorithm).digest(data)
            } catch (e: Exception) {
                throw RuntimeException(e)
            }
            if (digest != null) {
                listener?.addValue(digest, "hash.dg" + `val`.toInt())
                val sHash = dataGroupHashes[`val`.toInt()]
                if (sHash != null) {
                    val cHashStr = CryptoUtils.toHex(digest)
                    val sHashStr = CryptoUtils.toHex(sHash)

                    Log.d("NfcReader", "Hash C: " + `val` + " : " + cHashStr)

                    Log.d("NfcReader", "Hash S: " + `val` + " : " + sHashStr)
                    // Compared as hex strings, so equal byte contents match regardless of array
                    // identity.
                    isValid = (sHashStr == cHashStr)
                }
            }
            if (!isValid) {
                reportIssue(304, "Hash error. Data group: " + `val`.toInt())
            }
        }
        apduListener?.let { ps.removeAPDUListener(it) }
        return ByteArrayInputStream(data)
    }

    /**
     * Joins the parts with the separator between them, not after the last: ["A", "B", "C"] with
     * "," gives "A,B,C", and an empty list gives "".
     */
    fun joinWithSeparator(separator: String, array: List<String>): String {
        val max = array.size - 1
        var result = ""
        for ((i, part) in array.withIndex()) {
            result += part
            if (i < max) {
                result += separator
            }
        }
        return result
    }

    /**
     * Looks up the upper-cased three-letter code and returns the Locale's country name in the
     * default display language. An unknown code, or an empty name, returns the code unchanged.
     */
    fun countryName(code: String): String {
        val locale = countryNames.get(code.uppercase(Locale.ROOT))
        val countryName = locale?.displayCountry
        return if (countryName != null && countryName.length > 0) countryName else code
    }
}
