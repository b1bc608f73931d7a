// Stand-in (stubs/): ML Kit common's internal copy of the firebase-encoders-proto AtProtobuf builder (zza = tag,
// zzb = build), used only by ScanUtils' field-descriptor helpers.
package com.google.android.gms.internal.mlkit_common;

import java.lang.annotation.Annotation;

public final class zzbk {
    private int tag;

    public zzbk() {
    }

    public zzbk zza(int tag) {
        this.tag = tag;
        return this;
    }

    /** The protobuf tag annotation for the field. */
    public Annotation zzb() {
        final int value = tag;
        return new Annotation() {
            @Override
            public Class<? extends Annotation> annotationType() {
                return Annotation.class;
            }

            @Override
            public String toString() {
                return "@Protobuf(tag=" + value + ")";
            }
        };
    }
}
