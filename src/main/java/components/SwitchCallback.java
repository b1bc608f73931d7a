package components;

import app.logging.Logger;
import app.model.DaonEvent;

import callback.SdkHost;

import com.qualevik.trustsdk.DaonTrustSDK;

/**
 * Event listener set by DaonTrustSDK on its receiving helper; mode 11 passes each event on to the SDK's host.
 */
public final class SwitchCallback implements SdkHost {
   public final int mode;
   public final Object target;

   public SwitchCallback(int mode, Object target) {
      this.mode = mode;
      this.target = target;
   }

   @Override
   public void onEvent(DaonEvent event) {
      switch (this.mode) {
         case 11:
            SdkHost host = ((DaonTrustSDK) this.target).host;
            Logger.log("SDK event: " + event, null);
            if (host != null) {
               host.onEvent(event);
            }
            return;
         default:
            throw new IllegalStateException("mode " + this.mode);
      }
   }
}
