/*
 * Drives DaonStartActivity through the NFC passport-scan flow under Robolectric, acting as the web
 * page by calling DaonWebBridge methods directly. Each test goes through start, which sets the NFC
 * system features, launches the activity with options and registers an event listener. It then
 * checks the last JavaScript evaluated in the onboarding WebView and the code of the last
 * DaonEvent. The helpers build on one another: start, then scan to meet the NFC, battery and MRZ
 * preconditions, then in some tests a mocked ISO-DEP tag intent. Main-looper work runs only when
 * the test idles it, so most steps end with idle().
 */
package nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.model.DaonEvent;
import app.nfc.text.NfcMessages;
import app.nfc.text.NfcScanState;
import app.solrovik.DaonWebBridge;
import com.qualevik.trustsdk.DaonTrustSDK;
import com.qualevik.trustsdk.activities.DaonStartActivity;
import com.qualevik.trustsdk.model.DaonOptions;
import ie.dsp.mygovid.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** NFC availability, scan start, the read refused by the licence check, cancel. */
@RunWith(RobolectricTestRunner.class)
public class NfcScanTest {
    /**
     * Two-line passport MRZ; the dispatch test expects the document number, birth date and expiry
     * date to come from its second line.
     */
    static final String MRZ = "P<UTOERIKSSON<<ANNA<MARIA<<<<<<<<<<<<<<<<<<<\n"
            + "L898902C36UTO7408122F1204159ZE184226B<<<<<10";

    /**
     * Filled by the listener handed to DaonTrustSDK; lastEvent reads its final entry.
     */
    final List<DaonEvent> events = new ArrayList<>();
    ActivityController<DaonStartActivity> controller;
    DaonStartActivity activity;
    DaonWebBridge bridge;

    void start() {
        start(true);
    }

