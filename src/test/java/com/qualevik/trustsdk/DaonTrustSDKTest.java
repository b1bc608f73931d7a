/*
 * Drives the SDK object that MainActivity builds under Robolectric and checks what its host
 * receives, read back from the host's log lines under the SdkCallbacks tag. launchApp resets the
 * broadcast dispatcher singleton, launches MainActivity and clears the log. Each test then calls
 * trustSdk.start with options built by options() and replays results for the activities it starts
 * through the ShadowActivity. A non-empty server URL goes straight to DaonStartActivity, while an
 * empty one asks for the camera, opens QRCaptureActivity and forwards a scanned link. The last two
 * tests call DaonEventHelper.dispatch directly to check delivery on the main looper and the case
 * with no receiver.
 */
package com.qualevik.trustsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import app.broadcast.BroadcastDispatcher;
import app.events.DaonEventHelper;
import app.model.DaonEvent;

import com.qualevik.dsppoc.MainActivity;
import com.qualevik.trustsdk.activities.DaonStartActivity;
import com.qualevik.trustsdk.activities.QRCaptureActivity;
import com.qualevik.trustsdk.model.DaonOptions;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/** The SDK as MainActivity creates it; the host (SdkCallbacks) is observed through its log lines. */
@RunWith(RobolectricTestRunner.class)
public class DaonTrustSDKTest {
    /**
     * The launched MainActivity; its trustSdk field is the SDK under test, and it receives the
     * results the shadow replays.
     */
    private MainActivity activity;

    @Before
    public void launchApp() {
        // The dispatcher is a process singleton; each test starts with a fresh one.
        BroadcastDispatcher.sInstance = null;
        // A launcher intent gives MainActivity its normal start path; setup() runs create, start,
        // resume and visible before get().
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        assertNotNull("a clean device gets the SDK", activity.trustSdk);
        // Drops log lines written during launch, so hostEvents sees only what the test itself
        // triggers.
        ShadowLog.clear();
    }

