// Stand-in (stubs/): ML Kit text recognition's logger lookup by library name.
package com.google.android.gms.internal.mlkit_vision_text_common;

public final class zzro {
    private zzro() {
    }

    public static zzrd zzb(String libraryName) {
        return new zzrd(libraryName);
    }
}
