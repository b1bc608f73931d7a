/*
 * Launches DaonStartActivity against a local whitelist server and records what the screen shows
 * once the start-up check has run. The server starts first and this JVM is told to trust it before
 * the activity is built. The test then pumps the main looper until the WebView has loaded a page,
 * the activity finishes, or 30 seconds pass. It prints the requests the server received and the
 * outcome, then reuses AppStart.shot for the PNG and the screen texts.
 */
package start;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.qualevik.trustsdk.activities.DaonStartActivity;
import com.qualevik.trustsdk.model.DaonOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import whitelist.WhitelistServer;

/**
 * Starts DaonStartActivity from the SDK's intent (extra "options" with a server URL) against the whitelist stand-in on
 * this machine, waits for the verdict and writes target/screenshots/onboarding.png with the texts shown.
 * Run: mvn -B -o test -Dtest=OnboardingStart [-Donboarding.url=https://localhost/onboarding?lang=en] [-Dwhitelist=localhost]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnboardingStart {

    @Test
    public void start() throws Exception {
        String url = System.getProperty("onboarding.url", "https://localhost/onboarding?lang=en");
        // The whitelist property may name several hosts separated by commas; try-with-resources
        // closes the server only after the screenshot.
        try (WhitelistServer server = WhitelistServer.start(System.getProperty("whitelist", "localhost").split(","))) {
            server.trustInThisJvm();
            DaonOptions options = new DaonOptions();
            options.setServerUrl(url);
            options.setLoadingLabel("Please wait");
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), DaonStartActivity.class)
                    .putExtra("options", options);
            DaonStartActivity activity = Robolectric.buildActivity(DaonStartActivity.class, intent).setup().get();
            // The deadline uses wall-clock time because the server's replies do not follow the
            // simulated looper clock.
            long end = System.currentTimeMillis() + 30000L;
            while (shadowOf(activity.onboardingWebView).getLastLoadedUrl() == null && !activity.isFinishing()
                    && System.currentTimeMillis() < end) {
                // The sleep gives real time for replies to arrive; idle then runs whatever they
                // posted to the main looper.
                Thread.sleep(20L);
                shadowOf(getMainLooper()).idle();
            }
            System.out.println("Whitelist server received: " + server.requests);
            System.out.println("Page loaded: " + shadowOf(activity.onboardingWebView).getLastLoadedUrl()
                    + ", finishing: " + activity.isFinishing() + ", result code: " + shadowOf(activity).getResultCode());
            AppStart.shot(activity.getWindow().getDecorView(), "onboarding.png");
        }
    }
}
