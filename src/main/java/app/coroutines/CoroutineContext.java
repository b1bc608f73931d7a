/*
 * Declares a keyed set of elements: fold walks them, get finds one by key, and minusKey and plus
 * return the changed context.
 */
package app.coroutines;

import kotlin.jvm.functions.Function2;

public interface CoroutineContext {

    Object fold(Object initial, Function2 operation);

    public ContextElement get(ContextKey key);

    CoroutineContext minusKey(ContextKey key);

    public CoroutineContext plus(CoroutineContext context);
}
