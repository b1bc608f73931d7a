package app.events;

import android.content.Context;
import android.content.Intent;

import app.broadcast.BroadcastDispatcher;
import app.broadcast.BroadcastRecord;
import app.logging.Logger;
import app.model.DaonEvent;

import callback.SdkHost;

import compat.LocalReceiver;

import java.util.ArrayList;


/**
 * Sends SDK events through the process-wide BroadcastDispatcher on the "broadcast-event-channel" action. Every
 * helper shares one dispatcher, so an event dispatched by any helper reaches the receiver DaonTrustSDK registered;
 * delivery runs later on the main looper.
 */
public final class DaonEventHelper {
   public final BroadcastDispatcher broadcastDispatcher;
   public final LocalReceiver receiver;
   public SdkHost eventListener;

   public DaonEventHelper(Context context) {
      BroadcastDispatcher dispatcher;
      synchronized (BroadcastDispatcher.sLock) {
         if (BroadcastDispatcher.sInstance == null) {
            BroadcastDispatcher.sInstance = new BroadcastDispatcher(context.getApplicationContext());
         }
         dispatcher = BroadcastDispatcher.sInstance;
      }
      this.broadcastDispatcher = dispatcher;
      this.receiver = new LocalReceiver(this);
   }

   public void dispatch(DaonEvent event) {
      Logger.log("dispatch: " + event, null);
      Intent intent = new Intent("broadcast-event-channel").putExtra("event", event);
      BroadcastDispatcher dispatcher = this.broadcastDispatcher;
      // recordsByReceiver is the lock that guards pendingBroadcasts.
      synchronized (dispatcher.recordsByReceiver) {
         ArrayList entries = (ArrayList) dispatcher.recordsByAction.get(intent.getAction());
         // Nobody registered for the action: nothing is queued.
         if (entries == null || entries.isEmpty()) {
            return;
         }
         dispatcher.pendingBroadcasts.add(new BroadcastRecord(intent, new ArrayList(entries)));
         if (!dispatcher.handler.hasMessages(1)) {
            dispatcher.handler.sendEmptyMessage(1);
         }
      }
   }
}
