package androidx.appcompat.widget;

import android.view.View;

/**
 * An accessibility action performed on a view; returns whether it was handled.
 */
public interface q_2 {
    boolean b(View view);
}
