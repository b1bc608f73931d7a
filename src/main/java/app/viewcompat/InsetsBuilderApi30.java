package app.viewcompat;

/**
 * Builds window insets on API 30 and later.
 */
public class InsetsBuilderApi30 extends InsetsBuilderBase {
    public InsetsBuilderApi30() {
    }
}
