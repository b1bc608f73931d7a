package app.coroutines;

import kotlin.jvm.functions.Function2;

import app.runtime.ArgChecks;

/**
 * A context of several elements: the elements of left plus element, whose key left does not hold.
 */
public final class CombinedContext implements CoroutineContext {
    public final CoroutineContext left;
    public final ContextElement element;

    public CombinedContext(CoroutineContext left, ContextElement element) {
        this.left = left;
        this.element = element;
    }

    @Override
    public final ContextElement get(ContextKey key) {
        ArgChecks.requireParam(key, "key");
        ContextElement found = element.get(key);
        return found != null ? found : left.get(key);
    }

    @Override
    public final Object fold(Object initial, Function2 operation) {
        // Left first, so elements are visited in the order they were added.
        return operation.invoke(left.fold(initial, operation), element);
    }

    @Override
    public final CoroutineContext minusKey(ContextKey key) {
        ArgChecks.requireParam(key, "key");
        if (element.get(key) != null) {
            return left;
        }
        CoroutineContext newLeft = left.minusKey(key);
        if (newLeft == left) {
            return this;
        }
        return newLeft == EmptyContext.INSTANCE ? element : new CombinedContext(newLeft, element);
    }

    @Override
    public final CoroutineContext plus(CoroutineContext context) {
        ArgChecks.requireParam(context, "context");
        return ArgChecks.plusContext(this, context);
    }
}
