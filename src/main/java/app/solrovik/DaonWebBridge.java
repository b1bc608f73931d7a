/*
 * Lets JavaScript in the onboarding page drive the native flow. The @JavascriptInterface methods
 * log the call and fetch the hosting activity, then do one of several things: post an NFC step to
 * the UI thread, update activity state, open NFC settings, run text recognition on a captured
 * document image, or end the activity with a DaonEvent result. Calls toward the page go the other
 * way through reportNfcReadingFailed, which evaluates a script in webView. Each method checks the
 * field it needs and throws through ArgChecks.throwUninitialized when that field is null.
 */
package app.solrovik;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.qualevik.trustsdk.activities.DaonStartActivity;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.mlkit_vision_common.zzms;
import com.google.android.gms.internal.mlkit_vision_common.zzmu;
import com.google.android.gms.internal.mlkit_vision_text_common.zzrd;
import com.google.android.gms.internal.mlkit_vision_text_common.zzro;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.text.internal.TextRecognizerImpl;

import ie.dsp.mygovid.R;

import app.runtime.ArgChecks;
import app.util.ResultSink;

import app.qualevik.DaonResultHandler;
import app.qualevik.NfcStepRunnable;
import app.license.MrzParser;
import app.nfc.text.NfcMessages;
import app.ui.overlay.OcrResultListener;
import app.vision.DetectorTask;
import app.vision.WebViewScripts;

import app.events.DaonEventHelper;
import app.vision.error.DetectorException;
import app.model.DaonEvent;
import app.logging.Logger;
import app.vision.image.ScanImage;
import app.vision.runtime.VisionContext;
import app.vision.runtime.ExecutorProvider;
import app.vision.text.ModelProvider;
import app.vision.text.TextRecognizerComponent;
import app.vision.options.DefaultTextOptions;

import java.util.concurrent.Executor;

// Bridge exposed to the onboarding web app; forwards its calls to the hosting activity.
public final class DaonWebBridge {
    /**
     * Hosting activity that every page callback acts on; when it is null, each page method throws
     * with the label "webViewListener" rather than the field name.
     */
    public DaonStartActivity activity;
    /**
     * Read only by reportNfcReadingFailed, to push script calls into the page.
     */
    public WebView webView;

    public final void reportNfcReadingFailed(String message) {
        WebView webView = this.webView;
        if (webView == null) {
            ArgChecks.throwUninitialized("webView");
            // throwUninitialized is expected to throw. The following throw null ends the branch
            // for the compiler and, should it return, still fails with a NullPointerException. The
            // same pattern follows every such check below.
            throw null;
        }
        WebViewScripts.evaluate(webView, WebViewScripts.buildCall("onNfcReadingFailed", message));
    }

    @JavascriptInterface
    public void checkNFCAvailability() {
        Logger.log("checkNFCAvailability: ", null);
        DaonStartActivity daonStartActivity = this.activity;
        if (daonStartActivity == null) {
            ArgChecks.throwUninitialized("webViewListener");
            throw null;
        }
        daonStartActivity.runOnUiThread(new NfcStepRunnable(daonStartActivity, 3));
    }

