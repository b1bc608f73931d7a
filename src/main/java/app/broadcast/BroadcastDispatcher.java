/*
 * Keeps receiver records indexed by receiver and by action, plus a queue of pending
 * BroadcastRecords, and delivers queued broadcasts by calling each receiver's onReceive with the
 * stored context. The queue is read and cleared only while holding recordsByReceiver, as its field
 * comment requires.
 */
package app.broadcast;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

public final class BroadcastDispatcher {
    public static BroadcastDispatcher sInstance;
    public static final Object sLock = new Object();
    public final Context context;
    public final DispatchHandler handler;
    /**
     * recordsByReceiver also serves as the lock that guards pendingBroadcasts.
     */
    public final HashMap recordsByReceiver = new HashMap();
    public final HashMap recordsByAction = new HashMap();
    public final ArrayList pendingBroadcasts = new ArrayList();

    public BroadcastDispatcher(Context context) {
        super();

        this.context = context;
        // The handler is bound to the main looper of the given context, so the messages it handles
        // run on the main thread.
        this.handler = new DispatchHandler(this, context.getMainLooper(), 1);
    }

    // Drains the pending queue and delivers each broadcast to its receivers until nothing is left.
    public final void flushPending() {
        int count;
        while(true) {
            BroadcastRecord[] records;
            // Copying and then clearing under the lock lets onReceive run unlocked. Broadcasts
            // that a receiver queues in the meantime are caught by the next pass of the outer
            // loop, which ends only when the queue is empty.
            synchronized(this.recordsByReceiver) {
                count = this.pendingBroadcasts.size();
                if(count <= 0) {
                    return;
                }

                records = new BroadcastRecord[count];
                this.pendingBroadcasts.toArray(records);
                this.pendingBroadcasts.clear();
            }
            int index = 0;
            while(index < count) {
                BroadcastRecord entry = records[index];
                int size = entry.receivers.size();
                for(int iRec = 0; iRec < size; iRec++) {
                    ReceiverRecord rec = entry.receivers.get(iRec);
                    rec.receiver.onReceive(this.context, entry.intent);
                }
                index++;
            }
        }
    }
}
