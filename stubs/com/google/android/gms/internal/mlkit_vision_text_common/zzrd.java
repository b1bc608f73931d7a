// Stand-in (stubs/): ML Kit text recognition's telemetry logger, handed to TextRecognizerImpl. It logs nothing.
package com.google.android.gms.internal.mlkit_vision_text_common;

public final class zzrd {
    public final String libraryName;

    public zzrd(String libraryName) {
        this.libraryName = libraryName;
    }
}
