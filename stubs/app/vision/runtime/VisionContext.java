// Stand-in (stubs/): ML Kit's MlKitContext (initializeIfNeeded, getInstance, get) under the name the app uses. It knows
// one component, the text recognizer's.
package app.vision.runtime;

import android.content.Context;

import app.vision.text.TextRecognizerComponent;

public final class VisionContext {
    private static VisionContext instance;

    public final Context context;
    private TextRecognizerComponent textComponent;

    private VisionContext(Context context) {
        this.context = context;
    }

    /** Sets up the shared context once; later calls keep the first one. */
    public static synchronized void initialize(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new VisionContext(app != null ? app : context);
        }
    }

    public static synchronized VisionContext getInstance() {
        if (instance == null) {
            throw new IllegalStateException("VisionContext has not been initialized");
        }
        return instance;
    }

    /** The component of the given type, made on first use. */
    public synchronized Object get(Class<?> type) {
        if (type != TextRecognizerComponent.class) {
            throw new IllegalArgumentException("Unknown component: " + type.getName());
        }
        if (textComponent == null) {
            textComponent = new TextRecognizerComponent();
        }
        return textComponent;
    }
}