    /**
     * nfcHardware sets both NFC feature flags, which decides between the supported and
     * not-supported answers.
     */
    void start(boolean nfcHardware) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_NFC, nfcHardware);
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_NFC_ANY, nfcHardware);
        DaonOptions options = new DaonOptions();
        options.setServerUrl("https://localhost/onboarding");
        options.setWhitelistCheckEnabled(false);
        // 600000 ms is ten minutes, long enough that initialization does not time out during a
        // test.
        options.setInitializationTimeout(600000L);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DaonStartActivity.class)
                .putExtra("options", options);
        controller = Robolectric.buildActivity(DaonStartActivity.class, intent).setup();
        activity = controller.get();
        // Only the listener matters; the SDK object is not kept.
        new DaonTrustSDK(activity, events::add);
        // This is the activity's own JavaScript helper, so calling it acts as the page would.
        bridge = activity.onboardingJavaScriptHelperImpl;
        // Runs tasks posted during setup before any test step.
        idle();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    String lastScript() {
        return shadowOf(activity.onboardingWebView).getLastEvaluatedJavascript();
    }

    int lastEvent() {
        // Throws IndexOutOfBoundsException if no event has arrived yet.
        return events.get(events.size() - 1).getCode();
    }

    NfcAdapter adapter() {
        return NfcAdapter.getDefaultAdapter(activity);
    }

    /** NFC checked and on, MRZ read: the page starts the scan. */
    void startScan() {
        start();
        scan();
    }

    /** The page checks NFC, finds it on with the battery above 5 %, and starts the scan. */
    void scan() {
        // Availability is checked before the adapter is enabled; the enabled state is set only
        // just before nfcScan reads it.
        bridge.checkNFCAvailability();
        shadowOf(adapter()).setEnabled(true);
        BatteryManager battery = (BatteryManager) activity.getSystemService(BatteryManager.class);
        // A capacity of 50 % meets the battery condition.
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 50);
        // The MRZ must be set before nfcScan, which derives the nfcParams from it.
        activity.mrzData = MRZ;
        bridge.nfcScan();
        idle();
    }

    @Test
    public void checkAvailabilitySupported() {
        start();
        bridge.checkNFCAvailability();
        idle();
        assertEquals("onNFCSupported()", lastScript());
        assertTrue(events.isEmpty());
    }

    @Test
    public void checkAvailabilityNotSupported() {
        start(false);
        bridge.checkNFCAvailability();
        idle();
        assertEquals("onNFCNotSupported()", lastScript());
        // 6 is the event code expected when NFC hardware is missing.
        assertEquals(6, lastEvent());
    }

    @Test
    public void scanWithNfcOff() {
        start();
        bridge.checkNFCAvailability();
        shadowOf(adapter()).setEnabled(false);
        activity.mrzData = MRZ;
        bridge.nfcScan();
        idle();
        // With hardware present but the adapter off, the page gets the reason "disabled" and event
        // 7, and no dialog is created.
        assertEquals("onNFCNotEnabled(\"disabled\")", lastScript());
        assertEquals(7, lastEvent());
        assertNull(activity.nfcCustomDialog);
    }

    @Test
    public void scanStartsDispatchAndShowsDialog() {
        start();
        // Set before scanning so the dialog is built with German texts.
        bridge.languageTag("de");
        scan();
        // Foreground dispatch is enabled for this activity once the scan starts.
        assertSame(activity, shadowOf(adapter()).getEnabledActivity());
        assertEquals(13, lastEvent());
        // L898902C3 is characters 0 to 8 of the second MRZ line, 740812 is characters 13 to 18 and
        // 120415 is characters 21 to 26.
        assertEquals("L898902C3", activity.nfcParams.get("documentNumber"));
        assertEquals("740812", activity.nfcParams.get("dateOfBirth"));
        assertEquals("120415", activity.nfcParams.get("dateOfExpiry"));
        assertTrue(activity.nfcCustomDialog.isShowing());
        TextView title = activity.nfcCustomDialog.findViewById(R.id.tv_nfc_title);
        assertEquals(NfcMessages.getMessages("de").get(NfcScanState.NFC_READY_TO_SCAN), title.getText().toString());
        assertEquals(NfcMessages.getMessages("de").get(NfcScanState.NFC_CANCEL_DIALOG),
                activity.nfcCustomDialog.cancelButton.getText().toString());
    }

    static Tag isoDepTag() {
        List<ClassParameter<?>> args = new ArrayList<>();
        args.add(ClassParameter.from(byte[].class, new byte[] {1, 2, 3, 4}));
        args.add(ClassParameter.from(int[].class, new int[] {TagTechnology.ISO_DEP}));
        args.add(ClassParameter.from(Bundle[].class, new Bundle[] {new Bundle()}));
        // Above SDK 33 createMockTag takes an extra long parameter; the argument list must match
        // the running level or reflection finds no method.
        if (Build.VERSION.SDK_INT > 33) {
            args.add(ClassParameter.from(long.class, 0L));
        }
        return ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag", args.toArray(new ClassParameter[0]));
    }

    @Test
    public void tagReadRefusedWithoutLicence() {
        startScan();
        controller.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, isoDepTag()));
        // Idles until the activity's scan state reaches 2, at most 50 times, so a state that never
        // arrives fails the assertions instead of hanging.
        for (int i = 0; i < 50 && activity.nfcScanState != 2; i++) {
            idle();
        }
        // Failure state at once, dispatch off; the page hears of it 2 s later.
        assertEquals(2, activity.nfcCustomDialog.scanState);
        assertEquals(View.VISIBLE, activity.nfcCustomDialog.statusImage.getVisibility());
        assertEquals(View.INVISIBLE, activity.nfcCustomDialog.cancelButton.getVisibility());
        assertEquals(NfcMessages.getMessages("en").get(NfcScanState.NFC_SCAN_FAILED),
                activity.nfcCustomDialog.statusText.getText().toString());
        assertSame(activity, shadowOf(adapter()).getDisabledActivity());
        // The page has not been told yet because the looper clock has not moved.
        assertNotEquals("onNfcReadingFailed(\"License error\")", lastScript());
        // idleFor advances the looper clock by 2 s, which runs the delayed report.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("onNfcReadingFailed(\"License error\")", lastScript());
        // 9 is the event expected once the failure is reported.
        assertEquals(9, lastEvent());
        assertFalse(activity.nfcCustomDialog.isShowing());
    }

    @Test
    public void readFailingWhilePausedReportsInterruption() {
        startScan();
        controller.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, isoDepTag()));
        // Pausing before the looper runs makes the failure be reported as an interruption.
        controller.pause();
        for (int i = 0; i < 50 && activity.nfcScanState != 2; i++) {
            idle();
        }
        String interrupted = activity.getString(R.string.nfc_reading_interrupted_error);
        // No clock advance is needed here, unlike the 2 s wait in the licence case.
        assertEquals("onNfcReadingFailed(\"" + interrupted + "\")", lastScript());
        assertFalse(activity.nfcCustomDialog.isShowing());
    }

    @Test
    public void cancelButtonEndsScan() {
        startScan();
        activity.nfcCustomDialog.cancelButton.performClick();
        idle();
        // Cancel gives event 10, tells the page, dismisses the dialog and turns dispatch off.
        assertEquals(10, lastEvent());
        assertEquals("onNfcScanCanceled()", lastScript());
        assertFalse(activity.nfcCustomDialog.isShowing());
        assertSame(activity, shadowOf(adapter()).getDisabledActivity());
    }

    @Test
    public void scanTimeoutFromPage() {
        startScan();
        // When the page ends the scan on its own timeout, the result is event 11 and a closed
        // dialog.
        bridge.nfcScanTimeout();
        idle();
        assertEquals(11, lastEvent());
        assertFalse(activity.nfcCustomDialog.isShowing());
    }
}
