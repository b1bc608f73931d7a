package util;

/**
 * The reader factory holder of NfcForegroundDispatcher (an R8-merged class selected by mode). The
 * reader itself is built inline by the activity; only the mode is kept.
 */
public final class ReaderFactory {
    public final int mode;

    public ReaderFactory(int mode) {
        this.mode = mode;
    }
}
