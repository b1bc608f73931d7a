/*
 * Attaches one throwable to another as suppressed through the reflectively found method, and
 * supplies a PlatformRandom implementation.
 */
package app.throwable;

import java.lang.reflect.Method;

import app.runtime.ArgChecks;

import app.strategy.FallbackThreadLocalRandom;
import app.strategy.PlatformRandom;

public class ThrowableSuppressor {

    public ThrowableSuppressor() {
    }

    public PlatformRandom createPlatformRandom() {
        return new FallbackThreadLocalRandom();
    }

    public void addSuppressed(Throwable cause, Throwable exception) {
        try {
            ArgChecks.checkNotNullParameter(cause, "cause");
            ArgChecks.checkNotNullParameter(exception, "exception");
            // A null method means the lookup found nothing, and the call then quietly does
            // nothing.
            Method method = ThrowableMethods.addSuppressedMethod;
            if (method != null)
                method.invoke(cause, new Object[]{exception});
        } catch (Throwable throwable) {
            // Null arguments and reflection failures, including an InvocationTargetException
            // wrapper, are rethrown unchanged as unchecked throwables.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable, checked or not, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
