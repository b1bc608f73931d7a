package app.solrovik;

/**
 * The host of the onboarding WebView (the activity); the chrome client keeps it and casts it back to the activity.
 */
public interface DaonWebViewListener {
}
