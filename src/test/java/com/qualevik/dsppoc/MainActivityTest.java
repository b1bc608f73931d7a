/*
 * Starts MainActivity the way the launcher does and checks the app's own screens. These are the
 * WebView start page, the root check that finishes before the SDK is built, settings with the
 * start URL and version entry, the network error screen with retry, link handling that passes
 * onboarding links to the SDK, the file chooser with camera capture, the camera-refusal dialog and
 * cookie removal on exit. Navigation and WebView callbacks are posted, so each check idles the
 * main looper and then reads the current screen afresh. WebView events are raised by calling the
 * client the fragment registered.
 */
package com.qualevik.dsppoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceManager;

import com.qualevik.trustsdk.activities.DaonStartActivity;
import com.qualevik.trustsdk.model.DaonOptions;

import ie.dsp.mygovid.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The app's own screens, each started from MainActivity as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The page the WebView loads while no start_url preference is stored.
     */
    static final String START = "https://portal.example/";
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Opens the app as the launcher does. cameraGranted decides whether the file chooser can go
     * straight to the camera or must first ask for the permission.
     */
    ActivityController<MainActivity> launch(boolean cameraGranted) {
        // FileProvider caches the roots it read, with an earlier test's files directory in them.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        if (cameraGranted) shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The launcher intent is resolved from the manifest and checked to target MainActivity, so
        // a manifest change shows up here first.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        // setup runs the activity to resumed and visible; idle then runs what those steps posted,
        // such as the first navigation.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        idle();
        return c;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The navigation host's current fragment. Navigation replaces fragments, so tests look the
     * screen up again after each idle instead of keeping an old one.
     */
    static Fragment screen(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    static WebViewClient client(WebViewFragment f) {
        return shadowOf(f.webView).getWebViewClient();
    }

    static String loaded(WebViewFragment f) {
        return shadowOf(f.webView).getLastLoadedUrl();
    }

    /**
     * A main-frame GET request for the client callbacks; only the URL differs between uses.
     */
    static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /**
     * A name-lookup failure, used wherever a page load must fail.
     */
    static final WebResourceError HOST_LOOKUP = new WebResourceError() {
        public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
        public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
    };

    @Test
    public void cleanDeviceShowsStartUrlWithSdkObserving() {
        MainActivity a = launch(true).get();
        assertFalse(a.isFinishing());
        assertNotNull(a.trustSdk);
        // The SDK's launchers are registered by its onCreate(owner), reached through the lifecycle.
        assertNotNull(a.trustSdk.webViewActivityLauncher);
        WebViewFragment f = (WebViewFragment) screen(a);
        // With no saved start_url the start page is START, JavaScript is on and the settings icon
        // shows.
        assertEquals(START, loaded(f));
        assertTrue(f.webView.getSettings().getJavaScriptEnabled());
        assertEquals(View.VISIBLE, f.openSettingsImageView.getVisibility());
    }

    @Test
    public void rootAppInstalledFinishesWithoutSdk() {
        // With this package installed, launch ends the activity before trustSdk is built.
        PackageInfo root = new PackageInfo();
        root.packageName = "com.topjohnwu.magisk";
        shadowOf(app.getPackageManager()).installPackage(root);
        MainActivity a = launch(true).get();
        assertTrue(a.isFinishing());
        assertNull(a.trustSdk);
    }

    @Test
    public void rootCheck_testKeysBuildCountsAsRooted() {
        // The test-keys build tag alone ends the launch the same way as an installed package.
        ShadowBuild.setTags("test-keys");
        MainActivity a = launch(true).get();
        assertTrue(a.isFinishing());
        assertNull(a.trustSdk);
    }

    @Test
    public void settingsShowStartUrlAndCopyVersion() {
        MainActivity a = launch(true).get();
        ((WebViewFragment) screen(a)).openSettingsImageView.performClick();
        idle();
        SettingsFragment s = (SettingsFragment) screen(a);
        EditTextPreference startUrl = s.findPreference("start_url");
        // The start_url entry shows the current start page as its summary.
        assertEquals(START, startUrl.getSummary().toString());
        PreferenceCategory about = s.findPreference("about_cat");
        Preference version = about.getPreference(0);
        assertEquals("Version", version.getTitle().toString());
        // Clicking the first About entry copies the version name to the clipboard and confirms
        // with a toast.
        version.performClick();
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("1.6.4", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Version copied to clipboard", ShadowToast.getTextOfLatestToast());
        // Day mode: white background.
        assertEquals(0xFFFFFFFF, ((ColorDrawable) s.requireView().getBackground()).getColor());
    }

    @Test
    @Config(qualifiers = "night")
    public void settings_nightModeBackgroundIsBlack() {
        MainActivity a = launch(true).get();
        ((WebViewFragment) screen(a)).openSettingsImageView.performClick();
        idle();
        // Under the night qualifier the settings background turns black instead of white.
        assertEquals(0xFF000000, ((ColorDrawable) screen(a).requireView().getBackground()).getColor());
    }

    @Test
    public void settings_editedStartUrlIsLoadedOnReturn() {
        MainActivity a = launch(true).get();
        ((WebViewFragment) screen(a)).openSettingsImageView.performClick();
        idle();
        EditTextPreference startUrl = ((SettingsFragment) screen(a)).findPreference("start_url");
        String edited = "https://portal.example/home";
        // What the edit dialog does on OK.
        if (startUrl.callChangeListener(edited)) startUrl.setText(edited);
        // The summary follows the accepted value.
        assertEquals(edited, startUrl.getSummary().toString());
        // Back returns to the web screen, which now loads the edited URL instead of START.
        a.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertEquals(edited, loaded((WebViewFragment) screen(a)));
    }

    @Test
    public void loadErrorShowsErrorScreenAndRetryReloads() {
        MainActivity a = launch(true).get();
        WebViewFragment f = (WebViewFragment) screen(a);
        client(f).onReceivedError(f.webView, request(START), HOST_LOOKUP);
        // A second failing resource does not stack a second error screen.
        client(f).onReceivedError(f.webView, request(START + "x.css"), HOST_LOOKUP);
        idle();
        NetworkErrorFragment e = (NetworkErrorFragment) screen(a);
        // The error screen hides the settings icon, and Retry goes back to a web screen that loads
        // START again.
        assertEquals(View.GONE, e.requireView().findViewById(R.id.open_settings_img).getVisibility());
        e.requireView().findViewById(R.id.retry_text).performClick();
        idle();
        WebViewFragment again = (WebViewFragment) screen(a);
        assertEquals(START, loaded(again));
    }

    @Test
    public void networkError_httpStatusOnlyForStartUrlAndSslError() {
        MainActivity a = launch(true).get();
        WebViewFragment f = (WebViewFragment) screen(a);
        WebResourceResponse notFound = new WebResourceResponse("text/html", "utf-8", 404, "Not Found", null, null);
        // An HTTP error on a sub-resource leaves the page in place. Only an error for the start
        // URL itself opens the error screen.
        client(f).onReceivedHttpError(f.webView, request(START + "missing.png"), notFound);
        idle();
        assertSame(f, screen(a));
        client(f).onReceivedHttpError(f.webView, request(START), notFound);
        idle();
        assertTrue(screen(a) instanceof NetworkErrorFragment);

        // Back returns to a fresh web screen for the SSL case.
        a.getOnBackPressedDispatcher().onBackPressed();
        idle();
        WebViewFragment g = (WebViewFragment) screen(a);
        // SslErrorHandler has no public constructor, so reflection builds one. A null SslError is
        // enough to reach the error screen.
        SslErrorHandler handler = ReflectionHelpers.callConstructor(SslErrorHandler.class);
        client(g).onReceivedSslError(g.webView, handler, null);
        idle();
        assertTrue(screen(a) instanceof NetworkErrorFragment);
    }

    @Test
    public void ordinaryLinkLoadsOnboardingLinkStartsSdk() {
        MainActivity a = launch(true).get();
        WebViewFragment f = (WebViewFragment) screen(a);
        // The client loads an ordinary link itself and returns true. Away from the start page the
        // settings icon is hidden, and no activity starts.
        assertTrue(client(f).shouldOverrideUrlLoading(f.webView, request(START + "services")));
        assertEquals(START + "services", loaded(f));
        assertEquals(View.INVISIBLE, f.openSettingsImageView.getVisibility());
        assertNull(shadowOf(a).getNextStartedActivity());

        String onboarding = "https://onboarding.example/start?session=1";
        // The onboarding link is not loaded in the WebView. DaonStartActivity starts for a result
        // with the link as server URL, and the WebView stays on the last page.
        assertTrue(client(f).shouldOverrideUrlLoading(f.webView, request(onboarding)));
        idle();
        Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(DaonStartActivity.class.getName(), started.getComponent().getClassName());
        DaonOptions options = started.getParcelableExtra("options");
        assertEquals(onboarding, options.getServerUrl());
        assertEquals(START + "services", loaded(f));
    }

    ShadowActivity.IntentForResult chooseFile(MainActivity a, WebViewFragment f, List<Uri[]> answers) {
        // Answers are gathered in a list so the test can count how often the page is answered.
        assertTrue(shadowOf(f.webView).getWebChromeClient().onShowFileChooser(f.webView, answers::add, null));
        return shadowOf(a).getNextStartedActivityForResult();
    }

    @Test
    public void fileChooserAnswersPageOnceForPickCameraAndCancel() {
        MainActivity a = launch(true).get();
        WebViewFragment f = (WebViewFragment) screen(a);
        List<Uri[]> answers = new ArrayList<>();
        ShadowActivity.IntentForResult chooser = chooseFile(a, f, answers);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // Camera capture is offered as an initial intent whose output is a FileProvider URI under
        // images/. The file name varies, so it is cut off before comparing.
        Intent camera = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
        Uri output = camera.getParcelableExtra("output");
        assertEquals("content://ie.dsp.mygovid.fileprovider/images/", output.toString().replaceAll("[^/]*$", ""));
        Uri picked = Uri.parse("content://media/external/images/1");
        // A picked file answers the page with its URI.
        shadowOf(a).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        idle();
        assertEquals(1, answers.size());
        assertEquals(picked, answers.get(0)[0]);

        chooser = chooseFile(a, f, answers);
        // A camera result carries no data, so the answer is the cameraImageUri the fragment
        // prepared.
        shadowOf(a).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        idle();
        assertEquals(f.cameraImageUri, answers.get(1)[0]);

        chooser = chooseFile(a, f, answers);
        // Cancelling answers with null rather than leaving the page waiting.
        shadowOf(a).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(3, answers.size());
        assertNull(answers.get(2));
        // No further answer once the callback is used.
        f.onActivityResult(678123, Activity.RESULT_CANCELED, null);
        assertEquals(3, answers.size());
    }

    AlertDialog refuseCamera(MainActivity a) {
        WebViewFragment f = (WebViewFragment) screen(a);
        // Without CAMERA granted, opening the chooser asks for it. A denial then shows the dialog
        // this returns.
        chooseFile(a, f, new ArrayList<>());
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void dialogSettingsOpensAppSettingsAndReloads() {
        String saved = START + "home";
        // commit rather than apply, so the preference is written before the launch reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("start_url", saved).commit();
        MainActivity a = launch(false).get();
        WebViewFragment f = (WebViewFragment) screen(a);
        // Moving off the start page first shows which URL the reload uses: the saved start_url,
        // not the current page.
        client(f).shouldOverrideUrlLoading(f.webView, request(START + "services"));
        AlertDialog dialog = refuseCamera(a);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:ie.dsp.mygovid", settings.getData().toString());
        // The positive button opens this app's system details screen and reloads the saved start
        // page while the activity stays open.
        assertEquals(saved, loaded(f));
        assertFalse(a.isFinishing());
    }

    @Test
    public void dialogCloseFinishes() {
        MainActivity a = launch(false).get();
        // The negative button finishes the activity.
        refuseCamera(a).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void leavingRemovesCookies() {
        ActivityController<MainActivity> c = launch(true);
        CookieManager.getInstance().setCookie(START, "session=abc");
        assertNotNull(CookieManager.getInstance().getCookie(START));
        // Cookies set while the app runs are gone once the activity is destroyed.
        c.pause().stop().destroy();
        assertNull(CookieManager.getInstance().getCookie(START));
    }
}