    /** The system's answer to the pending permission request, as the permission screen returns it. */
    private void answerCameraRequest(int result) {
        ShadowActivity shadow = shadowOf(activity);
        // Robolectric records the permission request as an intent started for a result; taking it
        // here also removes it from the queue, which is why a later null check can hold.
        Intent request = shadow.getNextStartedActivityForResult().intent;
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.getAction());
        if (result == PackageManager.PERMISSION_GRANTED) {
            // The grant is applied before the result arrives, so any permission check made while
            // the result is handled sees CAMERA granted; a denial leaves it ungranted.
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        // The result code is OK in both cases; the grant or denial travels in the per-permission
        // results array, here one entry for CAMERA.
        shadow.receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] {Manifest.permission.CAMERA})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {result}));
    }

    /** Events the host (SdkCallbacks) received, after the main looper delivered them. */
    public static List<String> hostEvents() {
        // Host callbacks arrive through posted messages, so pending main-looper work must run
        // first or a just-dispatched event would be missing.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> events = new ArrayList<>();
        // The whole SdkCallbacks log is re-read on each call, so the list is cumulative since the
        // last ShadowLog.clear().
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SdkCallbacks")) {
            events.add(item.msg);
        }
        return events;
    }

    private static DaonOptions options(String serverUrl) {
        DaonOptions options = new DaonOptions();
        // The fixed prompt set here is the text the scanner intent must carry as PROMPT_MESSAGE.
        options.setServerUrl(serverUrl);
        options.setQrInstructionLabel("Scan the code");
        return options;
    }

    @Test
    public void startWithUrlLaunchesOnboardingAndResultReachesHost() {
        activity.trustSdk.start(options("https://localhost/onboarding"));
        ShadowActivity shadow = shadowOf(activity);
        Intent started = shadow.getNextStartedActivityForResult().intent;
        assertEquals(DaonStartActivity.class.getName(), started.getComponent().getClassName());
        // The options travel as a Parcelable extra named options, and the URL must come through
        // unchanged.
        DaonOptions sent = started.getParcelableExtra("options");
        assertEquals("https://localhost/onboarding", sent.getServerUrl());

        // The host log shows code 17 as WEB_SESSION_COMPLETED; the event rides in the result under
        // ActivityResultEvent.
        Intent data = new Intent().putExtra("ActivityResultEvent", new DaonEvent(17, "Onboarding application approved."));
        shadow.receiveResult(started, Activity.RESULT_OK, data);
        assertEquals(List.of("onEvent: DaonEvent(WEB_SESSION_COMPLETED, Onboarding application approved.)"), hostEvents());

        // Back before the page loaded: no data, so no event.
        activity.trustSdk.start(options("https://localhost/onboarding"));
        // A cancelled result with null data; the count staying at 1 shows that nothing new was
        // forwarded.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, hostEvents().size());
    }

    @Test
    public void emptyUrlAsksCameraThenScansQr() {
        activity.trustSdk.start(options(""));
        ShadowActivity shadow = shadowOf(activity);
        // With an empty URL the SDK asks for CAMERA before launching any scanner.
        assertEquals(Manifest.permission.CAMERA, shadow.getLastRequestedPermission().requestedPermissions[0]);
        answerCameraRequest(PackageManager.PERMISSION_DENIED);
        assertEquals(List.of("onEvent: DaonEvent(CAMERA_PERMISSION_DENIED, Camera permission was denied.)"), hostEvents());
        // After the denial no activity was started.
        assertTrue(shadow.getNextStartedActivityForResult() == null);

        // Granted: the QR scanner opens, QR only, no beep, with the prompt.
        activity.trustSdk.start(options(""));
        answerCameraRequest(PackageManager.PERMISSION_GRANTED);
        Intent scan = shadow.getNextStartedActivityForResult().intent;
        assertEquals(QRCaptureActivity.class.getName(), scan.getComponent().getClassName());
        // The scanner is limited to QR codes, runs silent and shows the prompt from the options.
        assertEquals("QR_CODE", scan.getStringExtra("SCAN_FORMATS"));
        assertFalse(scan.getBooleanExtra("BEEP_ENABLED", true));
        assertEquals("Scan the code", scan.getStringExtra("PROMPT_MESSAGE"));

        // A scanned link starts the web flow with it.
        shadow.receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "https://localhost/qr"));
        Intent web = shadow.getNextStartedActivityForResult().intent;
        assertEquals(DaonStartActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://localhost/qr", ((DaonOptions) web.getParcelableExtra("options")).getServerUrl());
        // Index 1, because the log still holds the denial event from the first half of this test.
        assertEquals("onEvent: DaonEvent(QR_SCAN_SUCCESS, QR code scanned.)", hostEvents().get(1));
    }

    @Test
    public void invalidCodeAndCancelGiveTheirEvents() {
        // With CAMERA granted up front, start goes to the scanner without a permission round trip.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowActivity shadow = shadowOf(activity);
        activity.trustSdk.start(options(""));
        Intent scan = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "not a link"));
        activity.trustSdk.start(options(""));
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("onEvent: DaonEvent(QR_CODE_INVALID, The QR code is not a valid link.)",
                "onEvent: DaonEvent(QR_SCAN_INTERRUPTED, QR code scan was cancelled.)"), hostEvents());
        // Neither the invalid text nor the cancel led on to the web flow.
        assertTrue(shadow.getNextStartedActivityForResult() == null);
    }

    @Test
    public void dispatchReachesHostOnMainLooper() {
        DaonEventHelper helper = new DaonEventHelper(activity);
        // The helper uses the process-wide dispatcher created during launch.
        assertTrue(helper.broadcastDispatcher == BroadcastDispatcher.sInstance);
        helper.dispatch(new DaonEvent(13, "MRZ scan finished."));
        // Delivery is asynchronous: nothing before the main looper runs.
        assertTrue(ShadowLog.getLogsForTag("SdkCallbacks").isEmpty());
        assertEquals(List.of("onEvent: DaonEvent(MRZ_SCAN_FINISHED, MRZ scan finished.)"), hostEvents());
    }

    @Test
    public void noReceiverQueuesNothing() {
        // Clearing the singleton after launch leaves the helper's new dispatcher without a
        // registered receiver.
        BroadcastDispatcher.sInstance = null;
        DaonEventHelper helper = new DaonEventHelper(activity);
        helper.dispatch(new DaonEvent(8, "NFC scan finished successfully."));
        // With no receiver, the broadcast is neither queued nor delivered later.
        assertTrue(helper.broadcastDispatcher.pendingBroadcasts.isEmpty());
        assertTrue(hostEvents().isEmpty());
    }
}
