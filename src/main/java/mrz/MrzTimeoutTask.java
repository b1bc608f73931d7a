package mrz;

import app.license.MrzParser;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs 10 s after the first MRZ line was found: drops the lines gathered so far, so the next line found starts over,
 * and ends the parser's timer.
 */
public final class MrzTimeoutTask extends TimerTask {
    public final MrzParser mrz;

    public MrzTimeoutTask(MrzParser mrz) {
        this.mrz = mrz;
    }

    @Override
    public void run() {
        synchronized (mrz.lock) {
            mrz.mrzLine1 = null;
            mrz.mrzLine2 = null;
            mrz.mrzLine3 = null;
        }
        // The Timer's thread is not a daemon; cancelling lets it end.
        Timer timer = mrz.timer;
        mrz.timer = null;
        if (timer != null) {
            timer.cancel();
        }
    }
}
