package app.callback;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import app.gate.Latch;

import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

/**
 * The scanning session of an activity: its barcode view, the beep feedback and the main-thread
 * handler results are delivered on.
 */
public final class ActivityHolder {
    /** Request code of the camera permission request. */
    public static int resultCode = 250;

    public final Activity activity;
    public final Session session;
    public final Latch latch;
    public final Handler handler;

    public ActivityHolder(Activity activity, DecoratedBarcodeView barcodeView) {
        this.activity = activity;
        this.session = new Session(barcodeView);
        this.latch = new Latch(new BeepManager(activity));
        this.handler = new Handler(Looper.getMainLooper());
    }

    public static final class Session {
        public final DecoratedBarcodeView view;
        public final Preview timer;

        public Session(DecoratedBarcodeView view) {
            this.view = view;
            this.timer = new Preview(view.getBarcodeView());
        }
    }

    /** The camera preview; cancel stops decoding and the camera. */
    public static final class Preview {
        public final BarcodeView barcodeView;

        public Preview(BarcodeView barcodeView) {
            this.barcodeView = barcodeView;
        }

        public void cancel() {
            barcodeView.pause();
        }
    }
}
