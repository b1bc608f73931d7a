// Stand-in (stubs/): ML Kit's text-recognition component: one recognition task per options object, and the executor
// selector.
package app.vision.text;

import app.vision.runtime.ExecutorProvider;

import java.util.HashMap;
import java.util.Map;

public final class TextRecognizerComponent {
    public final Recognizers recognizers = new Recognizers();
    public final ExecutorProvider executorProvider = new ExecutorProvider();

    /** One ModelProvider per options object, made on first use (ML Kit's LazyInstanceMap). */
    public static final class Recognizers {
        private final Map<Object, ModelProvider> byOptions = new HashMap<>();

        public synchronized ModelProvider get(Object options) {
            return byOptions.computeIfAbsent(options, key -> new ModelProvider());
        }
    }
}
