/*
 * Routes two kinds of activity results and one failure callback back into the owning activity and
 * its web page. A result with mode 1 is a camera permission answer: a denial tells the page and
 * then finishes the activity with an error event, while an approval grants the WebView's pending
 * permission request. Any other mode treats the result as an ActivityResult from the NFC settings
 * screen and tells the page only when NFC is now on. onFailure forwards a text detection failure
 * to the activity's MRZ failure handling.
 */
package app.qualevik;

import android.nfc.NfcAdapter;
import android.webkit.PermissionRequest;
import android.webkit.WebView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.qualevik.trustsdk.activities.DaonStartActivity;
import com.google.android.gms.tasks.OnFailureListener;

import ie.dsp.mygovid.R;

import app.solrovik.DaonWebBridge;
import app.webview.DaonWebChromeClient;
import app.vision.WebViewScripts;
import app.runtime.ArgChecks;
import app.logging.Logger;
import app.model.DaonEvent;
import nfc.NfcForegroundDispatcher;

public final class DaonResultHandler implements
        OnFailureListener,
        ActivityResultCallback {
    /**
     * Fixed at construction, it decides which type onActivityResult casts its argument to, so a
     * handler built with the wrong mode fails with a ClassCastException on its first result.
     */
    public final int mode;

    public final DaonStartActivity activity;

    public DaonResultHandler(DaonStartActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(Object result) {
        DaonStartActivity activity = this.activity;
        int i = mode;
        // 1: camera permission result, otherwise the NFC settings screen result
        switch (i) {
            default:
                ActivityResult activityResult = (ActivityResult) result;
                ArgChecks.checkNotNullParameter(activity, "this$0");
                Logger.log("NFC settings result code: " + activityResult.getResultCode(), null);
                NfcForegroundDispatcher nfcHelper = activity.nfcHelper;
                // Each required activity field is checked before use; throwUninitialized reports
                // the missing name, and the throw null ends the branch should that call ever
                // return.
                if (nfcHelper == null) {
                    ArgChecks.throwUninitialized("nfc");
                    throw null;
                }
                NfcAdapter nfcAdapter = nfcHelper.nfcAdapter;
                // A device without an adapter counts as disabled, so the handler returns without
                // telling the page, exactly as when the user left NFC off.
                if ((nfcAdapter != null ? nfcAdapter.isEnabled() : false)) {
                    DaonWebBridge onboardingJavaScriptHelper = activity.onboardingJavaScriptHelperImpl;
                    if (onboardingJavaScriptHelper == null) {
                        ArgChecks.throwUninitialized("onboardingJavaScriptHelperImpl");
                        throw null;
                    }
                    WebView webView = onboardingJavaScriptHelper.webView;
                    if (webView == null) {
                        ArgChecks.throwUninitialized("webView");
                        throw null;
                    }
                    String script = WebViewScripts.buildCall("onNfcEnabled");
                    WebViewScripts.evaluate(webView, script);
                    return;
                }
                return;
            case 1:
                // Unboxing assumes a non-null Boolean; a null result would throw a
                // NullPointerException here.
                boolean permissionGranted = ((Boolean) result).booleanValue();
                ArgChecks.checkNotNullParameter(activity, "this$0");
                Logger.log("requestPermissionLauncher: " + permissionGranted, null);
                if (!permissionGranted) {
                    DaonWebBridge onboardingJavaScriptHelper = activity.onboardingJavaScriptHelperImpl;
                    if (onboardingJavaScriptHelper == null) {
                        ArgChecks.throwUninitialized("onboardingJavaScriptHelperImpl");
                        throw null;
                    }
                    Logger.log("onCameraPermissionNotGranted: ", null);
                    WebView webView = onboardingJavaScriptHelper.webView;
                    if (webView == null) {
                        ArgChecks.throwUninitialized("webView");
                        throw null;
                    }
                    WebViewScripts.evaluate(webView, WebViewScripts.buildCall("onCameraPermissionNotGranted"));
                    // The page is told first, then the activity finishes with event code 19
                    // carrying the localized camera error, so nothing after this point runs for a
                    // denial.
                    String message = activity.getString(R.string.camera_permission_error);
                    ArgChecks.checkNotNullExpressionValue(message, "getString(R.string.camera_permission_error)");
                    DaonEvent event = new DaonEvent(19, message);
                    activity.finishWithResult(event);
                    return;
                }
                DaonWebChromeClient daonWebChromeClient = activity.daonWebChromeClient;
                if (daonWebChromeClient == null) {
                    ArgChecks.throwUninitialized("daonWebChromeClient");
                    throw null;
                }
                Logger.log("onPermissionGranted: ", null);
                PermissionRequest permissionRequest = daonWebChromeClient.permissionRequest;
                if (permissionRequest == null) {
                    ArgChecks.throwUninitialized("permissionRequest");
                    throw null;
                }
                // Grants exactly the resources the page asked for in the stored request rather
                // than a fixed list; this only works if the chrome client saved a request before
                // the permission launcher returned.
                permissionRequest.grant(permissionRequest.getResources());
                return;
        }
    }

    @Override
    public final void onFailure(Exception exception) {
        DaonStartActivity activity = this.activity;
        ArgChecks.checkNotNullParameter(activity, "this$0");
        Logger.log("On-device Text detection fail", null);
        // A null exception and an exception without a message both reach onMrzFailure as null.
        String errorMsg = exception != null ? exception.getMessage() : null;
        activity.onMrzFailure(errorMsg);
    }
}
