package reader

import android.content.Context
import app.license.LicenseVerifier
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import nfc.ConfigStore
import nfc.JsonResultBuilder
import nfc.NfcProgressInfo

/**
 * A document reader of a given type. read checks the licence before the chip is touched, then runs
 * execute and reports the outcome to the listener on the main thread.
 */
abstract class AbstractReader(@JvmField val type: Int) : ReaderBase() {

    @JvmField
    val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    abstract val context: Context?

    abstract suspend fun execute(listener: JsonResultBuilder, config: ConfigStore)

    /**
     * Without a valid licence the read fails with "License error" and no APDU is sent. A read that
     * breaks after DG1 was read is delivered as incomplete; any other failure gives its message.
     */
    suspend fun read(result: JsonResultBuilder, config: ConfigStore) {
        try {
            LicenseVerifier().verifyLicense(context!!, config)
        } catch (e: Exception) {
            listener?.onNfcReadFailed("License error")
            return
        }
        try {
            execute(result, config)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            if (result.values.containsKey("data.mrz")) {
                listener?.onNfcDataRead(result, true)
            } else {
                listener?.onNfcReadFailed(e.message ?: e.toString())
            }
            return
        }
        listener?.onNfcDataRead(result, false)
    }

    /**
     * Posts the progress to the listener on the main thread without waiting for it.
     */
    fun reportProgress(code: Int, percent: Int = 0) {
        scope.launch(Dispatchers.Main) {
            listener?.updateNfcProgress(NfcProgressInfo(code.toShort(), percent))
        }
    }
}
