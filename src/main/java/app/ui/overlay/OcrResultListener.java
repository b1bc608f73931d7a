/*
 * Turns text recognition results into an MRZ string and hands it to the activity, or runs a
 * cancel-and-fallback step, depending on which constructor filled the three untyped fields.
 * onSuccess first scans every recognized line and gathers MRZ lines in the parser's shared fields
 * under its lock, so a document can be assembled across several frames; finding a first line
 * starts a 10-second MrzTimeoutTask. If that pass yields nothing, a second pass tries every
 * ordered pair of 44-padded lines, then every triple of 30-padded lines, of each block until
 * parseBacKey accepts one. A found MRZ is stored in the activity's mrzData and announced to its
 * web view through onOcrReadingSuccess; otherwise onMrzFailure is called.
 */
package app.ui.overlay;

import android.webkit.WebView;

import callbacks.OcrStep;
import kotlin.collections.CollectionsKt;
import com.qualevik.trustsdk.activities.DaonStartActivity;
import com.google.android.gms.tasks.OnSuccessListener;
import app.logging.Logger;
import app.license.MrzParser;
import mrz.MrzTimeoutTask;
import app.solrovik.DaonWebBridge;
import app.runtime.ArgChecks;
import app.util.ResultSink;
import sorting.LineOrderComparator;
import app.bac.BacKeySpec;
import vision.RecognizedBlock;
import vision.RecognizedLine;
import app.recognition.TextResult;
import app.vision.WebViewScripts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

/**
 * Reads an MRZ from recognized text blocks and reports a readable one to the
 * activity's web view, or reports a failure when none could be read.
 * <p>
 * When used as a cancel step, runs the stored callback, or cancels the transition
 * and runs the fallback if there is no callback.
 */
public final class OcrResultListener implements OcrStep, OnSuccessListener {

    /**
     * The three fields are typed Object because their meaning depends on the constructor used;
     * runOrFallback and onSuccess each cast them back to the types their constructor takes.
     */
    public final Object activity;
    public final Object result;
    public final Object mrz;

    /**
     * Constructor without callback.
     *
     * @param activity transition to cancel
     * @param mrz      fallback to run after cancelling
     */
    public OcrResultListener(BaseTransition activity, Runnable mrz) {
        this.activity = activity;
        this.mrz = mrz;
        // A null result is what makes runOrFallback take the cancel-and-fallback branch.
        this.result = null;
    }

    /**
     * Constructor with result holder, MRZ parser and activity.
     *
     * @param result holder for the recognized MRZ
     * @param mrz    MRZ parser to use
     * @param activity activity that receives the result
     */
    public OcrResultListener(ResultSink result, MrzParser mrz, DaonStartActivity activity) {
        this.result = result;
        this.mrz = mrz;
        // onSuccess casts the fields back to exactly these three types.
        this.activity = activity;
    }

    @Override
    public void runOrFallback() {
        final Runnable callback = (Runnable) result;
        final BaseTransition fragment = (BaseTransition) activity;
        final Runnable fallback = (Runnable) mrz;
        // With the first constructor result is null, so the transition is cancelled before the
        // fallback runs; otherwise only the callback runs and the transition is left alone.
        if (callback == null) {
            fragment.cancel();
            fallback.run();
        } else {
            callback.run();
        }
    }

