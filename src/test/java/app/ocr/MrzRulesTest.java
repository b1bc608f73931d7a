/*
 * Checks MrzParser's rules directly, without OCR. parseBacKey builds the NFC BAC key (document
 * number, birth date, expiry date) from two- or three-line MRZ text and gives null unless all
 * three check digits match. normalizeGermanMrz repairs letters O read into a German document
 * number. The line patterns pick MRZ lines out of noisy text. MrzTimeoutTask clears the gathered
 * lines. The key helper turns a key into three space-separated fields, or null.
 */
package app.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.bac.BacKeySpec;
import app.license.MrzParser;

import java.util.Timer;

import mrz.MrzTimeoutTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The MRZ rules the OCR result and the NFC BAC key rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // shares the OCR test's sandbox
public class MrzRulesTest {
    static final String SPECIMEN = "P<UTOERIKSSON<<ANNA<MARIA<<<<<<<<<<<<<<<<<<<\n"
            + "L898902C36UTO7408122F1204159ZE184226B<<<<<10";

    private static String key(String mrz) {
        BacKeySpec key = MrzParser.parseBacKey(mrz);
        return key == null ? null : key.documentNumber + " " + key.dateOfBirth + " " + key.dateOfExpiry;
    }

    @Test
    public void bacKeyNeedsAllThreeCheckDigits() {
        assertEquals("L898902C3 740812 120415", key(SPECIMEN));
        // Each check digit in turn made wrong: document number, birth date, expiry date.
        assertNull(key(SPECIMEN.replace("C36UTO", "C35UTO")));
        assertNull(key(SPECIMEN.replace("7408122F", "7408123F")));
        assertNull(key(SPECIMEN.replace("1204159ZE", "1204158ZE")));
        // A card's three lines are read at the TD1 offsets.
        assertEquals("T22000129 740812 290415", key(String.join("\n", DocumentOcrTest.ID_CARD)));
        // A trailing newline does not change the key.
        assertEquals("T22000129 740812 290415", key(String.join("\n", DocumentOcrTest.ID_CARD) + "\n"));
        // The card's expiry check digit changed from 7 to 6 gives null again.
        assertNull(key(String.join("\n", DocumentOcrTest.ID_CARD).replace("2904157", "2904156")));
    }

    @Test
    public void germanDocumentNumberTakesZeroForLetterO() {
        String read = "P<D<<MUSTERMANN<<ERIKA<<<<<<<<<<<<<<<<<<<<<<\nC01XOOT478D<<6408125F2702283<<<<<<<<<<<<<<<4";
        // As read, the letters O in the document number fail its check digit, so no key is built.
        assertNull(key(read));
        // After normalizing, both O's become zeros and the same text parses.
        assertEquals("C01X00T47 640812 270228", key(MrzParser.normalizeGermanMrz(read)));
        // Other nationalities come back exactly as given.
        assertEquals(SPECIMEN, MrzParser.normalizeGermanMrz(SPECIMEN));
    }

    @Test
    public void linePatternsAndPadding() {
        String line2 = SPECIMEN.split("\n")[1];
        // Leading noise is skipped and only the matched line is returned.
        assertEquals(line2, MrzParser.findMatch(MrzParser.td3Line2Pattern, "xx" + line2));
        // A digit read into the nationality is no second line.
        assertNull(MrzParser.findMatch(MrzParser.td3Line2Pattern, line2.replace("UTO", "UT0")));
        assertEquals("P<UTOERIKSSON<<ANNA<MARIA" + "<".repeat(19),
                MrzParser.findMatch(MrzParser.passportLine1Pattern, MrzParser.padRight("P<UTOERIKSSON<<ANNA<MARIA", 44)));
        assertEquals(DocumentOcrTest.ID_CARD[1], MrzParser.findMatch(MrzParser.td1Line2Pattern, DocumentOcrTest.ID_CARD[1]));
        // Text already longer than the width comes back unchanged, not cut.
        assertEquals("ABC", MrzParser.padRight("ABC", 2));
    }

    @Test
    public void timeoutDropsGatheredLinesAndEndsTimer() {
        MrzParser mrz = new MrzParser();
        mrz.mrzLine1 = DocumentOcrTest.PASSPORT[0];
        mrz.mrzLine2 = "x";
        mrz.timer = new Timer();
        // Calling run directly makes its effect checkable at once. The Timer given is cancelled
        // and the field cleared, so no timer thread is left behind.
        new MrzTimeoutTask(mrz).run();
        assertNull(mrz.mrzLine1);
        assertNull(mrz.mrzLine2);
        assertNull(mrz.timer);
    }
}
