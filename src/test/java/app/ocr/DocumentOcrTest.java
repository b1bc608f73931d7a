/*
 * Drives the OCR bridge under Robolectric. Each test draws MRZ lines, or plain text, into a PNG,
 * base64-encodes it and hands it to the page's JavaScript interface. It then waits for the first
 * script the activity evaluates back in the WebView. A successful scan stores the MRZ lines,
 * joined by newlines, in the activity's mrzData and raises no host event. A failed scan answers
 * the page with onOcrReadingFailed and sends the host one MRZ_SCAN_FAILED event. The setup follows
 * the real launch path, MainActivity and then the DaonStartActivity it starts, so the bridge is
 * the object the page itself would call.
 */
package app.ocr;

import static com.qualevik.trustsdk.DaonTrustSDKTest.hostEvents;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;

import app.broadcast.BroadcastDispatcher;
import app.solrovik.DaonWebBridge;

import com.qualevik.dsppoc.MainActivity;
import com.qualevik.trustsdk.activities.DaonStartActivity;
import com.qualevik.trustsdk.model.DaonOptions;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/** The page hands MobileFormHandler.onCheckDocumentOCR a base64 photo; the MRZ is read by tesseract. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DocumentOcrTest {
    static final String[] PASSPORT = {
            "P<NLDDE<BRUIJN<<WILLEKE<LISELOTTE<<<<<<<<<<<",
            "XN58273418NLD8503149F3201015<<<<<<<<<<<<<<<4"};
    /**
     * MrzRulesTest reads these same three lines for its card BAC key and pattern checks, so
     * editing them changes both tests.
     */
    static final String[] ID_CARD = {
            "I<NLDT220001293<<<<<<<<<<<<<<<",
            "7408122M2904157NLD<<<<<<<<<<<2",
            "VAN<DER<MEER<<JAN<PIETER<<<<<<"};

    private DaonStartActivity activity;
    private WebView webView;
    private DaonWebBridge page;

    @Before
    public void startOnboarding() {
        // Reset so that no dispatcher from an earlier test's activities is carried into this one.
        BroadcastDispatcher.sInstance = null;
        // Launched with the launcher intent, so MainActivity's normal start-up runs and its
        // trustSdk is set before start is called.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        DaonOptions options = new DaonOptions();
        options.setServerUrl("https://localhost/onboarding");
        // With the whitelist check off, start does not depend on a server answering for this local
        // URL.
        options.setWhitelistCheckEnabled(false);
        main.trustSdk.start(options);
        // The SDK starts the onboarding activity for a result. Building DaonStartActivity from
        // that same intent gives it the options and the WebView the page runs in.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        activity = Robolectric.buildActivity(DaonStartActivity.class, intent).setup().get();
        webView = activity.findViewById(ie.dsp.mygovid.R.id.wvOnboardingWebView);
        // The object the page reaches as MobileFormHandler.
        page = (DaonWebBridge) shadowOf(webView).getJavascriptInterface("MobileFormHandler");
        // Setup logs are dropped, so only the scan's output remains.
        ShadowLog.clear();
    }

    /** A white photo with the given lines in a monospace font (lines under 10 characters in a larger sans font). */
    static String photo(int width, int height, String... lines) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTypeface(Typeface.MONOSPACE);
        paint.setTextSize(34);
        // Text size 34 with a 52-pixel step from baseline 80 puts two lines at 80 and 132 and
        // three at 80, 132 and 184, which fit in the 260 and 300 pixel heights used below.
        float y = 80;
        for (String line : lines) {
            canvas.drawText(line, 40, y, paint);
            y += 52;
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // NO_WRAP gives one unbroken base64 string, as a JavaScript caller would pass it.
        return Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
    }

    /** Calls the bridge as the page does and returns the first script the page receives. */
    private String scan(String base64) throws InterruptedException {
        // The script seen before the call tells the answer apart from earlier scripts. Each test
        // scans once, so two identical answers in a row never have to be told apart.
        String before = shadowOf(webView).getLastEvaluatedJavascript();
        page.onCheckDocumentOCR(base64);
        // OCR finishes off the main thread. Each pass idles the main looper so posted results
        // reach the WebView, then polls again after 50 ms, for up to 30 s.
        long deadline = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            String now = shadowOf(webView).getLastEvaluatedJavascript();
            if (now != null && !now.equals(before)) {
                return now;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the page got no answer");
    }

    @Test
    public void passportPhotoGivesMrzAndSuccess() throws Exception {
        assertEquals("onOcrReadingSuccess()", scan(photo(1100, 260, PASSPORT)));
        // Both passport lines are stored in order, with one newline between them.
        assertEquals(PASSPORT[0] + "\n" + PASSPORT[1], activity.mrzData);
        assertTrue(hostEvents().isEmpty());
    }

    @Test
    public void mrzFoundLineByLineIsNotUndoneByTheBlockSearch() throws Exception {
        // Text before the MRZ on its first line: the line search finds the MRZ, the block search does not.
        assertEquals("onOcrReadingSuccess()", scan(photo(1100, 260, "ID " + PASSPORT[0], PASSPORT[1])));
        // The two lines the line search found stay stored; the block search that follows does not
        // clear them.
        assertEquals(PASSPORT[0] + "\n" + PASSPORT[1], activity.mrzData);
        assertTrue(hostEvents().isEmpty());
    }

    @Test
    public void idCardPhotoGivesThreeLineMrz() throws Exception {
        assertEquals("onOcrReadingSuccess()", scan(photo(800, 300, ID_CARD)));
        // The three card lines are kept in order from first to third.
        assertEquals(ID_CARD[0] + "\n" + ID_CARD[1] + "\n" + ID_CARD[2], activity.mrzData);
    }

    @Test
    public void photoWithoutMrzFailsWithEvent14() throws Exception {
        // Text with no MRZ line: the page gets the fixed failure message and mrzData stays null.
        assertEquals("onOcrReadingFailed(\"OCR could not be read\")",
                scan(photo(900, 260, "PASSPORT", "SURNAME DE BRUIJN", "DATE OF BIRTH 14 MAR 1985")));
        assertNull(activity.mrzData);
        assertEquals(List.of("onEvent: DaonEvent(MRZ_SCAN_FAILED, MRZ scan failed.)"), hostEvents());
    }

    @Test
    public void imageUnder32PixelsFailsWithCode3() throws Exception {
        // A height of 31 is below the 32-pixel minimum of the image input, and that error's
        // message goes to the page unchanged. The host still gets the same failure event as for a
        // photo without an MRZ.
        assertEquals("onOcrReadingFailed(\"InputImage width and height should be at least 32!\")",
                scan(photo(400, 31, "P<")));
        assertEquals(List.of("onEvent: DaonEvent(MRZ_SCAN_FAILED, MRZ scan failed.)"), hostEvents());
    }
}
