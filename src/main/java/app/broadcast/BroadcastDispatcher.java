package app.broadcast;

import android.content.Context;
import android.content.Intent;

import e.DispatchHandler;
import o4.GfPolynomial;

import java.util.ArrayList;
import java.util.HashMap;

public final class BroadcastDispatcher {
    public static BroadcastDispatcher sInstance;
    public static final Object sLock = new Object();
    public final Context context;
    public final DispatchHandler handler;
    /**
     * receiversByAction also serves as the lock that guards pendingBroadcasts.
     */
    public final HashMap receiversByAction = new HashMap();
    public final HashMap receiversByKey = new HashMap();
    public final ArrayList pendingBroadcasts = new ArrayList();

    public BroadcastDispatcher(Context arg2) {
        super();

        this.context = arg2;
        this.handler = new DispatchHandler(this, arg2.getMainLooper(), 1);
    }

    // Drains the pending queue and delivers each broadcast to its receivers until nothing is left.
    public final void flushPending() {
        int i2;
        while(true) {
            GfPolynomial[] records;
            // Copy and clear the queue under the lock, then deliver outside it, so onReceive can
            // queue further broadcasts; the outer loop picks those up as a new batch.
            synchronized(this.receiversByAction) {
                i2 = this.pendingBroadcasts.size();
                if(i2 <= 0) {
                    return;
                }

                records = new GfPolynomial[i2];
                this.pendingBroadcasts.toArray(records);
                this.pendingBroadcasts.clear();
            }
            int i1 = 0;
            while(i1 < i2) {
                GfPolynomial entry = records[i1];
                // Every receiver in an entry's list gets that entry's intent, in list order.
                int size = ((ArrayList)entry.receivers).size();
                for(int iRec = 0; iRec < size; iRec++) {
                    ReceiverRecord rec = (ReceiverRecord) ((ArrayList)entry.receivers).get(iRec);
                    rec.receiver.onReceive(this.context, (Intent)entry.intent);
                }
                i1++;
            }
        }
    }
}