    /**
     * Maps a page status code to a DaonEvent. Statuses 200, 201, 600 and 602 only dispatch through
     * daonEventHelper and return, leaving the activity open. Status 100 finishes with RESULT_OK,
     * and every other value, including unknown ones, ends in finishWithResult.
     */
    @JavascriptInterface
    public void daonCallback(int status) {
        DaonEvent daonEvent;
        Logger.log("daonCallback: " + status, null);
        DaonStartActivity daonStartActivity = this.activity;
        if (daonStartActivity == null) {
            ArgChecks.throwUninitialized("webViewListener");
            throw null;
        }
        // -1 is Activity.RESULT_OK. The approval event is added under "ActivityResultEvent" to the
        // activity's own launching intent, and that intent is returned as the result, so its
        // existing extras go back with it.
        if (status == 100) {
            String string = daonStartActivity.getString(R.string.onboarding_application_approved);
            ArgChecks.checkExpressionValueIsNotNull(string, "getString(R.string.onboa\u2026ing_application_approved)");
            DaonEvent daonEvent2 = new DaonEvent(17, string);
            Intent intent = daonStartActivity.getIntent();
            intent.putExtra("ActivityResultEvent", daonEvent2);
            daonStartActivity.setResult(-1, intent);
            daonStartActivity.finish();
        } else {
            // Statuses 101, 400, 102 and any unmatched value all build event code 16 and differ
            // only in message, while 401 uses 15 and 601 uses 22; all of them fall through to
            // finishWithResult.
            if (status == 101) {
                String string2 = daonStartActivity.getString(R.string.onboarding_application_declined);
                ArgChecks.checkExpressionValueIsNotNull(string2, "getString(R.string.onboa\u2026ing_application_declined)");
                daonEvent = new DaonEvent(16, string2);
            } else if (status == 400) {
                String string3 = daonStartActivity.getString(R.string.bad_request_error);
                ArgChecks.checkExpressionValueIsNotNull(string3, "getString(R.string.bad_request_error)");
                daonEvent = new DaonEvent(16, string3);
            } else if (status == 401) {
                String string4 = daonStartActivity.getString(R.string.web_session_expired);
                ArgChecks.checkExpressionValueIsNotNull(string4, "getString(R.string.web_session_expired)");
                daonEvent = new DaonEvent(15, string4);
            } else if (status == 102) {
                String string5 = daonStartActivity.getString(R.string.onboarding_application_review);
                ArgChecks.checkExpressionValueIsNotNull(string5, "getString(R.string.onboarding_application_review)");
                daonEvent = new DaonEvent(16, string5);
            } else if (status == 200) {
                // The helper is looked up inside each dispatching branch, so an unset
                // daonEventHelper fails only for statuses 200, 201, 600 and 602.
                DaonEventHelper daonEventHelper = daonStartActivity.daonEventHelper;
                if (daonEventHelper == null) {
                    ArgChecks.throwUninitialized("daonEventHelper");
                    throw null;
                }
                String string6 = daonStartActivity.getString(R.string.web_app_online);
                ArgChecks.checkExpressionValueIsNotNull(string6, "getString(R.string.web_app_online)");
                daonEvent = new DaonEvent(21, string6);
                daonEventHelper.dispatch(daonEvent);
                return;
            } else if (status == 201) {
                DaonEventHelper daonEventHelper2 = daonStartActivity.daonEventHelper;
                if (daonEventHelper2 == null) {
                    ArgChecks.throwUninitialized("daonEventHelper");
                    throw null;
                }
                String string7 = daonStartActivity.getString(R.string.web_app_offline);
                ArgChecks.checkExpressionValueIsNotNull(string7, "getString(R.string.web_app_offline)");
                daonEventHelper2.dispatch(new DaonEvent(20, string7));
                // Going offline also stops NFC dispatch and closes the NFC dialog, the same pair
                // dismissNFCDialog runs, and then returns without finishing.
                daonStartActivity.disableNfcDispatch();
                daonStartActivity.dismissNfcDialog();
                return;
            } else if (status == 600) {
                DaonEventHelper daonEventHelper3 = daonStartActivity.daonEventHelper;
                if (daonEventHelper3 == null) {
                    ArgChecks.throwUninitialized("daonEventHelper");
                    throw null;
                }
                String string8 = daonStartActivity.getString(R.string.version_not_latest_warning);
                ArgChecks.checkExpressionValueIsNotNull(string8, "getString(R.string.version_not_latest_warning)");
                daonEvent = new DaonEvent(23, string8);
                daonEventHelper3.dispatch(daonEvent);
                return;
            } else {
                if (status == 601) {
                    Handler handler = daonStartActivity.webLoadedHandler;
                    if (handler == null) {
                        ArgChecks.throwUninitialized("webLoadedHandler");
                        throw null;
                    }
                    // Removes the pending webLoadedTimeout post from webLoadedHandler before
                    // finishing, so that runnable does not run from this handler's queue after the
                    // version error.
                    handler.removeCallbacks(daonStartActivity.webLoadedTimeout);
                    String string9 = daonStartActivity.getString(R.string.version_error);
                    ArgChecks.checkExpressionValueIsNotNull(string9, "getString(R.string.version_error)");
                    daonEvent = new DaonEvent(22, string9);
                } else if (status == 602) {
                    DaonEventHelper daonEventHelper4 = daonStartActivity.daonEventHelper;
                    if (daonEventHelper4 == null) {
                        ArgChecks.throwUninitialized("daonEventHelper");
                        throw null;
                    }
                    String string10 = daonStartActivity.getString(R.string.version_not_available_error);
                    ArgChecks.checkExpressionValueIsNotNull(string10, "getString(R.string.version_not_available_error)");
                    daonEvent = new DaonEvent(24, string10);
                    daonEventHelper4.dispatch(daonEvent);
                    return;
                } else {
                    // Fallback for any other status, such as 500 or 0: the generic error message
                    // with event code 16.
                    String string11 = daonStartActivity.getString(R.string.generic_error_message);
                    ArgChecks.checkExpressionValueIsNotNull(string11, "getString(R.string.generic_error_message)");
                    daonEvent = new DaonEvent(16, string11);
                }
            }
            daonStartActivity.finishWithResult(daonEvent);
        }
    }

