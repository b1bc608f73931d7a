package app.common;

/**
 * An action handed over to be run later.
 */
public interface DeferredAction {
}
