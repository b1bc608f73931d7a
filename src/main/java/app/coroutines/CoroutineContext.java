package app.coroutines;

import functions.FoldOperation;

public interface CoroutineContext {

    Object fold(Object initial, FoldOperation operation);

    public ContextElement get(ContextKey key);

    CoroutineContext minusKey(ContextKey key);

    /**
     * EmptyContext.plus returns its argument, so an empty context on the left adds nothing.
     */
    public CoroutineContext plus(CoroutineContext context);
}