    /**
     * Turns NFC dispatch off first and then dismisses the dialog; the activity stays open.
     */
    @JavascriptInterface
    public void dismissNFCDialog() {
        Logger.log("dismissNFCDialog: ", null);
        DaonStartActivity daonStartActivity = this.activity;
        if (daonStartActivity == null) {
            ArgChecks.throwUninitialized("webViewListener");
            throw null;
        }
        Logger.log("onDismissNFCDialog: ", null);
        daonStartActivity.disableNfcDispatch();
        daonStartActivity.dismissNfcDialog();
    }

    /**
     * Opens the system NFC settings screen through the activity's resultLauncher, so the return
     * from that screen reaches the callback the launcher was registered with.
     */
    @JavascriptInterface
    public void enableNFCSetting() {
        Logger.log("enableNFCSetting: ", null);
        DaonStartActivity daonStartActivity = this.activity;
        if (daonStartActivity == null) {
            ArgChecks.throwUninitialized("webViewListener");
            throw null;
        }
        Logger.log("onEnableNFC: ", null);
        Intent intent = new Intent("android.settings.NFC_SETTINGS");
        daonStartActivity.resultLauncher.launch(intent);
    }

    /**
     * Rejects a null tag before logging or checking the activity, then replaces the activity's
     * localizedStrings with the set that NfcMessages.getMessages returns for the tag.
     */
    @JavascriptInterface
    public void languageTag(String tag) {
        ArgChecks.checkNotNullParameter(tag, "tag");
        Logger.log("languageTag: " + tag, null);
        DaonStartActivity daonStartActivity = this.activity;
        if (daonStartActivity != null) {
            daonStartActivity.localizedStrings = NfcMessages.getMessages(tag);
        } else {
            ArgChecks.throwUninitialized("webViewListener");
            throw null;
        }
    }

    /**
     * Requires mrzData to be set on the activity already and otherwise throws with the label
     * "mrzData"; only after that check is step 0 of NfcStepRunnable posted to the UI thread.
     */
    @JavascriptInterface
    public void nfcScan() {
        Logger.log("nfcScan: ", null);
        DaonStartActivity daonStartActivity = this.activity;
        if (daonStartActivity == null) {
            ArgChecks.throwUninitialized("webViewListener");
            throw null;
        }
        if (daonStartActivity.mrzData == null) {
            ArgChecks.throwUninitialized("mrzData");
            throw null;
        }
        Logger.logInfo("Start NFC Scan");
        daonStartActivity.runOnUiThread(new NfcStepRunnable(daonStartActivity, 0));
    }

    /**
     * Disables NFC dispatch, reports event 11 with the timeout message through daonEventHelper,
     * then dismisses the dialog; the activity stays open. If the helper is missing, dispatch has
     * already been turned off when the method throws.
     */
    @JavascriptInterface
    public void nfcScanTimeout() {
        Logger.log("nfcScanTimeout: ", null);
        DaonStartActivity daonStartActivity = this.activity;
        if (daonStartActivity == null) {
            ArgChecks.throwUninitialized("webViewListener");
            throw null;
        }
        daonStartActivity.disableNfcDispatch();
        DaonEventHelper daonEventHelper = daonStartActivity.daonEventHelper;
        if (daonEventHelper == null) {
            ArgChecks.throwUninitialized("daonEventHelper");
            throw null;
        }
        String string = daonStartActivity.getString(R.string.nfc_scan_timeout);
        ArgChecks.checkExpressionValueIsNotNull(string, "getString(R.string.nfc_scan_timeout)");
        daonEventHelper.dispatch(new DaonEvent(11, string));
        daonStartActivity.dismissNfcDialog();
    }

