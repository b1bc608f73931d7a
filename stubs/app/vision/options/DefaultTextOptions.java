// Stand-in (stubs/): ML Kit's TextRecognizerOptions.DEFAULT_OPTIONS (Latin script, no executor of its own).
package app.vision.options;

import java.util.concurrent.Executor;

public final class DefaultTextOptions {
    public static final DefaultTextOptions DEFAULT = new DefaultTextOptions(null);

    /** null: the ExecutorProvider's fallback is used. */
    public final Executor executor;

    public DefaultTextOptions(Executor executor) {
        this.executor = executor;
    }

    /** The name recognition is logged under. */
    public String getLibraryName() {
        return "play-services-mlkit-text-recognition";
    }
}
