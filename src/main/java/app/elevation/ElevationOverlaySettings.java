/*
 * Resolves elevation overlay theme values once, at construction, into final fields: whether
 * overlays are enabled (false if unset), the overlay, accent and surface colors (0 when
 * unresolved), and the display density.
 */
package app.elevation;

import android.content.Context;

import ie.dsp.mygovid.R;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;

public final class ElevationOverlaySettings {
    /**
     * Math.round turns this into 5, which is then narrowed to int.
     */
    public static final int ELEVATION_OFFSET = (int) Math.round(5.1000000000000005);
    public final boolean enabled;
    public final int overlayColor;
    public final int accentColor;
    public final int surfaceColor;
    public final float density;

    public ElevationOverlaySettings(Context context) {
        this.enabled = MaterialAttributes.resolveBoolean(context, R.attr.elevationOverlayEnabled, false);
        this.overlayColor = MaterialColors.getColor(context, R.attr.elevationOverlayColor, 0);
        this.accentColor = MaterialColors.getColor(context, R.attr.elevationOverlayAccentColor, 0);
        this.surfaceColor = MaterialColors.getColor(context, R.attr.colorSurface, 0);
        this.density = context.getResources().getDisplayMetrics().density;
    }

}
