package app.coroutines;

import kotlin.jvm.functions.Function1;

import app.runtime.ArgChecks;

/**
 * A key that keeps the root of its base key and passes elements through a transformer.
 */
public abstract class FilteredContextKey implements ContextKey {
    public final ContextKey rootKey;
    public final Function1 transformer;

    public FilteredContextKey(ContextKey baseKey, Function1 transformer) {
        ArgChecks.requireParam(baseKey, "baseKey");
        this.transformer = transformer;
        // Stacked filtered keys collapse to the innermost base key, so rootKey is never itself a
        // FilteredContextKey.
        this.rootKey = (baseKey instanceof FilteredContextKey) ? (((FilteredContextKey) baseKey).rootKey) : baseKey;
    }

    /**
     * The element must be non-null; the transformer's result is cast, so a result that is not a
     * ContextElement throws ClassCastException.
     */
    public final ContextElement filter(ContextElement element) {
        ArgChecks.requireParam(element, "element");
        return (ContextElement) transformer.invoke(element);
    }
}
