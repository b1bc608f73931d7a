/*
 * Represents the context with no elements. fold hands back its initial value untouched, get finds
 * nothing, and minusKey returns the same object. plus returns its argument, so adding anything to
 * it yields that argument. Each lookup first rejects a null argument through ArgChecks.
 */
package app.coroutines;

import kotlin.jvm.functions.Function2;

import app.runtime.ArgChecks;

import java.io.Serializable;

/**
 * An empty coroutine context.
 */
public final class EmptyContext implements CoroutineContext, Serializable {

    /**
     * Shared instance, so callers can reuse one empty context instead of building new ones.
     */
    public static final EmptyContext INSTANCE = new EmptyContext();

    @Override
    public final Object fold(Object initial, Function2 operation) {
        return initial;
    }

    @Override
    public final ContextElement get(ContextKey key) {
        ArgChecks.requireParam(key, "key");
        // With no elements, every non-null key misses.
        return null;
    }

    @Override
    public final CoroutineContext minusKey(ContextKey key) {
        ArgChecks.requireParam(key, "key");
        return this;
    }

    @Override
    public final CoroutineContext plus(CoroutineContext context) {
        ArgChecks.requireParam(context, "context");
        // Empty plus c is c itself, unchanged.
        return context;
    }

    @Override
    public final int hashCode() {
        // The hash is a constant because the object carries no state to hash.
        return 0;
    }

    @Override
    public final String toString() {
        return "EmptyCoroutineContext";
    }
}
