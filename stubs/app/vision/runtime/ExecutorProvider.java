// Stand-in (stubs/): ML Kit's ExecutorSelector; its fallback is one shared background thread (ML Kit's MLTaskExecutor).
package app.vision.runtime;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

public final class ExecutorProvider {
    private static final ExecutorService BACKGROUND = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "vision-task");
        thread.setDaemon(true);
        return thread;
    });

    /** Used when the options carry no executor. */
    public final Supplier<Executor> fallbackExecutor = () -> BACKGROUND;
}
