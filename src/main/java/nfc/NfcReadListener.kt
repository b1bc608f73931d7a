package nfc

/**
 * Receives the outcome and progress of a read, on the main thread.
 */
interface NfcReadListener {
    fun onNfcReadFailed(msg: String)
    fun updateNfcProgress(info: NfcProgressInfo)
    fun onNfcDataRead(data: DocumentData, incomplete: Boolean)
}
