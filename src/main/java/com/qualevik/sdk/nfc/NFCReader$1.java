package com.qualevik.sdk.nfc;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.e_2;

/**
 * Callbacks a and e throw a NullPointerException whenever they run; b, c, f and h do nothing.
 */
public final class NFCReader$1 implements e_2 {
    @Override
    public final void a(LifecycleOwner owner) {
        throw null;
    }

    @Override
    public final void b(LifecycleOwner owner) {
    }

    @Override
    public final void c(LifecycleOwner owner) {
    }

    @Override
    public final void e(LifecycleOwner owner) {
        throw null;
    }

    @Override
    public final void f(LifecycleOwner owner) {
    }

    @Override
    public final void h(LifecycleOwner owner) {
    }
}
