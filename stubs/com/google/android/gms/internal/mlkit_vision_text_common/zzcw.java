// Stand-in (stubs/): ML Kit text-recognition's internal copy of the firebase-encoders-proto AtProtobuf builder (zza = tag,
// zzb = build), used only by ScanUtils' field-descriptor helpers.
package com.google.android.gms.internal.mlkit_vision_text_common;

import com.google.android.gms.internal.mlkit_common.zzbk;

import java.lang.annotation.Annotation;

public final class zzcw {
    private int tag;

    public zzcw() {
    }

    public zzcw zza(int tag) {
        this.tag = tag;
        return this;
    }

    /** The protobuf tag annotation for the field (the same one ML Kit common's builder makes). */
    public Annotation zzb() {
        return new zzbk().zza(tag).zzb();
    }
}
