package app.ui.overlay;

import java.util.ArrayList;

/**
 * A transition with its listeners; cancelling tells each listener once.
 */
public class BaseTransition {
    public final ArrayList<TransitionCallbacks> listeners = new ArrayList<>();

    public BaseTransition addListener(TransitionCallbacks listener) {
        listeners.add(listener);
        return this;
    }

    public BaseTransition removeListener(TransitionCallbacks listener) {
        listeners.remove(listener);
        return this;
    }

    public void cancel() {
        // A copy, because a listener may remove itself while being told.
        for (TransitionCallbacks listener : new ArrayList<>(listeners)) {
            listener.onTransitionCancel(this);
        }
    }
}
