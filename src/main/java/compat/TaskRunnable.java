package compat;

import com.qualevik.trustsdk.activities.DaonStartActivity;

import ie.dsp.mygovid.R;

import app.events.DaonEventHelper;
import app.model.DaonEvent;
import app.runtime.ArgChecks;
import app.solrovik.DaonWebBridge;

/**
 * A delayed step on the target, chosen by mode. Mode 6 reports a failed NFC read after the dialog
 * has shown the failure: the dialog closes, event 9 goes out, and the page gets the message, or the
 * interrupted text when the read was interrupted.
 */
public final class TaskRunnable implements Runnable {
    public final Object target;
    public final int mode;
    public final Object arg;

    public TaskRunnable(Object target, int mode, Object arg) {
        this.target = target;
        this.mode = mode;
        this.arg = arg;
    }

    @Override
    public final void run() {
        if (mode == 6) {
            DaonStartActivity activity = (DaonStartActivity) target;
            String msg = (String) arg;
            activity.dismissNfcDialog();
            DaonEventHelper eventHelper = activity.daonEventHelper;
            if (eventHelper == null) {
                ArgChecks.throwUninitialized("daonEventHelper");
                throw null;
            }
            eventHelper.dispatch(new DaonEvent(9, activity.getString(R.string.nfc_scan_failed)));
            String text = activity.nfcInterrupted ? activity.getString(R.string.nfc_reading_interrupted_error) : msg;
            // The flag is spent by this report, so the next read starts uninterrupted.
            activity.nfcInterrupted = false;
            DaonWebBridge helper = activity.onboardingJavaScriptHelperImpl;
            if (helper == null) {
                ArgChecks.throwUninitialized("onboardingJavaScriptHelperImpl");
                throw null;
            }
            helper.reportNfcReadingFailed(text);
        }
    }
}
