package sdk;

/**
 * Build constants of the onboarding SDK.
 */
public final class BuildInfo {
    /** Sent to the page as compatibilityVersion; the page answers 600/601/602 through daonCallback. */
    public static final Integer compatibilityVersion = 1;

    private BuildInfo() {
    }
}
