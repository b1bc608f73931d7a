package reader;

import nfc.NfcReadListener;

/**
 * Holds the listener as a Java field, so that a Kotlin subclass may declare its own property of
 * the same name.
 */
public abstract class ReaderBase {
    public NfcReadListener listener;
}
