package nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Looper;
import androidx.fragment.app.FragmentActivity;
import app.passport.PassportReader;
import chip.PassportChip;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import reader.AbstractReader;

/**
 * The passport read behind the licence check: PassportReader.execute against the stand-in chip,
 * reached through a real Tag whose IsoDep forwards every APDU to the chip.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChipReadTest.ShadowChipIsoDep.class)
public class ChipReadTest {

    /** IsoDep whose transceive is answered by the stand-in chip; a chip gone from the field is a lost tag. */
    @Implements(IsoDep.class)
    public static class ShadowChipIsoDep extends ShadowIsoDep {
        static volatile PassportChip chip;
        static volatile int apdus;

        @Implementation
        protected byte[] transceive(byte[] command) throws IOException {
            apdus++;
            try {
                return chip.transceive(command);
            } catch (IOException e) {
                throw new TagLostException(e.getMessage());
            }
        }
    }

    private static final List<String> FULL_READ = List.of("289:0", "286:100", "285:100", "257:100", "258:100",
            "267:100", "268:100", "270:100", "271:100");
    private static PassportChip sharedChip;
    private final List<String> progress = new ArrayList<>();
    private final List<String> failures = new ArrayList<>();
    private final JsonResultBuilder result = new JsonResultBuilder();
    private final ConfigStore config = new ConfigStore();
    private AbstractReader reader;

    @Before
    public void setUp() throws Exception {
        if (sharedChip == null) sharedChip = new PassportChip();
        ShadowChipIsoDep.chip = sharedChip;
        ShadowChipIsoDep.apdus = 0;
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Tag tag = ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag",
                ClassParameter.from(byte[].class, new byte[] {1, 2, 3, 4}),
                ClassParameter.from(int[].class, new int[] {TagTechnology.ISO_DEP}),
                ClassParameter.from(Bundle[].class, new Bundle[] {new Bundle()}),
                ClassParameter.from(long.class, 0L));
        reader = new PassportReader(activity, IsoDep.get(tag));
        reader.listener = new NfcReadListener() {
            @Override public void onNfcReadFailed(String msg) { failures.add(msg); }
            @Override public void updateNfcProgress(NfcProgressInfo info) { progress.add(info.dataGroup + ":" + info.progress); }
            @Override public void onNfcDataRead(DocumentData data, boolean incomplete) { failures.add("data " + incomplete); }
        };
        config.values.put("documentNumber", PassportChip.DOCUMENT_NUMBER);
        config.values.put("dateOfBirth", PassportChip.DATE_OF_BIRTH);
        config.values.put("dateOfExpiry", PassportChip.DATE_OF_EXPIRY);
        config.putBoolean("daon.sdk.param.photo", true);
        config.values.put(PassportChip.ISSUING_STATE, sharedChip.cscaBase64());
    }

    /** Runs reader.execute (or, with the licence check, reader.read) to its end; returns what it threw. */
    private Throwable run(boolean licenceCheck) {
        Throwable thrown = null;
        try {
            BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) ->
                    licenceCheck ? reader.read(result, config, c) : reader.execute(result, config, c));
        } catch (Throwable e) {
            thrown = e;
        }
        // Progress is posted to the main thread, per-APDU percentages from background coroutines.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (thrown != null || progress.containsAll(FULL_READ)) break;
            try { Thread.sleep(20); } catch (InterruptedException ignored) { }
        }
        return thrown;
    }

    @Test
    public void readsThePassportWithTheRightBacKey() throws Exception {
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
        String dg1Hash = Base64.getEncoder().encodeToString(
                MessageDigest.getInstance("SHA-256").digest(sharedChip.file(0x0101)));
        assertEquals(dg1Hash, passport.getJSONObject("hash").getString("dg1"));
        JSONObject security = passport.getJSONObject("security");
        assertEquals("BAC", security.getString("info"));
        assertTrue(security.getBoolean("aa.verified"));
        assertFalse(security.getBoolean("expired"));
        assertTrue(passport.getJSONObject("certificate").getBoolean("verified"));
        assertEquals("no hash, signer or AA issue", "[]", result.getEntries().toString());
        assertTrue(String.valueOf(progress), progress.containsAll(FULL_READ));
    }

    @Test
    public void wrongBacKeyFailsBeforeAnyData() {
        config.values.put("documentNumber", "PA7654321");

        Throwable thrown = run(false);

        assertNotNull(thrown);
        assertTrue(String.valueOf(thrown.getMessage()), String.valueOf(thrown.getMessage()).contains("BAC"));
        // No DG1 data: the reader reports this as a failure, not as incomplete data.
        assertFalse(result.values.containsKey("data.mrz"));
        assertFalse(progress.toString().contains("286:"));
    }

    @Test
    public void chipLeavingAfterDg1GivesAPartialRead() throws Exception {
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
    }

    @Test
    public void withoutLicenceTheChipIsNotTouched() {
        config.values.put("daon.sdk.param.license", "license.txt");

        assertNull(run(true));

        assertEquals("[License error]", failures.toString());
        assertEquals(0, ShadowChipIsoDep.apdus);
        assertTrue(result.values.isEmpty());
    }
}
