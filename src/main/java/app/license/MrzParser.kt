/*
 * Reads machine-readable-zone text from travel documents. The companion holds regexes for TD1
 * lines (30 characters each) and TD3 passport lines (44 characters), plus helpers to pad text and
 * find a match. It also rewrites German document numbers. parseBacKey pulls the document number
 * and dates through MRZInfo and checks their check digits against fixed positions in the raw
 * lines. It returns a BacKeySpec only when every check passes.
 */
package app.license

import android.util.Log

import app.bac.BacKeySpec
import nfc.ConfigStore

import org.jmrtd.lds.icao.MRZInfo

import java.util.Timer
import java.util.regex.Pattern

class MrzParser {

    @JvmField
    val lock = Object()
    @JvmField
    var timer: Timer? = null

    @JvmField
    var mrzLine1: String? = null
    @JvmField
    var mrzLine2: String? = null
    @JvmField
    var mrzLine3: String? = null

    companion object {
        /**
         * Document code 2, issuing state 3, document number 9, check digit 1, optional data 15: 30
         * characters.
         */
        @JvmField
        val td1Line1Pattern = Pattern.compile("([ACI][A-Z0-9<])([A-Z<]{3})([A-Z0-9<]{9})([0-9])([A-Z0-9<]{15})")
        /**
         * Birth date 6, check digit, sex, expiry 6, check digit, nationality 3, optional 11,
         * composite check digit: 30 characters.
         */
        @JvmField
        val td1Line2Pattern = Pattern.compile("([0-9]{6})([0-9])([MFX<])([0-9]{6})([0-9])([A-Z<]{3})([A-Z0-9<]{11})([0-9])")
        @JvmField
        val nameLinePattern = Pattern.compile("([A-Z<]{30})")
        /**
         * Document code 2, issuing state 3, then a 39-character name field: 44 characters.
         */
        @JvmField
        val passportLine1Pattern = Pattern.compile("(P[A-Z0-9<])([A-Z<]{3})([A-Z<]{39})")
        /**
         * Document number 9, check digit, nationality 3, birth date 6, check digit, sex, expiry 6,
         * check digit, optional 14, its check digit, composite: 44 characters.
         */
        @JvmField
        val td3Line2Pattern  = Pattern.compile("([A-Z0-9<]{9})([0-9])([A-Z<]{3})([0-9]{6})([0-9])([MFX<])([0-9]{6})([0-9])([A-Z0-9<]{14})([0-9<])([0-9])")

        /**
         * For German documents (nationality "D<<"), replaces the letter O with the digit 0
         * and blank spaces with 'X' in the document number.
         *
         */
        @JvmStatic
        fun normalizeGermanMrz(mrz: String): String {
            // Text from other nationalities comes back unchanged; German text is rebuilt by
            // MRZInfo.toString, so its layout follows that class.
            var newMrz = mrz
            val mrzInfo = MRZInfo(mrz)
            if ("D<<".equals(mrzInfo.nationality)) {
                val docNum = mrzInfo.documentNumber.replace("O", "0").replace(" ", "X")
                mrzInfo.documentNumber = docNum
                newMrz = mrzInfo.toString()
            }
            return newMrz
        }

        @JvmStatic
        fun padRight(s: String, n: Int): String {
            // Longer strings come back as they are and are not truncated; padRight("AB", 4) gives
            // "AB<<".
            if (s.length >= n) {
                return s
            }

            val builder = StringBuilder(s)
            while (builder.length < n) {
                builder.append('<')
            }
            return builder.toString()
        }

        @JvmStatic
        fun findMatch(pattern: Pattern, buffer: String): String? {
            val matcher = pattern.matcher(buffer)
            // find() returns the first matching substring anywhere in the buffer, so the buffer
            // need not be exactly one line.
            if (matcher.find()) {
                return matcher.group()
            }
            return null
        }

        /**
         * Builds a BACKey from the MRZ after checking its check digits
         *
         * @param mrz The MRZ text, lines separated by newlines
         * @return the BACKey or null
         */
        @JvmStatic
        fun parseBacKey(mrz: String?): BacKeySpec? {
            if (mrz != null) {
                // Fields are staged in a ConfigStore and read back through getString for the
                // checks and the key.
                val config: ConfigStore = ConfigStore()
                val mrzInfo = MRZInfo(mrz)

                var documentNumber = mrzInfo.documentNumber
                val values = config.values
                if (documentNumber != null) {
                    values.put("documentNumber", documentNumber!!)
                }

                val dateOfBirth = mrzInfo.dateOfBirth
                if (dateOfBirth != null) {
                    values.put("dateOfBirth", dateOfBirth!!)
                }

                val dateOfExpiry = mrzInfo.dateOfExpiry
                if (dateOfExpiry != null) {
                    values.put("dateOfExpiry", dateOfExpiry!!)
                }

                var checkDigits = false
                try {
                    val lines = mrz.trimEnd('\n').split("\n").toTypedArray()
                    var cdDocNum: Char
                    var cdDateOfBirth: Char
                    var cdDateOfExpiry: Char

                    if (lines.size > 2 && !lines.any { it.isEmpty() }) {
                        cdDocNum = lines[0][14]
                        cdDateOfBirth = lines[1][6]
                        cdDateOfExpiry = lines[1][14]
                    } else {
                        cdDocNum = lines[1][9]
                        cdDateOfBirth = lines[1][19]
                        cdDateOfExpiry = lines[1][27]
                    }

                    checkDigits = MRZInfo.checkDigit(config.getString("documentNumber")) == cdDocNum &&
                            MRZInfo.checkDigit(config.getString("dateOfBirth")) == cdDateOfBirth &&
                            MRZInfo.checkDigit(config.getString("dateOfExpiry")) == cdDateOfExpiry
                } catch (e: Exception) {
                }

                config.putBoolean("checkDigitCheck", checkDigits)

                documentNumber = config.getString("documentNumber")
                val dob = config.getString("dateOfBirth")
                val expDate = config.getString("dateOfExpiry")
                // Reads back the flag stored just above.
                val performCheckDigitCheck = config.getBoolean("checkDigitCheck", true)
                Log.d("DocReader", "getBAC >> checkDigits: $performCheckDigitCheck")
                // A key needs a number of at most 9 characters and both dates as six characters
                // (YYMMDD); longer document numbers yield null.
                if (documentNumber != null && documentNumber!!.length <= 9
                        && dob != null && dob!!.length == 6 && expDate != null && expDate.length == 6 && performCheckDigitCheck) {
                    return BacKeySpec(documentNumber!!, dob!!, expDate!!)
                }
            }
            return null
        }
    }
}
