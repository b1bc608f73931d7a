// Stand-in (stubs/): ML Kit vision-common's per-library telemetry logger lookup. Nothing is logged or sent.
package com.google.android.gms.internal.mlkit_vision_common;

public final class zzms {
    private zzms() {
    }

    /** The logger token for a library name, handed to zzmu.zza. */
    public static Object zzb(String libraryName) {
        return libraryName;
    }
}
