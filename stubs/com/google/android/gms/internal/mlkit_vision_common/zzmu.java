// Stand-in (stubs/): ML Kit vision-common's image-input telemetry (InputImage creation). Nothing is logged or sent.
package com.google.android.gms.internal.mlkit_vision_common;

public final class zzmu {
    private zzmu() {
    }

    /** Records an input image (logger, format, input type, start time, height, width, bytes, rotation): no-op. */
    public static void zza(Object logger, int format, int inputType, long startMs, int height, int width, int allocationBytes, int rotation) {
    }
}
