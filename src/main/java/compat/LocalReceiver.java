/*
 * Delivers DaonEvent broadcasts to a listener. onReceive reads the helper's eventListener at the
 * moment each broadcast arrives, so a listener set or cleared later takes effect at once.
 */
package compat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.events.DaonEventHelper;
import app.model.DaonEvent;

/**
 * The receiver of a DaonEventHelper: hands each broadcast event to the helper's eventListener.
 */
public final class LocalReceiver extends BroadcastReceiver {
   public final DaonEventHelper helper;

   public LocalReceiver(DaonEventHelper helper) {
      this.helper = helper;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      DaonEvent event = intent.getParcelableExtra("event");
      // An intent without the event extra, or one arriving while no listener is set, is dropped.
      if (event != null && this.helper.eventListener != null) {
         this.helper.eventListener.onEvent(event);
      }
   }
}
