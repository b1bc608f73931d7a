package callbacks;

import android.util.Log;

import app.model.DaonEvent;

import callback.SdkHost;

/**
 * The host side of the SDK: every event the SDK reports reaches onEvent.
 */
public final class SdkCallbacks implements SdkHost {

    @Override
    public void onEvent(DaonEvent event) {
        Log.d("SdkCallbacks", "onEvent: " + event);
    }
}
