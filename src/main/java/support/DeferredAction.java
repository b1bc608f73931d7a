package support;

/**
 * Base of an action that keeps one argument for later use.
 */
public abstract class DeferredAction {
    public final Object argument;

    protected DeferredAction(Object argument) {
        this.argument = argument;
    }
}
