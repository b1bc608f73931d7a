/*
 * Computes one shared DEFAULT set of CAM16 viewing conditions in the static initializer from
 * ArgChecks.whitePoint, ArgChecks.matrix and ArgChecks.getLuminance(); the constructor only stores
 * the values it is given. Several fields receive differently named locals, so read the final
 * constructor call rather than the names.
 */
package app.ui;

import app.runtime.ArgChecks;

public final class ViewingConditions {
    public static final ViewingConditions DEFAULT;
    public final float adaptingLuminance;
    public final float achromaticResponse;
    public final float nbb;
    public final float ncb;
    public final float surround;
    public final float nc;
    public final float[] rgbFactors;
    public final float backgroundRatio;
    public final float fLRoot;
    public final float zFactor;

    public ViewingConditions(float adaptingLuminance, float achromaticResponse, float nbb, float ncb, float surround, float nc, float[] rgbFactors, float backgroundRatio, float fLRoot, float zFactor) {
        this.adaptingLuminance = adaptingLuminance;
        this.achromaticResponse = achromaticResponse;
        this.nbb = nbb;
        this.ncb = ncb;
        this.surround = surround;
        this.nc = nc;
        this.rgbFactors = rgbFactors;
        this.backgroundRatio = backgroundRatio;
        this.fLRoot = fLRoot;
        this.zFactor = zFactor;
    }

    static {
        final float[] whitePoint = ArgChecks.whitePoint;
        final float delinearize = ArgChecks.getLuminance();
        double dl = (double) delinearize;
        // Local adaptation value, 63.66197723675813 × luminance / 100; for example, luminance 50
        // gives about 31.83. It feeds the discount and k terms but is never stored.
        final float adaptingLuminance = (float) (63.66197723675813 * dl / 100L);
        final float[][] matrix = ArgChecks.matrix;
        float[] mm = matrix[0];
        // rX, rYY and rZZ are each one row of matrix multiplied with the white point, giving the
        // white point's three channel responses.
        float rX = whitePoint[0] * mm[0] + whitePoint[1] * mm[1] + whitePoint[2] * mm[2];
        mm = matrix[1];
        float rYY = mm[0] * whitePoint[0] + mm[1] * whitePoint[1] + mm[2] * whitePoint[2];
        mm = matrix[2];
        float rZZ = mm[0] * whitePoint[0] + mm[1] * whitePoint[1] + mm[2] * whitePoint[2];
        final float surround = 1.0f;
        final float surroundRatio;
        // surround is fixed at 1.0, so the first branch is taken and surroundRatio comes to about
        // 0.69.
        if (surround >= 0.9) {
            surroundRatio = 0.100000046f + 0.59f;
        } else {
            surroundRatio = 0.12999998f + 0.525f;
        }
        final float discount = surround * (1.0f - (((float) Math.exp((-adaptingLuminance - 42.0f) / 92.0f)) * (1.0f / 3.6f)));
        // Clamped to 0..1, so each channel factor below is a blend of 1 (at 0) and 100 divided by
        // that channel's response (at 1).
        final float clippedDiscount = discount > 1.0f ? 1.0f : discount < 0.0f ? 0.0f : discount;
        final float[] rgbFactors = {100.0f / rX * clippedDiscount + 1.0f - clippedDiscount,
                100.0f / rYY * clippedDiscount + 1.0f - clippedDiscount,
                100.0f / rZZ * clippedDiscount + 1.0f - clippedDiscount};
        final float k = 1.0f / ((5.0f * adaptingLuminance) + 1.0f);
        final float k4 = k * k * k * k;
        // With k = 1/(5·LA + 1), this is k^4·LA + 0.1·(1 − k^4)^2·cbrt(5·LA); the field fLRoot
        // stores its fourth root.
        final float backgroundRatioSquared = (k4 * adaptingLuminance) + (0.1f * (1.0f - k4) * (1.0f - k4) * ((float) Math.cbrt(adaptingLuminance * 5.0)));
        final float adaptingLuminance2 = ArgChecks.getLuminance() / whitePoint[1];
        // adaptingLuminance2 is luminance over the white point's Y. zFactor is 1.48 plus its
        // square root, and nbb is 0.725 over its fifth root; for example, 0.2 gives zFactor about
        // 1.927 and nbb about 1.0.
        final float zFactor = ((float) Math.sqrt((double) adaptingLuminance2)) + 1.48f;
        final float nbb = 0.725f / ((float) Math.pow((double) adaptingLuminance2, 0.2d));
        final float[] adaptedRgb = new float[3];
        // Each adapted channel is raised to 0.42 here and then compressed as 400x/(x + 27.13) in
        // the sum below.
        adaptedRgb[0] = (float) Math.pow(rgbFactors[0] * backgroundRatioSquared * rX / 100.0d, 0.42d);
        adaptedRgb[1] = (float) Math.pow(rgbFactors[1] * backgroundRatioSquared * rYY / 100.0d, 0.42d);
        adaptedRgb[2] = (float) Math.pow(rgbFactors[2] * backgroundRatioSquared * rZZ / 100.0d, 0.42d);
        final float red = adaptedRgb[0];
        final float green = adaptedRgb[1];
        final float blue = adaptedRgb[2];
        // Achromatic response of the white point: (2R + G + B/20) * nbb
        final float achromaticResponse = (400.0f * blue / (blue + 27.13f) * 0.05f
                + (red * 400.0f / (red + 27.13f) * 2.0f + green * 400.0f / (green + 27.13f))) * nbb;

        // The field adaptingLuminance receives adaptingLuminance2, surround receives surroundRatio
        // and backgroundRatio receives backgroundRatioSquared. nbb fills both nbb and ncb, and nc
        // is a constant 1.0.
        DEFAULT = new ViewingConditions(adaptingLuminance2, achromaticResponse, nbb, nbb, surroundRatio, 1.0f,
                rgbFactors, backgroundRatioSquared, (float) Math.pow((double) backgroundRatioSquared, 0.25d),
                zFactor);
    }

}
