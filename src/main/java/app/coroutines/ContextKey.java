package app.coroutines;

/**
 * Identifies the kind of a [ContextElement]; a context holds at most one element per key.
 */
public interface ContextKey {
}
