package com.qualevik.trustsdk.model

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class DaonOptions(
    var serverUrl: String = "",
    var initializationTimeout: Long = 10000L,
    /**
     * Enables logging.
     * <p>
     * Disabled by default.
     */
    var enableLogger: Boolean = false,
    /**
     * Filename of the NFC license.
     * <p>
     * If `nfcLicense` is not provided, `license.txt` is used as the default.
     */
    var nfcLicense: String = "license.txt",
    /**
     * Label to display to the user when scanning a QR code.
     * <p>
     * Empty by default.
     */
    var qrInstructionLabel: String = "",
    /**
     * Label to display to the user while loading.
     * <p>
     * Empty by default.
     */
    var loadingLabel: String = "",
    /**
     * Enables or disables the whitelist check.
     * <p>
     * `whitelistCheckEnabled` is enabled (`true`) by default.
     */
    var whitelistCheckEnabled: Boolean = true
) : Parcelable
