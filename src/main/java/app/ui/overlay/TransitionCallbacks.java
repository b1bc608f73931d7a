package app.ui.overlay;

/**
 * Told about the stages of a BaseTransition it listens to.
 */
public interface TransitionCallbacks {
    void onTransitionStart(BaseTransition transition);

    void onTransitionEnd(BaseTransition transition);

    void onTransitionCancel(BaseTransition transition);

    void onTransitionPause();

    void onTransitionResume();
}
