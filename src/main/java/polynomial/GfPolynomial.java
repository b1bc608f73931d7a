package polynomial;

import com.qualevik.trustsdk.activities.DaonStartActivity;

import ie.dsp.mygovid.R;

import app.model.DaonEvent;

/**
 * Receives the whitelist verdict for a server URL on the main thread (mode 12, the only mode):
 * allowed, or no check wanted, loads the page; refused finishes with event 25; an error finishes
 * with event 1 and the error text.
 */
public final class GfPolynomial {
    public final DaonStartActivity activity;
    public final int mode;
    public final String url;

    public GfPolynomial(DaonStartActivity activity, int mode, String url) {
        this.activity = activity;
        this.mode = mode;
        this.url = url;
    }

    public final void onResult(boolean whitelisted) {
        if (whitelisted || !activity.whitelistCheckEnabled) {
            activity.loadOnboardingUrl(url);
        } else {
            activity.finishWithResult(new DaonEvent(25, activity.getString(R.string.url_not_whitelisted)));
        }
    }

    public final void onError(String message) {
        if (!activity.whitelistCheckEnabled) {
            activity.loadOnboardingUrl(url);
        } else {
            activity.finishWithResult(new DaonEvent(1, message));
        }
    }
}
