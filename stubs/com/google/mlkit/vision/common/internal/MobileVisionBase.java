// Stand-in (stubs/): ML Kit's MobileVisionBase with the fields DaonWebBridge and DetectorTask read (R8 names a..d).
package com.google.mlkit.vision.common.internal;

import app.vision.text.ModelProvider;

import com.google.android.gms.tasks.CancellationTokenSource;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public class MobileVisionBase {
    /** Set once the detector is closed. */
    public final AtomicBoolean a = new AtomicBoolean(false);
    /** The recognition task. */
    public final ModelProvider b;
    public final CancellationTokenSource c = new CancellationTokenSource();
    /** Where recognition runs. */
    public final Executor d;

    public MobileVisionBase(ModelProvider task, Executor executor) {
        this.b = task;
        this.d = executor;
    }
}
