/*
 * Receives a result through resumeWith and exposes the context it runs in.
 */
package app.coroutines;

public interface Continuation {
    public CoroutineContext getContext();

    public void resumeWith(Object result);
}
