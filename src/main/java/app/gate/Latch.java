package app.gate;

import com.google.zxing.client.android.BeepManager;

/**
 * The scan feedback: when armed, release plays the beep.
 */
public final class Latch {
    public boolean armed;
    public final BeepManager beepManager;

    public Latch(BeepManager beepManager) {
        this.beepManager = beepManager;
        this.armed = beepManager.isBeepEnabled();
    }

    public void release() {
        beepManager.playBeepSound();
    }
}
