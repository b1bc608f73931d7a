/*
 * Delivers the outcome of an NFC document read to the activity, its event helper and the web page.
 * The scan dialog is dismissed first in every case. An incomplete read then dispatches event code
 * 12 and reports a reading failure through the bridge. A complete read dispatches event code 8 and
 * passes the document data, serialized with toJson, to the page's onNfcDataRead call.
 */
package app.qualevik;

import android.webkit.WebView;

import com.qualevik.trustsdk.activities.DaonStartActivity;

import ie.dsp.mygovid.R;

import app.solrovik.DaonWebBridge;
import app.vision.WebViewScripts;
import app.runtime.ArgChecks;
import app.logging.Logger;
import app.events.DaonEventHelper;
import app.model.DaonEvent;
import nfc.DocumentData;

public final class NfcDataRunnable implements Runnable {
    public final DaonStartActivity activity;
    /**
     * When true, the document data is ignored and only the failure path runs.
     */
    public final boolean incomplete;
    public final DocumentData data;

    public NfcDataRunnable(DaonStartActivity activity, boolean incomplete, DocumentData data) {
        this.activity = activity;
        this.incomplete = incomplete;
        this.data = data;
    }

    @Override
    public final void run() {
        DaonStartActivity activity = this.activity;
        ArgChecks.checkNotNullParameter(activity, "this$0");
        DocumentData documentData = this.data;
        ArgChecks.checkNotNullParameter(documentData, "$data");
        activity.dismissNfcDialog();
        if (this.incomplete) {
            String value = activity.getString(R.string.nfc_scan_data_incomplete);
            ArgChecks.checkNotNullExpressionValue(value, "getString(R.string.nfc_scan_data_incomplete)");
            DaonEventHelper eventHelper = activity.daonEventHelper;
            if (eventHelper == null) {
                ArgChecks.throwUninitialized("daonEventHelper");
                throw null;
            }
            // The same localized message goes into the event and to the bridge, so the event
            // listener and the page see identical text.
            DaonEvent event = new DaonEvent(12, value);
            eventHelper.dispatch(event);
            DaonWebBridge bridge = activity.onboardingJavaScriptHelperImpl;
            if (bridge == null) {
                ArgChecks.throwUninitialized("onboardingJavaScriptHelperImpl");
                throw null;
            }
            bridge.reportNfcReadingFailed(value);
            return;
        }
        DaonEventHelper dispatcher = activity.daonEventHelper;
        if (dispatcher == null) {
            ArgChecks.throwUninitialized("daonEventHelper");
            throw null;
        }
        // The finished event is dispatched before the bridge and web view are checked, so a
        // missing web view still leaves the event sent but throws before the page hears anything.
        String msg = activity.getString(R.string.nfc_scan_finished);
        ArgChecks.checkNotNullExpressionValue(msg, "getString(R.string.nfc_scan_finished)");
        dispatcher.dispatch(new DaonEvent(8, msg));
        DaonWebBridge bridge = activity.onboardingJavaScriptHelperImpl;
        if (bridge == null) {
            ArgChecks.throwUninitialized("onboardingJavaScriptHelperImpl");
            throw null;
        }
        String nfcData = documentData.toJson();
        ArgChecks.checkNotNullParameter(nfcData, "nfcData");
        Logger.log("onNfcDataRead", null);
        WebView webView = bridge.webView;
        if (webView == null) {
            ArgChecks.throwUninitialized("webView");
            throw null;
        }
        // The JSON string is handed to buildCall as the single argument of onNfcDataRead.
        WebViewScripts.evaluate(webView, WebViewScripts.buildCall("onNfcDataRead", nfcData));
    }
}
