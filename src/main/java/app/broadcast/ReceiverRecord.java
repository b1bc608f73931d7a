/*
 * Holds one receiver with the IntentFilter it was given and a mutable registered flag, and
 * toString renders both.
 */
package app.broadcast;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import compat.LocalReceiver;

public final class ReceiverRecord {
    public final IntentFilter filter;
    public final BroadcastReceiver receiver;
    public boolean registered;

    /**
     * The receiver must be a LocalReceiver, which is stored through its BroadcastReceiver type;
     * registered starts out false.
     */
    public ReceiverRecord(LocalReceiver receiver, IntentFilter filter) {
        super();
        this.filter = filter;
        this.receiver = receiver;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder(128);

        sb.append("Receiver{");
        sb.append(this.receiver);
        sb.append(" filter=");
        sb.append(this.filter);
        sb.append("}");
        return sb.toString();
    }
}
