package app.ui;

import android.view.View;

import com.google.android.material.sidesheet.SideSheetBehavior;

import androidx.core.content.res.ResourcesCompat;

// Posted runnable: action 0 reports a failed font retrieval, any other value settles a side sheet.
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
        // Action 0 needs target to be a ResourcesCompat.FontCallback, and any other action needs a
        // SideSheetBehavior; a mismatch throws ClassCastException.
        switch (this.action) {
            case 0:
                ((ResourcesCompat.FontCallback) this.target).onFontRetrievalFailed(this.argument);
                return;
            default:
                // setState settles the sheet once it is laid out; with no view yet it only keeps the state.
                ((SideSheetBehavior) this.target).setState(this.argument);
                return;
        }
    }
}
