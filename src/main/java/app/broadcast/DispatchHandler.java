/*
 * Message 1 posted to the given looper makes the dispatcher deliver its pending broadcasts on that
 * looper's thread. Any other message goes to Handler's default handling.
 */
package app.broadcast;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The dispatcher's main-looper handler: message 1 delivers the pending broadcasts.
 */
public final class DispatchHandler extends Handler {
   public final BroadcastDispatcher dispatcher;
   public final int mode;

   public DispatchHandler(BroadcastDispatcher dispatcher, Looper looper, int mode) {
      super(looper);
      this.dispatcher = dispatcher;
      this.mode = mode;
   }

   @Override
   public void handleMessage(Message msg) {
      if (msg.what == 1) {
         this.dispatcher.flushPending();
      } else {
         super.handleMessage(msg);
      }
   }
}
