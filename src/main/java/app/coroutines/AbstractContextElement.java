/*
 * Gives context elements a shared base that stores each element's key, set once in the
 * constructor. A single element acts as a context holding just itself, so fold makes exactly one
 * call. Key lookup, removal and merging are delegated to ArgChecks helpers. Of these, only get and
 * minusKey can be overridden.
 */
package app.coroutines;

import kotlin.jvm.functions.Function2;

import app.runtime.ArgChecks;

/**
 * A minimal implementation of [ContextElement].
 */
public abstract class AbstractContextElement implements ContextElement {
    @Override
    public final Object fold(Object initial, Function2 operation) {
        // A lone element has nothing else to visit, so folding is one call of operation with the
        // running value and this element.
        return operation.invoke(initial, this);
    }

    @Override
    public CoroutineContext minusKey(ContextKey key) {
        return ArgChecks.minusElementKey(this, key);
    }

    /**
     * Fixed at construction and returned by getKey; the lookups below compare keys against it.
     */
    public final ContextKey key;

    public AbstractContextElement(ContextKey key) {
        this.key = key;
    }

    @Override
    public final ContextKey getKey() {
        return key;
    }

    @Override
    public ContextElement get(ContextKey key) {
        return ArgChecks.getElement(this, key);
    }

    @Override
    public final CoroutineContext plus(CoroutineContext param) {
        // A null context is rejected before merging, so plusContext always receives a non-null
        // right-hand side.
        ArgChecks.requireParam(param, "context");
        return ArgChecks.plusContext(this, param);
    }

}
