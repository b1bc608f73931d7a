/*
 * Stateless Callable whose call always returns null, shared through INSTANCE.
 */
package app.vision;

import java.util.concurrent.Callable;

public final class NullResultTask implements Callable {
    public static final NullResultTask INSTANCE = new NullResultTask();

    @Override
    public final Object call() {
        return null;
    }
}
