/*
 * A DeferredAction subclass whose only constructor passes null to its superclass.
 */
package app.ui.overlay;

import support.DeferredAction;

public final class DefaultTypefaceHolder extends DeferredAction {

    protected DefaultTypefaceHolder() {
        super(null);
    }

}
