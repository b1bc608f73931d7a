/*
 * Runs text recognition on one ScanImage when called, passes it to the detector's b.v and returns
 * the TextResult. The work is bracketed by a zzlx object labelled detectorTaskWithResource#run.
 * That object is closed whether recognition returns or throws.
 */
package app.vision;

import com.google.android.gms.internal.mlkit_vision_common.zzlx;
import com.google.mlkit.vision.common.internal.MobileVisionBase;
import com.google.mlkit.vision.text.internal.TextRecognizerImpl;

import app.vision.error.DetectorException;
import app.vision.image.ScanImage;
import app.recognition.TextResult;

import java.util.concurrent.Callable;

public final class DetectorTask implements Callable {
    public final MobileVisionBase detector;
    public final ScanImage image;

    public DetectorTask(TextRecognizerImpl textRecognizerImpl, ScanImage inputImage) {
        this.detector = textRecognizerImpl;
        this.image = inputImage;
    }

    @Override
    public final Object call() throws DetectorException {
        ScanImage image = this.image;
        MobileVisionBase detector = this.detector;
        zzlx trace = zzlx.zze("detectorTaskWithResource#run");
        trace.zzb();
        TextResult result;
        try {
            result = detector.b.v(image);
        } catch (Throwable e) {
            // If closing fails while the recognition exception is in flight, the close error is
            // attached to it as suppressed through reflection. A reflection failure is ignored, so
            // the recognition exception is always rethrown.
            try {
                trace.close();
            } catch (Throwable closeError) {
                try {
                    Object[] args = {closeError};
                    Throwable.class.getDeclaredMethod("addSuppressed", Throwable.class).invoke(e, args);
                } catch (Exception ignored) {
                }
            }
            throw e;
        }
        trace.close();
        return result;
    }
}
