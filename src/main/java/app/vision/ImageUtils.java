/*
 * Holds one shared instance, built in the static initializer together with an MLKitImageUtils
 * logger.
 */
package app.vision;

import com.google.android.gms.common.internal.GmsLogger;

public final class ImageUtils {
    public static final ImageUtils INSTANCE;

    static {
        new GmsLogger("MLKitImageUtils", "");
        INSTANCE = new ImageUtils();
    }
}
