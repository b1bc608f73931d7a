package app.ui;

import android.view.View;

import com.google.android.material.sidesheet.SideSheetBehavior;

import app.tasks.DeferredAction;

// Posted runnable: action 0 runs a deferred action, any other value settles a side sheet.
public final class PendingCall implements Runnable {
    public final int action;
    public final Object target;
    public final int argument;

    public PendingCall(Object target, int argument, int action) {
        this.action = action;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        // Action 0 needs target to be a DeferredAction, and any other action needs a
        // SideSheetBehavior; a mismatch throws ClassCastException.
        switch (this.action) {
            case 0:
                ((DeferredAction) this.target).execute(this.argument);
                return;
            default:
                SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) this.target;
                final View view = (View) sideSheetBehavior.p.get();
                // When p yields no view, the call is dropped silently.
                if (view != null) {
                    sideSheetBehavior.t(view, this.argument, false);
                    return;
                }
                return;
        }
    }
}
