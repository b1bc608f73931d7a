package app.passport

import kotlinx.coroutines.CoroutineScope
import net.sf.scuba.smartcards.APDUEvent
import kotlin.coroutines.Continuation

/**
 * Adds the data of one exchanged APDU to the forwarder's count and reports the file's percentage.
 * Under secure messaging each response arrives twice (wrapped and plain), hence the forwarder's
 * doubled total; the percentage is capped at 100.
 */
class ApduEventCoroutine(
    private val event: APDUEvent,
    private val forwarder: ApduForwarder,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(p1: CoroutineScope) {
        val size = event.responseAPDU?.data?.size ?: 0
        val progress = synchronized(forwarder) {
            forwarder.progress += size
            forwarder.progress
        }
        val total = forwarder.totalSize
        val percent = if (total > 0) minOf(100, progress * 100 / total) else 100
        forwarder.reader.reportProgress(forwarder.fileId.toInt(), percent)
    }
}
