// Stand-in (stubs/): ML Kit vision-common's trace timer, as DetectorTask calls it. ML Kit is not on the class path
// (its text model is native and its telemetry needs Firebase); this trace records nothing.
package com.google.android.gms.internal.mlkit_vision_common;

public final class zzlx {
    private zzlx() {
    }

    /** Opens a trace with the given name. */
    public static zzlx zze(String name) {
        return new zzlx();
    }

    /** Starts the trace. */
    public zzlx zzb() {
        return this;
    }

    /** Ends the trace; throws nothing. */
    public void close() {
    }
}
