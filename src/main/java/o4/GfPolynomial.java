package o4;

import android.content.Intent;

import java.util.ArrayList;

/**
 * A queued broadcast of BroadcastDispatcher: the intent and the receiver records it goes to.
 */
public final class GfPolynomial {
   public final Object intent;
   public final Object receivers;

   public GfPolynomial(Intent intent, ArrayList receivers) {
      this.intent = intent;
      this.receivers = receivers;
   }
}
