/*
 * The constructor captures the view's current parent and suppresses its layout at once, so
 * relayouts wait until the animation ends. A forward end, or a transition pause, applies the
 * target visibility unless the animation was cancelled, and lifts the suppression; a reverse start
 * and a transition resume make the view visible again, and resume restores the suppression. The
 * suppressed flag keeps suppressLayout calls to real changes, and transition end unregisters the
 * listener.
 */
package app.ui.overlay;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

// Applies the target transition visibility to a view once its animation ends and keeps
// the parent's layout suppressed while the animation runs.
public final class TransitionVisibilityListener extends AnimatorListenerAdapter implements TransitionCallbacks {

    public final View view;
    public final int visibility;
    public final ViewGroup parent;
    /**
     * Always true from the only constructor, so suppression here depends only on the parent being
     * present.
     */
    public final boolean fadingMode;
    public boolean canceled = false;

    public TransitionVisibilityListener(View view, int visibility) {
        this.view = view;
        this.visibility = visibility;
        // Captured once; if the view had no parent, suppression and invalidation are skipped for
        // the listener's life.
        this.parent = (ViewGroup) view.getParent();
        this.fadingMode = true;
        setSuppressed(true);
    }

    /**
     * Tracks the state last passed to suppressLayout and stays false when there is no parent.
     */
    public boolean suppressed;

    public void setSuppressed(boolean suppressed) {
        // Suppress only in fadingMode if view is attached to a parent container.
        if (fadingMode && suppressed != this.suppressed) {
            ViewGroup parent = this.parent;
            if (parent != null) {
                this.suppressed = suppressed;
                parent.suppressLayout(suppressed);
            }
        }
    }

    @Override
    public void onAnimationStart(Animator animation, boolean isReverse) {
        if (isReverse) {
            // Running backwards shows the view for the whole reverse run.
            view.setTransitionVisibility(View.VISIBLE);
            if (parent != null) {
                parent.invalidate();
            }
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // Do nothing - onAnimationStart(Animator, boolean) already handled
    }

    @Override
    public void onAnimationEnd(Animator animation, boolean isReverse) {
        // A reverse end leaves both visibility and layout suppression unchanged.
        if (!isReverse) {
            if (!canceled) {
                view.setTransitionVisibility(visibility);
                if (parent != null) {
                    parent.invalidate();
                }
            }
            setSuppressed(false);
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // No direction is known here, so this end always applies the target visibility and
        // releases the layout.
        if (!canceled) {
            view.setTransitionVisibility(visibility);
            if (parent != null) {
                parent.invalidate();
            }
        }
        setSuppressed(false);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // Never reset, so after a cancel, ends, pauses and resumes keep whatever visibility the
        // view has.
        canceled = true;
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        // No-op
    }

    @Override
    public void onTransitionStart(BaseTransition transition) {
        // No-op
    }

    @Override
    public void onTransitionEnd(BaseTransition transition) {
        transition.removeListener(this);
    }

    @Override
    public void onTransitionCancel(BaseTransition transition) {
        // No-op
    }

    @Override
    public void onTransitionPause() {
        // While paused, layout runs normally and the view shows its target visibility; resume
        // undoes both.
        setSuppressed(false);
        if (!canceled) {
            view.setTransitionVisibility(visibility);
        }
    }

    @Override
    public void onTransitionResume() {
        setSuppressed(true);
        if (!canceled) {
            view.setTransitionVisibility(View.VISIBLE);
        }
    }
}
