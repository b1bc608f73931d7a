/*
 * Observing a lifecycle with this class turns each resume or pause of its owner into an exception
 * raised from the observer, while create, start, stop and destroy pass with no effect.
 */
package com.qualevik.sdk.nfc;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.DefaultLifecycleObserver;

/**
 * onResume and onPause throw a NullPointerException whenever they run; the other callbacks do
 * nothing.
 */
public final class NFCReader$1 implements DefaultLifecycleObserver {
    @Override
    public final void onResume(LifecycleOwner owner) {
        // throw null compiles because null fits any Throwable type; at run time the throw itself
        // raises NullPointerException.
        throw null;
    }

    @Override
    public final void onStart(LifecycleOwner owner) {
    }

    @Override
    public final void onCreate(LifecycleOwner owner) {
    }

    @Override
    public final void onPause(LifecycleOwner owner) {
        throw null;
    }

    @Override
    public final void onStop(LifecycleOwner owner) {
    }

    @Override
    public final void onDestroy(LifecycleOwner owner) {
    }
}
