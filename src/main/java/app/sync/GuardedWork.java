package app.sync;

/**
 * Work run while a guard is held; returns its result.
 */
public interface GuardedWork {
    Object perform();
}
