package app.server;

import com.qualevik.trustsdk.activities.DaonStartActivity;

import ie.dsp.mygovid.R;

import app.model.DaonEvent;

/**
 * Receives the whitelist verdict for a server URL on the main thread:
 * allowed, or no check wanted, loads the page; refused finishes with event 25; an error finishes
 * with event 1 and the error text.
 */
public final class WhitelistCallback {
    public final DaonStartActivity activity;
    public final String url;

    public WhitelistCallback(DaonStartActivity activity, String url) {
        this.activity = activity;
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
