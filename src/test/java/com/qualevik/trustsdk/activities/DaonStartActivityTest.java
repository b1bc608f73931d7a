/*
 * Launches DaonStartActivity with the intent the SDK would send, after starting a WhitelistServer
 * with the allowed entries and calling its trustInThisJvm. start() builds the options (URL plus a
 * 5000 ms initialization timeout), constructs a DaonTrustSDK whose callback records each event
 * code into events, and runs the activity through setup. Page loading continues past setup, so
 * await() polls while idling the main looper. loaded() waits for the WebView to load a URL and can
 * call webLoaded on the MobileFormHandler bridge as the page would. assertFinished then checks the
 * finishing state, the result code and the event packed in the result intent.
 */
package com.qualevik.trustsdk.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import app.model.DaonEvent;
import app.nfc.text.NfcMessages;
import app.solrovik.DaonWebBridge;

import com.qualevik.trustsdk.DaonTrustSDK;
import com.qualevik.trustsdk.model.DaonOptions;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import whitelist.WhitelistServer;

/** DaonStartActivity from the SDK's intent against the whitelist stand-in; the page's calls go to the registered bridge. */
@RunWith(RobolectricTestRunner.class)
public class DaonStartActivityTest {
    /**
     * Default page; its lang parameter is what the activity reads into language, as the ga case
     * shows.
     */
    private static final String PAGE = "https://localhost/onboarding?lang=en";
    /**
     * Event codes the host callback received, in order; the tests check membership rather than
     * exact contents.
     */
    private final List<Integer> events = new ArrayList<>();
    private WhitelistServer server;
    private DaonStartActivity activity;
    private ActivityController<DaonStartActivity> controller;

    @After
    public void stopServer() {
        // The server is created lazily by start, so it is absent if a test failed before that
        // point.
        if (server != null) {
            server.close();
        }
    }