    @Override
    public void onSuccess(Object visionText) {
        final ResultSink result = (ResultSink) this.result;
        final MrzParser mrz = (MrzParser) this.mrz;

        final DaonStartActivity activity = (DaonStartActivity) this.activity;

        final TextResult visionText2 = (TextResult) visionText;
        ArgChecks.checkNotNullParameter(result, "$result");
        ArgChecks.checkNotNullParameter(mrz, "$mrz");
        ArgChecks.checkNotNullParameter(activity, "this$0");
        ArgChecks.checkNotNullParameter(visionText2, "visionText");
        // First pass: every line of every block is cleaned and fed to the parser's running search,
        // and the block loop stops at the first block whose last line leaves a value.
        for (RecognizedBlock block : Collections.unmodifiableList(visionText2.blocks)) {
            final List<RecognizedLine> lines;
            synchronized (block) {
                lines = block.lines;
            }
            for (RecognizedLine line : lines) {
                String lineText = line.text;
                if (lineText == null) {
                    lineText = "";
                }
                // Example: "ID 1234a.5" loses its space and has 'a' and '.' turned into '<',
                // giving "ID1234<<5".
                lineText = lineText.replace(" ", "").replaceAll("[a-z.$]", "<");

                // Collect MRZ lines across frames: a 44-character passport layout starting
                // with 'P', or a 30-character card layout starting with 'A', 'I' or 'C'.
                String res;
                // Leaving the block with break collect skips the res = null at its end, so res
                // holds the assembled lines only when they are complete.
                collect:
                {
                    // The parser's line fields and timer persist between calls and the timeout
                    // task is handed the same parser, so every read and write of them happens
                    // under its lock.
                    synchronized (mrz.lock) {
                        // Once found, mrzLine1 is kept for later frames. A 44-wide passport line is
                        // tried first, then a 30-wide card line.
                        if (mrz.mrzLine1 == null
                                && (mrz.mrzLine1 = MrzParser.findMatch(MrzParser.passportLine1Pattern, MrzParser.padRight(lineText, 44))) == null) {
                            mrz.mrzLine1 = MrzParser.findMatch(MrzParser.td1Line1Pattern, MrzParser.padRight(lineText, 30));
                        }
                        // The timer is started once per search and is cancelled and cleared below
                        // only after a valid MRZ; a rejected result leaves it running.
                        if (mrz.mrzLine1 != null && mrz.timer == null) {
                            (mrz.timer = new Timer()).schedule(new MrzTimeoutTask(mrz), 10000L);
                        }
                        String first = mrz.mrzLine1;
                        boolean card = false;
                        if (first != null && first.length() == 30) {
                            char type = first.trim().charAt(0);
                            card = type == 'A' || type == 'I' || type == 'C';
                        }
                        if (card) {
                            // Each missing line is looked for in the current text, so one frame
                            // line may fill the second line while the third is filled from
                            // another.
                            if (mrz.mrzLine2 == null) {
                                mrz.mrzLine2 = MrzParser.findMatch(MrzParser.td1Line2Pattern, lineText);
                            }
                            if (mrz.mrzLine3 == null) {
                                mrz.mrzLine3 = MrzParser.findMatch(MrzParser.nameLinePattern, MrzParser.padRight(lineText, 30));
                            }
                            String third = mrz.mrzLine3;
                            // A third line equal to the second or first is dropped so the same
                            // text cannot count twice; it is looked for again on later lines.
                            if (third != null && (third.equals(mrz.mrzLine2) || mrz.mrzLine3.equals(mrz.mrzLine1))) {
                                mrz.mrzLine3 = null;
                            }
                            if (mrz.mrzLine2 != null && mrz.mrzLine3 != null) {
                                res = mrz.mrzLine1 + "\n" + mrz.mrzLine2 + "\n" + mrz.mrzLine3;
                                break collect;
                            }
                        } else {
                            // The passport result needs a 44-long first line whose first non-blank
                            // character is P, plus a second line matching td3Line2Pattern.
                            String passportFirst = mrz.mrzLine1;
                            if (passportFirst != null && passportFirst.length() == 44
                                    && passportFirst.trim().charAt(0) == 'P') {
                                if (mrz.mrzLine2 == null) {
                                    mrz.mrzLine2 = MrzParser.findMatch(MrzParser.td3Line2Pattern, lineText);
                                }
                                if (mrz.mrzLine2 != null) {
                                    res = mrz.mrzLine1 + "\n" + mrz.mrzLine2;
                                    break collect;
                                }
                            }
                        }
                        // Reached when the lines collected so far do not yet form a full MRZ.
                        res = null;
                    }
                }

                String found = null;
                if (res != null) {
                    found = MrzParser.normalizeGermanMrz(res);
                    // A result that fails normalization or BAC key parsing clears all three lines,
                    // so the search starts again from the next line.
                    if (found == null || MrzParser.parseBacKey(found) == null) {
                        synchronized (mrz.lock) {
                            mrz.mrzLine1 = null;
                            mrz.mrzLine2 = null;
                            mrz.mrzLine3 = null;
                        }
                        found = null;
                    } else {
                        // A valid result stops the timeout and clears the timer so a later search
                        // can start a new one; the collected lines stay set, so following lines
                        // keep producing the same value.
                        Timer timer = mrz.timer;
                        if (timer != null) {
                            timer.cancel();
                            mrz.timer = null;
                        }
                    }
                }

                // Written for every line, so the check below reads the value left by the block's
                // last line.
                result.value = found;

            }

            // A non-null value is stored in the activity even if parseBacKey then rejects it; only
            // the web view call depends on parsing.
            String mrzText = (String) result.value;
            if (mrzText != null) {
                activity.mrzData = mrzText;
                if (MrzParser.parseBacKey(mrzText) != null) {
                    DaonWebBridge bridge = activity.onboardingJavaScriptHelperImpl;
                    if (bridge != null) {
                        WebView webView = bridge.webView;
                        if (webView != null) {
                            WebViewScripts.evaluate(webView, WebViewScripts.buildCall("onOcrReadingSuccess"));
                        } else {
                            // A null bridge or web view is reported through
                            // throwUninitializedProperty, and the throw null after it ends the
                            // method in any case.
                            ArgChecks.throwUninitializedProperty("webView");
                            throw null;
                        }
                    } else {
                        ArgChecks.throwUninitializedProperty("onboardingJavaScriptHelperImpl");
                        throw null;
                    }
                }

                break;

            }

        }
        // Second pass: each block is searched on its own by combining its lines. It runs only when
        // the first pass found nothing, and result.value is reassigned for every block.
        if (result.value == null) for (RecognizedBlock block2 : Collections.unmodifiableList(visionText2.blocks)) {
            List<RecognizedLine> lines2;
            synchronized (block2) {
                lines2 = block2.lines;
            }
            ArgChecks.checkNotNullExpressionValue(lines2, "block.lines");

            // Initial capacity is the line count, or 10 when collectionSizeOrDefault cannot tell
            // it.
            final ArrayList lineTexts = new ArrayList(CollectionsKt.collectionSizeOrDefault(lines2, 10));
            for (RecognizedLine line2 : lines2) {
                String lineText2 = line2.text;
                if (lineText2 == null) {
                    lineText2 = "";
                }
                lineTexts.add(lineText2);
            }

            ArrayList sevTexts = new ArrayList();
            ArrayList fourTexts = new ArrayList();
            // The comparator is given the parser; the sorted order decides which pair or triple is
            // tried first and so which one wins.
            LineOrderComparator sortLines = new LineOrderComparator(1, mrz);
            Collections.sort(lineTexts, sortLines);

            // Lines shorter than 10 characters cannot be part of an MRZ
            Iterator intg = lineTexts.iterator();
            while (intg.hasNext()) {
                if (((String) intg.next()).length() < 10) {
                    intg.remove();
                }
            }

            Iterator<String> lineIterator = lineTexts.iterator();
            Object lineObj;
            while (lineIterator.hasNext()) {
                String lineText = lineIterator.next();
                // Unlike the first pass, only spaces are removed here; lowercase letters, dots and
                // dollar signs are kept.
                lineText = lineText.replace(" ", "");
                // Both lists keep the same order, one padded for the 44-wide layout and one for
                // the 30-wide layout.
                fourTexts.add(MrzParser.padRight(lineText, 44));
                sevTexts.add(MrzParser.padRight(lineText, 30));
            }

            // Both orders of each pair are added and equal texts are never paired, so 3 distinct
            // lines give 3 × 2 = 6 pairs.
            final ArrayList pairs = new ArrayList();
            for (int i = 0; i < fourTexts.size(); i++) {
                for (int j = 0; j < fourTexts.size(); j++) {
                    if (!((String) fourTexts.get(i)).equals(fourTexts.get(j))) {
                        lineObj = fourTexts.get(i);
                        final String first = (String) lineObj;
                        lineObj = fourTexts.get(j);
                        final String second = (String) lineObj;
                        pairs.add(first + "\n" + second);
                    }
                }
            }

            // Two 44-character lines are tried first, three 30-character lines only if none fits
            Iterator<String> pairIterator = pairs.iterator();
            String mrzResult = null;
            boolean pairFound = false;
            while (pairIterator.hasNext()) {
                String pair = pairIterator.next();
                BacKeySpec key = null;
                // A candidate that makes parseBacKey throw is skipped so the rest can still be
                // tried.
                try {
                    key = MrzParser.parseBacKey(pair);
                } catch (Exception e) {
                    // ignore and continue
                }
                // A candidate counts only with document number, date of birth and date of expiry
                // all present; the first such pair wins.
                if (key != null && key.documentNumber != null && key.dateOfBirth != null && key.dateOfExpiry != null) {
                    // Normalization may still return null here; the triples are then skipped and
                    // the block yields no value.
                    mrzResult = MrzParser.normalizeGermanMrz(pair);
                    pairFound = true;
                    break;
                }
            }

            if (!pairFound) {
                // Triples need three pairwise different texts in every order, so 4 distinct lines
                // give 4 × 3 × 2 = 24 candidates and the count grows cubically.
                final ArrayList triples = new ArrayList();
                for (int i2 = 0; i2 < sevTexts.size(); i2++) {
                    for (int j2 = 0; j2 < sevTexts.size(); j2++) {
                        for (int k = 0; k < sevTexts.size(); k++) {
                            if (!((String) sevTexts.get(i2)).equals(sevTexts.get(j2))
                                    && !((String) sevTexts.get(i2)).equals(sevTexts.get(k))
                                    && !((String) sevTexts.get(j2)).equals(sevTexts.get(k))) {
                                lineObj = sevTexts.get(i2);
                                final String first2 = (String) lineObj;
                                lineObj = sevTexts.get(j2);
                                final String second2 = (String) lineObj;
                                lineObj = sevTexts.get(k);
                                final String third = (String) lineObj;
                                triples.add(first2 + "\n" + second2 + "\n" + third);
                            }
                        }
                    }
                }

                Iterator<String> tripleIterator = triples.iterator();
                while (tripleIterator.hasNext()) {
                    String triple = tripleIterator.next();
                    BacKeySpec key2 = null;
                    try {
                        key2 = MrzParser.parseBacKey(triple);
                    } catch (Exception e) {
                        // ignore
                    }
                    if (key2 != null && key2.documentNumber != null && key2.dateOfBirth != null && key2.dateOfExpiry != null) {
                        mrzResult = MrzParser.normalizeGermanMrz(triple);
                        break;
                    }

                }
            }

            // Overwritten per block: null moves on to the next block, while a value is handled as
            // in the first pass and ends the loop.
            result.value = mrzResult;
            if (mrzResult != null) {
                activity.mrzData = mrzResult;
                if (MrzParser.parseBacKey(mrzResult) != null) {
                    DaonWebBridge bridge = activity.onboardingJavaScriptHelperImpl;
                    if (bridge != null) {
                        WebView webView2 = bridge.webView;
                        if (webView2 != null) {
                            WebViewScripts.evaluate(webView2, WebViewScripts.buildCall("onOcrReadingSuccess"));
                        } else {
                            ArgChecks.throwUninitializedProperty("webView");
                            throw null;
                        }
                    } else {
                        ArgChecks.throwUninitializedProperty("onboardingJavaScriptHelperImpl");
                        throw null;
                    }
                }

                break;

            }

        }

        String mrzValue = (String) result.value;
        // The MRZ carries the document's access key data, so only its presence is logged
        Logger.log("onWebViewDataObtained: " + (mrzValue != null ? "[redacted]" : null), null);

        // Reached with null only when neither pass produced a value from any block.
        if (result.value == null) {
            activity.onMrzFailure("OCR could not be read");
        }

    }

}
