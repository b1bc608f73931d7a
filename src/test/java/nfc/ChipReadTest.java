/*
 * Runs a complete passport chip read under Robolectric. setUp uses NfcScanTest to bring the
 * activity to a started NFC scan. It then wires a PassportReader to a tag whose IsoDep is
 * shadowed, so each APDU goes to a PassportChip, and copies the scan's parameters into the
 * reader's config. run() drives reader.execute, or reader.read when the licence check is wanted,
 * under runBlocking and idles the main looper until progress is complete. Tests inspect the
 * JsonResultBuilder and the listener's progress and failure lists, then hand the outcome to
 * onNfcDataRead or onNfcReadFailed and read the page's script and event. One chip is shared across
 * tests unless a test installs its own.
 */
package nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;
import android.os.BatteryManager;
import android.os.Looper;
import app.passport.PassportReader;
import chip.PassportChip;
import com.qualevik.trustsdk.activities.DaonStartActivity;
import ie.dsp.mygovid.R;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import net.sf.scuba.tlv.TLVUtil;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.SignedData;
import org.jmrtd.lds.icao.DG1File;
import org.jmrtd.lds.icao.MRZInfo;
import org.robolectric.shadows.ShadowIsoDep;
import org.robolectric.util.ReflectionHelpers;
import reader.AbstractReader;

