// Stand-in (stubs/): ML Kit's InputImage (fromBitmap, rotation 0) under the name the app uses.
package app.vision.image;

import android.graphics.Bitmap;

public final class ScanImage {
    public final Bitmap bitmap;
    public final int width;
    public final int height;

    public ScanImage(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
    }
}
