package app.viewcompat;

import androidx.core.view.WindowInsetsCompat;

/**
 * Builds window insets; the base for API levels below 30.
 */
public class InsetsBuilderBase {
    public final WindowInsetsCompat.Builder builder = new WindowInsetsCompat.Builder();

    public InsetsBuilderBase() {
    }
}
