package app.passport

import kotlinx.coroutines.CoroutineScope
import net.sf.scuba.smartcards.APDUEvent
import kotlin.coroutines.Continuation

/**
 * Adds the data of one exchanged APDU to the listener's count and reports the file's percentage.
 * Under secure messaging each response arrives twice (wrapped and plain), hence the listener's
 * doubled total; the percentage is capped at 100.
 */
class ApduEventCoroutine(
    private val event: APDUEvent,
    private val listener: ApduProgressListener,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(p1: CoroutineScope) {
        val size = event.responseAPDU?.data?.size ?: 0
        val progress = synchronized(listener) {
            listener.progress += size
            listener.progress
        }
        val total = listener.totalSize
        val percent = if (total > 0) minOf(100, progress * 100 / total) else 100
        listener.reader.reportProgress(listener.fileId.toInt(), percent)
    }
}
