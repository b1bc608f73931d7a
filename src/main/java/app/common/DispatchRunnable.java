/*
 * Runs one piece of posted work, chosen by mode. Mode 8 expects target to be an ObjectWrapper
 * around an ActivityHolder and argument to be a BarcodeResult. It sets the activity's result to OK
 * with the scan's result intent and finishes the activity. Any other mode throws
 * IllegalStateException only when run, not when the work is built.
 */
package app.common;

import android.app.Activity;

import app.callback.ActivityHolder;
import app.vision.ObjectWrapper;

import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;

/**
 * Posted work; mode 8 returns a scan result to the scanning activity and finishes it.
 */
public final class DispatchRunnable implements Runnable {
    public final Object target;
    public final int mode;
    public final Object argument;

    public DispatchRunnable(Object target, int mode, Object argument) {
        this.target = target;
        this.mode = mode;
        this.argument = argument;
    }

    @Override
    public void run() {
        switch (mode) {
            case 8:
                Activity activity = ((ActivityHolder) ((ObjectWrapper) target).value).activity;
                activity.setResult(Activity.RESULT_OK, CaptureManager.resultIntent((BarcodeResult) argument, null));
                activity.finish();
                return;
            default:
                throw new IllegalStateException("Unknown dispatch mode " + mode);
        }
    }
}
