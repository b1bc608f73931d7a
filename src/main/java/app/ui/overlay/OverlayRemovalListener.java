/*
 * Keeps a view in a host's ViewGroupOverlay during an animation and takes it out again when the
 * animation or transition finishes. While present, the view is also stored under the
 * save_overlay_view tag of tagView, and removeOverlay clears that tag, removes the view and clears
 * active. Reverse starts re-add the view, pauses detach it and resumes re-attach it, cancelling
 * the owning transition if the view has meanwhile gained another parent.
 */
package app.ui.overlay;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

import ie.dsp.mygovid.R;

public final class OverlayRemovalListener extends AnimatorListenerAdapter implements TransitionCallbacks {

    public final View overlayView;
    public final BaseTransition owner;
    public final View tagView;
    public final ViewGroup overlayHost;
    /**
     * True until removeOverlay runs and set again when a reverse start re-adds the view, so a
     * transition cancel removes it at most once.
     */
    public boolean active = true;

    public OverlayRemovalListener(BaseTransition owner, ViewGroup overlayHost, View overlayView, View tagView) {
        super();
        this.owner = owner;
        this.overlayHost = overlayHost;
        this.overlayView = overlayView;
        this.tagView = tagView;
    }

    public void removeOverlay() {
        this.tagView.setTag(R.id.save_overlay_view, null);
        this.overlayHost.getOverlay().remove(this.overlayView);
        this.active = false;
    }

	@Override
	public void onAnimationEnd(Animator animation, boolean isReverse) {
		// A reverse end leaves the overlay in place.
		if (!isReverse) {
			removeOverlay();
		}
	}

    @Override
    public void onAnimationEnd(Animator animation) {
        // This variant carries no direction, so it always removes.
        removeOverlay();
    }

    @Override
    public void onTransitionStart(BaseTransition transition) {
    }

    @Override
    public void onTransitionEnd(BaseTransition transition) {
        // The listener unregisters itself, so later callbacks from this transition no longer reach
        // it.
        transition.removeListener(this);
    }

    @Override
    public void onTransitionPause() {
    }

    @Override
    public void onTransitionResume() {
    }

    @Override
    public void onTransitionCancel(BaseTransition transition) {
        if (active) {
            removeOverlay();
        }
    }

    @Override
    public void onAnimationPause(Animator animator) {
        this.overlayHost.getOverlay().remove(this.overlayView);
    }

    @Override
    public void onAnimationResume(Animator animator) {
        // Re-adding is only done while the view is detached; if something else now holds it, the
        // owning transition is cancelled instead.
        if (this.overlayView.getParent() == null) {
            this.overlayHost.getOverlay().add(this.overlayView);
        } else {
            this.owner.cancel();
        }
    }

    @Override
    public void onAnimationStart(Animator animation, boolean isReverse) {
        if (isReverse) {
            View overlayView = this.overlayView;
            this.tagView.setTag(R.id.save_overlay_view, overlayView);
            this.overlayHost.getOverlay().add(overlayView);
            this.active = true;
        }
    }

}
