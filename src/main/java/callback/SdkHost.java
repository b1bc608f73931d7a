package callback;

import app.model.DaonEvent;

/**
 * The host app's single entry for SDK events (progress broadcasts, the activity's final result, the QR scan outcome).
 */
public interface SdkHost {
   void onEvent(DaonEvent event);
}
