package app.ui.overlay;

import androidx.appcompat.widget.u2_2;

/**
 * The shared view-property helper, created when this class is first used.
 */
public final class OverlayHolder {
    public static final u2_2 holder = new u2_2();
}