/**
 * The chip read behind the licence check: a scan started by the page, then PassportReader.execute against
 * the stand-in chip through a real Tag whose IsoDep forwards every APDU to the chip; the outcome is
 * handed to the activity as AbstractReader.read hands it once the licence is valid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChipReadTest.ShadowChipIsoDep.class)
public class ChipReadTest {

    /** IsoDep whose transceive is answered by the stand-in chip; a chip gone from the field is a lost tag. */
    @Implements(IsoDep.class)
    public static class ShadowChipIsoDep extends ShadowIsoDep {
        /**
         * Static because Robolectric creates the shadow itself; it must be set before a read
         * starts.
         */
        static volatile PassportChip chip;
        /**
         * Counts the commands sent, so a test can show that a read never reached the chip.
         */
        static volatile int apdus;

        @Implementation
        protected byte[] transceive(byte[] command) throws IOException {
            // Counted before forwarding, so a failed exchange still counts.
            apdus++;
            try {
                return chip.transceive(command);
            } catch (IOException e) {
                // The chip's IOException is rethrown as TagLostException, the type IsoDep throws
                // when a tag leaves the field, keeping only the message.
                throw new TagLostException(e.getMessage());
            }
        }
    }

    /**
     * Progress entries in dataGroup:progress form that a complete read reports; run() keeps idling
     * until all have arrived.
     */
    private static final List<String> FULL_READ = List.of("289:0", "286:100", "285:100", "257:100", "258:100",
            "267:100", "268:100", "270:100", "271:100");
    /**
     * Built once and kept across tests in this class; tests that alter a chip build their own.
     */
    private static PassportChip sharedChip;
    private final List<String> progress = new ArrayList<>();
    private final List<String> failures = new ArrayList<>();
    /**
     * Supplies the launched activity, its bridge and NFC adapter, and records the page's scripts
     * and events.
     */
    private final NfcScanTest page = new NfcScanTest();
    private final JsonResultBuilder result = new JsonResultBuilder();
    private final ConfigStore config = new ConfigStore();
    private DaonStartActivity activity;
    private AbstractReader reader;

    @Before
    public void setUp() throws Exception {
        if (sharedChip == null) sharedChip = new PassportChip();
        ShadowChipIsoDep.chip = sharedChip;
        // Reset so the APDU count covers only this test.
        ShadowChipIsoDep.apdus = 0;
        // The page has read the document's MRZ and starts the scan (NFC on): nfcParams holds the BAC key.
        page.start();
        activity = page.activity;
        page.bridge.checkNFCAvailability();
        shadowOf(page.adapter()).setEnabled(true);
        shadowOf(activity.getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 50);
        // The MRZ text comes from the chip's own file, so the scan's key matches this chip.
        activity.mrzData = new DG1File(new ByteArrayInputStream(sharedChip.file(0x0101))).getMRZInfo().toString().trim();
        page.bridge.nfcScan();
        page.idle();
        // As onNewIntent wires the reader for the discovered tag; the country's CSCA enables the signer check.
        reader = new PassportReader(activity, IsoDep.get(NfcScanTest.isoDepTag()));
        // Progress goes to the list and to the activity, so the page sees it as well; a data
        // callback is recorded as data in failures, where the licence test would see it.
        reader.listener = new NfcReadListener() {
            @Override public void onNfcReadFailed(String msg) { failures.add(msg); }
            @Override public void updateNfcProgress(NfcProgressInfo info) {
                progress.add(info.dataGroup + ":" + info.progress);
                activity.updateNfcProgress(info);
            }
            @Override public void onNfcDataRead(DocumentData data, boolean incomplete) { failures.add("data"); }
        };
        // A copy of the scan's parameters, so a test can change a value such as documentNumber
        // without touching the activity.
        config.values.putAll(activity.nfcParams.values);
        config.values.put(PassportChip.ISSUING_STATE, sharedChip.cscaBase64());
    }

    /** The page's last script once the activity's 2 s delivery delay has passed. */
    private String lastScript() {
        // Advancing exactly 2 s runs the delayed delivery; a shorter step would return the
        // previous script.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return page.lastScript();
    }

    /** Runs reader.execute (or, with the licence check, reader.read) to its end; returns what it threw. */
    private Throwable run(boolean licenceCheck) {
        Throwable thrown = null;
        try {
            // runBlocking keeps the suspending call on this thread until it returns or throws; c
            // is the continuation the suspend function takes.
            BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) ->
                    licenceCheck ? reader.read(result, config, c) : reader.execute(result, config, c));
        } catch (Throwable e) {
            // Caught rather than rethrown, so a test can assert on the failure and its message.
            thrown = e;
        }
        // Progress is posted to the main thread, per-APDU percentages from background coroutines.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The loop stops once something was thrown, or at once under the licence check where
            // no progress is expected; otherwise it polls up to 500 times at 20 ms, about 10 s,
            // for every FULL_READ entry.
            if (thrown != null || licenceCheck || progress.containsAll(FULL_READ)) break;
            try { Thread.sleep(20); } catch (InterruptedException ignored) { }
        }
        return thrown;
    }

    @Test
    public void readsThePassportWithTheRightBacKey() throws Exception {
        // No exception means the read ran to its end.
        assertNull(run(false));

        JSONObject passport = new JSONObject(result.toJson()).getJSONObject("passport");
        JSONObject data = passport.getJSONObject("data");
        assertEquals(PassportChip.DOCUMENT_NUMBER, data.getString("document.number"));
        assertEquals("DOE", data.getString("name.last"));
        assertEquals("JANE,MARY", data.getString("name.first"));
        assertEquals("FEMALE", data.getString("gender"));
        assertEquals("Ireland", data.getString("state"));
        assertEquals("1 MAIN STREET;DUBLIN", data.getString("address"));
        assertEquals("DFA PASSPORT OFFICE", data.getString("document.issuing.authority"));
        assertTrue(data.has("face.image") && data.has("face.image.cache"));
        // The dg1 hash in the result is the Base64 SHA-256 of the chip's raw file bytes.
        String dg1Hash = Base64.getEncoder().encodeToString(
                MessageDigest.getInstance("SHA-256").digest(sharedChip.file(0x0101)));
        assertEquals(dg1Hash, passport.getJSONObject("hash").getString("dg1"));
        JSONObject security = passport.getJSONObject("security");
        assertEquals("BAC", security.getString("info"));
        assertTrue(security.getBoolean("aa.verified"));
        assertFalse(security.getBoolean("expired"));
        assertTrue(passport.getJSONObject("certificate").getBoolean("verified"));
        // getEntries lists issues recorded during the read, so an empty list means no hash, signer
        // or AA problem was found.
        assertEquals("no hash, signer or AA issue", "[]", result.getEntries().toString());
        assertTrue(String.valueOf(progress), progress.containsAll(FULL_READ));

        // Given the complete data, the activity sends the page onNfcDataRead(...) with the
        // document number and the host event 8.
        activity.onNfcDataRead(result, false);
        String script = lastScript();
        assertTrue(script, script.startsWith("onNfcDataRead(") && script.contains(PassportChip.DOCUMENT_NUMBER));
        assertEquals(8, page.lastEvent());
    }

    @Test
    public void wrongBacKeyFailsBeforeAnyData() {
        // A different document number changes the derived access key, so access control fails
        // before any data group is read.
        config.values.put("documentNumber", "PA7654321");

        Throwable thrown = run(false);

        assertNotNull(thrown);
        assertTrue(String.valueOf(thrown.getMessage()), String.valueOf(thrown.getMessage()).contains("BAC"));
        // No DG1 data: the reader reports this as a failure, not as incomplete data.
        assertFalse(result.values.containsKey("data.mrz"));
        assertFalse(progress.toString().contains("286:"));

        activity.onNfcReadFailed(thrown.getMessage());
        // The page receives onNfcReadingFailed with the exception message, which starts with BAC
        // failed, and the host gets event 9.
        assertTrue(lastScript().startsWith("onNfcReadingFailed(\"BAC failed"));
        assertEquals(9, page.lastEvent());
    }

    @Test
    public void chipLeavingAfterDg1GivesAPartialRead() throws Exception {
        // A fresh chip because removeAfter alters it; the CSCA entry is reset to match this chip.
        ShadowChipIsoDep.chip = new PassportChip();
        ShadowChipIsoDep.chip.removeAfter(0x0101);
        config.values.put(PassportChip.ISSUING_STATE, ShadowChipIsoDep.chip.cscaBase64());

        Throwable thrown = run(false);

        assertNotNull(thrown);
        // DG1 was read: this is the reader's partial-read case (incomplete data, event 12).
        assertEquals("P<IRLDOE<<JANE<MARY", result.values.get("data.mrz").toString().substring(0, 19));
        assertTrue(result.values.containsKey("hash.dg1"));
        assertFalse(result.values.containsKey("data.face.image"));
        assertFalse(result.values.containsKey("security.aa.verified"));

        activity.onNfcDataRead(result, true);
        // With incomplete set to true, the page gets the localized incomplete-data message through
        // onNfcReadingFailed, and the host gets event 12.
        assertEquals("onNfcReadingFailed(\"" + activity.getString(R.string.nfc_scan_data_incomplete) + "\")", lastScript());
        assertEquals(12, page.lastEvent());
    }

    @Test
    public void expiryThatIsNoDateAndSodWithoutSignerCertificateStillRead() throws Exception {
        PassportChip chip = ShadowChipIsoDep.chip = new PassportChip();
        // The chip's file map is reached through reflection so altered files can be planted in
        // place.
        Map<Integer, byte[]> files = ReflectionHelpers.getField(chip, "files");
        MRZInfo mrz = new DG1File(new ByteArrayInputStream(chip.file(0x0101))).getMRZInfo();
        // Filler characters are not a date; the read must still finish and mark the document
        // expired.
        mrz.setDateOfExpiry("<<<<<<");
        files.put(0x0101, new DG1File(mrz).getEncoded());
        // The SOD as signed, without its certificates.
        SignedData sod = SignedData.getInstance(ContentInfo.getInstance(TLVUtil.unwrapDO(0x77, chip.file(0x011D))).getContent());
        files.put(0x011D, TLVUtil.wrapDO(0x77, new ContentInfo(CMSObjectIdentifiers.signedData, new SignedData(
                sod.getDigestAlgorithms(), sod.getEncapContentInfo(), null, sod.getCRLs(), sod.getSignerInfos())).getEncoded()));

        assertNull(run(false));

        assertEquals(true, result.values.get("security.expired"));
        // With no certificate in the SOD none is reported and certificate.verified is false, while
        // AA still passes.
        assertNull(result.values.get("certificate.certificate"));
        assertEquals(false, result.values.get("certificate.verified"));
        assertEquals(true, result.values.get("security.aa.verified"));
    }

    @Test
    public void withoutLicenceTheChipIsNotTouched() {
        // With this licence parameter, read reports License error through the listener.
        config.values.put("daon.sdk.param.license", "license.txt");

        assertNull(run(true));

        assertEquals("[License error]", failures.toString());
        // Zero APDUs and an empty result show that the licence check ran before any chip access.
        assertEquals(0, ShadowChipIsoDep.apdus);
        assertTrue(result.values.isEmpty());
    }
}
