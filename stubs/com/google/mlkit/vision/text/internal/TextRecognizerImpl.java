// Stand-in (stubs/): ML Kit's text recognizer client, as DaonWebBridge builds it.
package com.google.mlkit.vision.text.internal;

import app.vision.options.DefaultTextOptions;
import app.vision.text.ModelProvider;

import com.google.android.gms.internal.mlkit_vision_text_common.zzrd;
import com.google.mlkit.vision.common.internal.MobileVisionBase;

import java.util.concurrent.Executor;

public class TextRecognizerImpl extends MobileVisionBase {
    public TextRecognizerImpl(ModelProvider task, Executor executor, zzrd logger, DefaultTextOptions options) {
        super(task, executor);
    }
}