    /**
     * Expects documentImage as Base64 text with DEFAULT flags; Base64.decode throws
     * IllegalArgumentException on malformed input. BitmapFactory.decodeByteArray returns null for
     * bytes that are not a decodable image, and the decodedByte check below rejects that case.
     * Decoding runs before the activity check, so the work is done even when activity is unset.
     */
    @JavascriptInterface
    public void onCheckDocumentOCR(String documentImage) {
        ArgChecks.checkNotNullParameter(documentImage, "documentImage");
        Logger.log("onCheckDocumentOCR: ", null);
        byte[] decode = Base64.decode(documentImage, 0);
        ArgChecks.checkExpressionValueIsNotNull(decode, "decode(documentImage, Base64.DEFAULT)");
        Bitmap decodeByteArray = BitmapFactory.decodeByteArray(decode, 0, decode.length);
        DaonStartActivity daonStartActivity = this.activity;
        if (daonStartActivity == null) {
            ArgChecks.throwUninitialized("webViewListener");
            throw null;
        }
        ArgChecks.checkExpressionValueIsNotNull(decodeByteArray, "decodedByte");
        // Each call creates its own ResultSink and MrzParser, and both are handed only to the
        // success listener.
        ResultSink resultSink = new ResultSink();
        MrzParser mrzParser = new MrzParser();
        // The start time and the bitmap's height, width and allocation size are passed with the
        // "vision-common" tag to zzmu.zza before recognition begins.
        long elapsedRealtime = SystemClock.elapsedRealtime();
        ScanImage scanImage = new ScanImage(decodeByteArray);
        int height = decodeByteArray.getHeight();
        int width = decodeByteArray.getWidth();
        int allocationByteCount = decodeByteArray.getAllocationByteCount();
        zzmu.zza(zzms.zzb("vision-common"), -1, 1, elapsedRealtime, height, width, allocationByteCount, 0);
        // Set up a text recognizer with the default options and run it on the decoded image.
        DefaultTextOptions options = DefaultTextOptions.DEFAULT;
        TextRecognizerComponent component = (TextRecognizerComponent) VisionContext.getInstance().get(TextRecognizerComponent.class);
        // The model provider is looked up by the options object. When options.executor is null,
        // the component's fallbackExecutor supplies the executor. A new TextRecognizerImpl is
        // built on every call.
        ModelProvider modelProvider = (ModelProvider) component.recognizers.get(options);
        Executor executor = options.executor;
        ExecutorProvider executorProvider = component.executorProvider;
        if (executor == null) {
            executor = (Executor) executorProvider.fallbackExecutor.get();
        }
        zzrd logger = zzro.zzb(options.getLibraryName());
        TextRecognizerImpl recognizer = new TextRecognizerImpl(modelProvider, executor, logger, options);
        Task task;
        // Produces one of three tasks. It is an already failed DetectorException task with code 14
        // when recognizer.a is set, or with code 3 when width or height is below 32 (a 31x600
        // image fails, 32x32 passes). Otherwise it is the recognition task wrapping a DetectorTask
        // over the image.
        synchronized (recognizer) {
            Preconditions.checkNotNull(scanImage, "InputImage can not be null");
            if (recognizer.a.get()) {
                task = Tasks.forException(new DetectorException("This detector is already closed!", 14));
            } else if (scanImage.width >= 32 && scanImage.height >= 32) {
                task = recognizer.b.c(recognizer.d, new DetectorTask(recognizer, scanImage), recognizer.c.getToken());
            } else {
                task = Tasks.forException(new DetectorException("InputImage width and height should be at least 32!", 3));
            }
        }
        // Both precondition failures arrive here as failed tasks, so DaonResultHandler with
        // argument 0 handles them the same way as recognition errors. Listeners added without an
        // executor run on the main thread.
        task.addOnSuccessListener(new OcrResultListener(resultSink, mrzParser, daonStartActivity))
                .addOnFailureListener(new DaonResultHandler(daonStartActivity, 0));
    }

    /**
     * Sets nfcScanState to 2 before ending the activity with event code 16 and the
     * web_app_terminated message.
     */
    @JavascriptInterface
    public void pageIntroBackPress() {
        Logger.log("pageIntroBackPress: ", null);
        DaonStartActivity daonStartActivity = this.activity;
        if (daonStartActivity == null) {
            ArgChecks.throwUninitialized("webViewListener");
            throw null;
        }
        daonStartActivity.nfcScanState = 2;
        String string = daonStartActivity.getString(R.string.web_app_terminated);
        ArgChecks.checkExpressionValueIsNotNull(string, "getString(R.string.web_app_terminated)");
        daonStartActivity.finishWithResult(new DaonEvent(16, string));
    }

    /**
     * Signals that the page has loaded; the activity's onWebLoaded handles everything after that.
     */
    @JavascriptInterface
    public void webLoaded() {
        Logger.log("webLoaded()", null);
        DaonStartActivity daonStartActivity = this.activity;
        if (daonStartActivity != null) {
            daonStartActivity.onWebLoaded();
        } else {
            ArgChecks.throwUninitialized("webViewListener");
            throw null;
        }
    }
}