    private DaonStartActivity start(String url, String... allowed) throws Exception {
        // Only the first call in a test starts the server with its allow-list; later calls, such
        // as the repeated loads in daonCallbackStatusGroups, reuse it and ignore their allowed
        // arguments.
        if (server == null) {
            server = WhitelistServer.start(allowed);
            server.trustInThisJvm();
        }
        DaonOptions options = new DaonOptions();
        options.setServerUrl(url);
        // 5000 ms is also the span pageThatNeverLoadsTimesOut advances the looper by to fire the
        // timeout.
        options.setInitializationTimeout(5000L);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DaonStartActivity.class).putExtra("options", options);
        controller = Robolectric.buildActivity(DaonStartActivity.class, intent);
        // Constructed after buildActivity but before setup, so the SDK and its host callback exist
        // before onCreate runs.
        new DaonTrustSDK(controller.get(), event -> events.add(event.getCode()));
        activity = controller.setup().get();
        return activity;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // A wall-clock deadline of 30 s, because the condition depends on work on other threads,
        // not only on the paused main looper.
        long end = System.currentTimeMillis() + 30000L;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20L);
            // Idling after each sleep runs what background work posted back, so state set on the
            // main thread can change.
            shadowOf(getMainLooper()).idle();
        }
    }

    private ShadowWebView web() {
        return shadowOf(activity.onboardingWebView);
    }

    private DaonWebBridge bridge() {
        // The object registered under the JavaScript name MobileFormHandler; tests call its
        // methods as the page's script would.
        return (DaonWebBridge) web().getJavascriptInterface("MobileFormHandler");
    }

    /**
     * With pageReady false the page loads but never reports ready, which leaves the load timeout
     * pending.
     */
    private DaonWebBridge loaded(boolean pageReady) throws Exception {
        start(PAGE, "localhost");
        await(() -> web().getLastLoadedUrl() != null);
        if (pageReady) {
            bridge().webLoaded();
            // webLoaded's effects are posted, so the looper runs before the caller inspects state.
            shadowOf(getMainLooper()).idle();
        }
        return bridge();
    }

    private int resultEvent() {
        ShadowActivity shadow = shadowOf(activity);
        // The outcome event is a Parcelable under ActivityResultEvent, the key DaonTrustSDKTest
        // replays to the SDK.
        DaonEvent event = shadow.getResultIntent().getParcelableExtra("ActivityResultEvent");
        return event.getCode();
    }

    private void assertFinished(int resultCode, int event) {
        assertTrue(activity.isFinishing());
        assertEquals(resultCode, shadowOf(activity).getResultCode());
        assertEquals(event, resultEvent());
    }

    @Test
    public void whitelistedUrlLoadsPageWithTimeoutArmed() throws Exception {
        start("https://localhost/onboarding?lang=ga", "localhost");
        await(() -> web().getLastLoadedUrl() != null);
        // The configured query is kept, and sdkVersion, platform and compatibilityVersion are
        // appended to it.
        assertEquals("https://localhost/onboarding?lang=ga&sdkVersion=1.3.1&platform=ANDROID&compatibilityVersion=1",
                web().getLastLoadedUrl());
        assertEquals("ga", activity.language);
        // The first request the server logged was answered 200; it is also the failure message, so
        // a mismatch shows the request.
        assertTrue(server.requests.get(0), server.requests.get(0).endsWith(" -> 200"));
        // The load timeout stays posted on webLoadedHandler, and the WebView stays invisible until
        // the page reports ready.
        assertTrue(activity.webLoadedHandler.hasCallbacks(activity.webLoadedTimeout));
        assertEquals(View.INVISIBLE, activity.onboardingWebView.getVisibility());
    }

    @Test
    public void refusedUrlFinishesWithEvent25() throws Exception {
        // The allowed entry is another path on the same host, so the URL is refused:
        // RESULT_CANCELED, event 25 and no load.
        start("https://localhost/elsewhere?x=1", "https://localhost/onboarding?x=1");
        await(activity::isFinishing);
        assertFinished(Activity.RESULT_CANCELED, 25);
        assertEquals(null, web().getLastLoadedUrl());
    }

    @Test
    public void unknownHostFinishesWithErrorEvent() throws Exception {
        // A host that cannot be resolved fails before any request reaches the server, giving event
        // 1.
        start("https://no-such-host.invalid/onboarding?x=1", "no-such-host.invalid");
        await(activity::isFinishing);
        assertFinished(Activity.RESULT_CANCELED, 1);
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void pageThatNeverLoadsTimesOut() throws Exception {
        loaded(false);
        // Advancing the clock by the configured 5000 ms fires the timeout, which finishes with
        // event 1 and also sends event 1 to the host.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(5000L));
        assertFinished(Activity.RESULT_CANCELED, 1);
        assertTrue(events.contains(1));
    }

    @Test
    public void webLoadedShowsPage() throws Exception {
        loaded(true);
        assertTrue(activity.webLoaded);
        // webLoaded removed the pending timeout, so idling 6000 ms later, past the 5000 ms window,
        // does not finish the activity.
        assertFalse(activity.webLoadedHandler.hasCallbacks(activity.webLoadedTimeout));
        assertEquals(View.VISIBLE, activity.onboardingWebView.getVisibility());
        assertEquals(View.GONE, activity.loadingOverlay.getVisibility());
        // The activity answers the page with onWebLoaded() and tells the host with event 18.
        assertEquals("onWebLoaded()", web().getLastEvaluatedJavascript());
        assertTrue(events.contains(18));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(6000L));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void daonCallbackStatusGroups() throws Exception {
        // Each row holds a status, the expected result code and the expected event. Only 100
        // finishes with RESULT_OK and event 17; 101, 102, 400 and 999 all give event 16, and 401
        // and 601 have their own events. Each row calls loaded again because the status finishes
        // the activity it runs on.
        int[][] finishing = {{100, Activity.RESULT_OK, 17}, {101, 0, 16}, {102, 0, 16}, {400, 0, 16}, {999, 0, 16},
                {401, 0, 15}, {601, 0, 22}};
        for (int[] row : finishing) {
            loaded(true).daonCallback(row[0]);
            assertFinished(row[1], row[2]);
        }
        // These statuses only send an event to the host, so one loaded activity serves all four;
        // events is cleared each round so the check concerns that status alone.
        int[][] dispatching = {{200, 21}, {201, 20}, {600, 23}, {602, 24}};
        loaded(true);
        for (int[] row : dispatching) {
            events.clear();
            bridge().daonCallback(row[0]);
            // The host callback runs from a posted message, hence the idle.
            shadowOf(getMainLooper()).idle();
            assertFalse(activity.isFinishing());
            assertTrue(events.contains(row[1]));
        }
    }

    @Test
    public void backKeyLanguageAndNfcPageCalls() throws Exception {
        loaded(false);
        // Before the page is ready, back finishes at once with no result intent.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(null, shadowOf(activity).getResultIntent());

        DaonWebBridge bridge = loaded(true);
        // Once the page is ready, back goes to the page as onMobileBackPressed() and the activity
        // stays open.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals("onMobileBackPressed()", web().getLastEvaluatedJavascript());
        bridge.languageTag("ga");
        // The language tag replaces the activity's localized strings with the NFC message set for
        // that language.
        assertEquals(NfcMessages.getMessages("ga"), activity.localizedStrings);
        bridge.dismissNFCDialog();
        bridge.nfcScanTimeout();
        shadowOf(getMainLooper()).idle();
        // After both NFC dialog calls and an idle, the host has received event 11.
        assertTrue(events.contains(11));

        // NFC is declared as a system feature before availability is checked and the adapter is
        // enabled.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        bridge.checkNFCAvailability();
        shadowOf(NfcAdapter.getDefaultAdapter(activity)).setEnabled(true);
        bridge.enableNFCSetting();
        // enableNFCSetting opens the system NFC settings screen for a result.
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("android.settings.NFC_SETTINGS", settings.intent.getAction());
        // With the adapter enabled, even a cancelled return from settings ends with the page
        // receiving onNfcEnabled().
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals("onNfcEnabled()", web().getLastEvaluatedJavascript());

        bridge.pageIntroBackPress();
        // The page's intro back press finishes with RESULT_CANCELED and event 16, the same event
        // as several statuses above.
        assertFinished(Activity.RESULT_CANCELED, 16);
    }

    @Test
    public void pauseResumeTrimMemoryAndDestroy() throws Exception {
        loaded(true);
        controller.pause();
        assertTrue(activity.paused);
        controller.resume();
        assertFalse(activity.paused);
        // A scan in progress is simulated with nfcScanState 1, and onTrimMemory(20) then marks it
        // interrupted.
        activity.nfcScanState = 1;
        activity.onTrimMemory(20);
        assertTrue(activity.nfcInterrupted);
        // The file is created in the app's files directory so that destroy can be seen to remove
        // it.
        File face = new File(activity.getFilesDir(), "daon.nfc.data.face.image");
        assertTrue(face.createNewFile());
        CookieManager.getInstance().setCookie(PAGE, "session=1");
        // Full teardown destroys the WebView, clears all cookies and deletes the file.
        controller.pause().stop().destroy();
        assertTrue(web().wasDestroyCalled());
        assertFalse(CookieManager.getInstance().hasCookies());
        assertFalse(face.exists());
    }

    /**
     * A minimal request for the page's camera ask: grant records the resources and deny does
     * nothing, so granted stays null after a denial.
     */
    private static final class CameraRequest extends PermissionRequest {
        String[] granted;

        @Override
        public android.net.Uri getOrigin() {
            return android.net.Uri.parse(PAGE);
        }

        @Override
        public String[] getResources() {
            // Asks only for video capture, which the activity turns into a CAMERA permission
            // check.
            return new String[]{RESOURCE_VIDEO_CAPTURE};
        }

        @Override
        public void grant(String[] resources) {
            granted = resources;
        }

        @Override
        public void deny() {
        }
    }

    @Test
    public void pageCameraRequestGranted() throws Exception {
        loaded(true);
        // With CAMERA already held by the app, the request is granted without asking.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CameraRequest request = new CameraRequest();
        web().getWebChromeClient().onPermissionRequest(request);
        shadowOf(getMainLooper()).idle();
        assertEquals(PermissionRequest.RESOURCE_VIDEO_CAPTURE, request.granted[0]);
    }

    @Test
    public void pageCameraRequestDenied() throws Exception {
        loaded(true);
        CameraRequest request = new CameraRequest();
        web().getWebChromeClient().onPermissionRequest(request);
        // Without the app permission the activity asks the system for CAMERA; the answer is given
        // through onRequestPermissionsResult with the recorded request code.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(null, request.granted);
        // On denial the page is told through onCameraPermissionNotGranted(), and the activity
        // finishes with event 19.
        assertEquals("onCameraPermissionNotGranted()", web().getLastEvaluatedJavascript());
        assertFinished(Activity.RESULT_CANCELED, 19);
    }
}
