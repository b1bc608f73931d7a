/*
 * Runs one of five NFC-related steps on the activity, picked by the step number given at
 * construction. Step 3 creates the activity's NfcForegroundDispatcher and tells the page whether
 * the device has an NFC adapter; step 0 reads that dispatcher, so step 3 has to run first or step
 * 0 fails as uninitialized. Step 0 either reports NFC as off or starts reading: it turns the saved
 * MRZ text into access data, stores the read parameters and shows the scan dialog. Step 1 reveals
 * the web view, step 2 ends the activity with a generic error, and any other number closes the
 * scan dialog.
 */
package app.qualevik;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.nfc.NfcAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.qualevik.trustsdk.activities.DaonStartActivity;

import ie.dsp.mygovid.R;

import java.util.HashMap;

import app.license.MrzParser;
import nfc.ConfigStore;
import app.nfc.NfcScanDialog;
import app.solrovik.DaonWebBridge;
import app.vision.WebViewScripts;
import app.runtime.ArgChecks;
import app.logging.Logger;
import app.events.DaonEventHelper;
import app.model.DaonEvent;
import nfc.NfcForegroundDispatcher;
import app.bac.BacKeySpec;

public final class NfcStepRunnable implements Runnable {
    /**
     * Not validated: values outside 0 to 3, including negatives, all fall to the dialog-dismissing
     * default branch.
     */
    public final int step;
    public final DaonStartActivity activity;

    public NfcStepRunnable(DaonStartActivity activity, int step) {
        this.step = step;
        this.activity = activity;
    }

    @Override
    public final void run() {
        DaonStartActivity activity = this.activity;
        int step = this.step;
        switch (step) {
            case 0:
                ArgChecks.checkNotNullParameter(activity, "this$0");
                NfcForegroundDispatcher nfcHelper = activity.nfcHelper;
                if (nfcHelper == null) {
                    ArgChecks.throwUninitialized("nfc");
                    throw null;
                }
                NfcAdapter nfcAdapter = nfcHelper.nfcAdapter;
                // A missing adapter is treated like a switched-off one, so this branch covers
                // both; the page receives onNFCNotEnabled with the argument disabled after event
                // code 7 is dispatched.
                if ((nfcAdapter != null ? !nfcAdapter.isEnabled() : true)) {
                    Logger.log("initNFCReader --> NFC is not enabled", null);
                    DaonEventHelper daonEventHelper = activity.daonEventHelper;
                    if (daonEventHelper == null) {
                        ArgChecks.throwUninitialized("daonEventHelper");
                        throw null;
                    }
                    String str2 = activity.getString(R.string.nfc_not_enabled);
                    ArgChecks.checkNotNullExpressionValue(str2, "getString(R.string.nfc_not_enabled)");
                    DaonEvent event = new DaonEvent(7, str2);
                    daonEventHelper.dispatch(event);
                    DaonWebBridge bridge = activity.onboardingJavaScriptHelperImpl;
                    if (bridge == null) {
                        ArgChecks.throwUninitialized("onboardingJavaScriptHelperImpl");
                        throw null;
                    }
                    WebView webView = bridge.webView;
                    if (webView == null) {
                        ArgChecks.throwUninitialized("webView");
                        throw null;
                    }
                    WebViewScripts.evaluate(webView, WebViewScripts.buildCall("onNFCNotEnabled", "disabled"));
                    return;
                } else {
                    // Within this branch dispatch is enabled first, then event code 13 reports the
                    // finished MRZ scan, then the MRZ text is parsed; a missing mrzData therefore
                    // throws after dispatch is already on.
                    activity.enableNfcDispatch();
                    DaonEventHelper daonEventHelper2 = activity.daonEventHelper;
                    if (daonEventHelper2 == null) {
                        ArgChecks.throwUninitialized("daonEventHelper");
                        throw null;
                    }
                    String str3 = activity.getString(R.string.mrz_scan_finished);
                    ArgChecks.checkNotNullExpressionValue(str3, "getString(R.string.mrz_scan_finished)");
                    daonEventHelper2.dispatch(new DaonEvent(13, str3));
                    String str4 = activity.mrzData;
                    if (str4 == null) {
                        ArgChecks.throwUninitialized("mrzData");
                        throw null;
                    }
                    // The parsed BacKeySpec's document number, date of birth and date of expiry
                    // are each cast to String and checked, so a parse that leaves any of them null
                    // stops here before any parameter is stored.
                    BacKeySpec spec = MrzParser.parseBacKey(str4);
                    String str = (String) spec.documentNumber;
                    ArgChecks.checkNotNullExpressionValue(str, "bacData.documentNumber");
                    String str5 = (String) spec.dateOfBirth;
                    ArgChecks.checkNotNullExpressionValue(str5, "bacData.dateOfBirth");
                    String str6 = (String) spec.dateOfExpiry;
                    ArgChecks.checkNotNullExpressionValue(str6, "bacData.dateOfExpiry");
                    // The three access values are written straight into the store's map under
                    // plain keys, while the flags below go through putBoolean with their own keys.
                    ConfigStore params = new ConfigStore();
                    HashMap values = params.values;
                    values.put("documentNumber", str);
                    values.put("dateOfBirth", str5);
                    values.put("dateOfExpiry", str6);
                    // The store is attached to the activity before the flags are added; since it
                    // is the same object, the activity still sees photo on, pace off and ef.data
                    // on.
                    activity.nfcParams = params;
                    params.putBoolean("daon.sdk.param.photo", true);
                    params.putBoolean("daon.sdk.param.pace", false);
                    params.putBoolean("daon.sdk.param.ef.data", true);
                    HashMap localizationStrings = activity.localizedStrings;
                    ArgChecks.checkNotNullParameter(localizationStrings, "localizationStrings");
                    // The dialog gets the activity's localized string map and a back reference to
                    // the activity, and with setCancelable(false) a back press or outside touch
                    // cannot close it.
                    NfcScanDialog dialog = new NfcScanDialog(activity);
                    dialog.localizationStrings = localizationStrings;
                    activity.nfcCustomDialog = dialog;
                    dialog.activity = activity;
                    dialog.setCancelable(false);

                    Dialog scanDialog = activity.nfcCustomDialog;
                    if (scanDialog == null) {
                        ArgChecks.throwUninitialized("nfcCustomDialog");
                        throw null;
                    }

                    // Without a window the dialog is stored on the activity but never shown, and
                    // nothing in this branch reports that.
                    Window dialogWindow = scanDialog.getWindow();
                    if (dialogWindow != null) {
                        // Color 0 is fully transparent, so only the dialog's own layout is
                        // visible.
                        dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
                        WindowManager.LayoutParams wmlp = dialogWindow.getAttributes();
                        ArgChecks.checkNotNullExpressionValue(
                                wmlp, "window.attributes");

                        // Gravity and the cleared dim flag are written into the window's own
                        // attribute object before show, so the dialog opens at the bottom without
                        // darkening the page behind it.
                        wmlp.gravity = Gravity.BOTTOM;
                        wmlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;

                        scanDialog = activity.nfcCustomDialog;
                        if (scanDialog == null) {
                            ArgChecks.throwUninitialized("nfcCustomDialog");
                            throw null;
                        }
                        scanDialog.show();
                        // Width and height are set after show and pushed with setAttributes: -1 is
                        // MATCH_PARENT, so the dialog spans the screen width, and -2 is
                        // WRAP_CONTENT, so its height follows its content.
                        wmlp.width = -1;
                        wmlp.height = -2;
                        dialogWindow.setAttributes(wmlp);
                    }
                    return;
                }
            case 1:
                ArgChecks.checkNotNullParameter(activity, "this$0");
                View view6 = activity.onboardingWebView;
                if (view6 == null) {
                    ArgChecks.throwUninitialized("onboardingWebView");
                    throw null;
                }
                // The web view is made visible before the overlay is checked, so a missing overlay
                // throws with the page already shown.
                view6.setVisibility(View.VISIBLE);
                View view7 = activity.loadingOverlay;
                if (view7 != null) {
                    view7.setVisibility(View.GONE);
                    return;
                } else {
                    ArgChecks.throwUninitialized("loadingOverlay");
                    throw null;
                }
            case 2:
                ArgChecks.checkNotNullParameter(activity, "this$0");
                String str = activity.getString(R.string.generic_error_message);
                ArgChecks.checkNotNullExpressionValue(str, "getString(R.string.generic_error_message)");
                // The same event object is dispatched to the helper and then used as the
                // activity's finish result.
                DaonEvent event = new DaonEvent(1, str);
                DaonEventHelper helper = activity.daonEventHelper;
                if (helper == null) {
                    ArgChecks.throwUninitialized("daonEventHelper");
                    throw null;
                }
                helper.dispatch(event);
                activity.finishWithResult(event);
                return;
            case 3:
                ArgChecks.checkNotNullParameter(activity, "this$0");
                String license = activity.nfcLicense;
                // Every run of this step replaces any earlier dispatcher with a new one built from
                // the activity's nfcLicense.
                activity.nfcHelper = new NfcForegroundDispatcher(activity, license);
                NfcForegroundDispatcher nfcHelper2 = activity.nfcHelper;
                NfcAdapter nfcAdapter1 = nfcHelper2.nfcAdapter;
                // Support is judged only by whether the dispatcher obtained an adapter; whether
                // NFC is switched on is left to step 0.
                if (nfcAdapter1 != null) {

                    Logger.log("checkNFCAvailability --> NFC is supported", null);
                    DaonWebBridge daonWebBridge = activity.onboardingJavaScriptHelperImpl;
                    if (daonWebBridge == null) {
                        ArgChecks.throwUninitialized("onboardingJavaScriptHelperImpl");
                        throw null;
                    }
                    WebView webView = daonWebBridge.webView;
                    if (webView == null) {
                        ArgChecks.throwUninitialized("webView");
                        throw null;
                    }
                    String script = WebViewScripts.buildCall("onNFCSupported");
                    WebViewScripts.evaluate(webView, script);
                    return;
                } else {
                    Logger.log("checkNFCAvailability --> NFC is not supported", null);
                    DaonEventHelper helper2 = activity.daonEventHelper;
                    if (helper2 == null) {
                        ArgChecks.throwUninitialized("daonEventHelper");
                        throw null;
                    }
                    String str1 = activity.getString(R.string.nfc_not_supported);
                    ArgChecks.checkNotNullExpressionValue(str1, "getString(R.string.nfc_not_supported)");
                    // Event code 6 carries the localized not-supported message, after which the
                    // page gets onNFCNotSupported with no arguments.
                    DaonEvent event2 = new DaonEvent(6, str1);
                    helper2.dispatch(event2);
                    DaonWebBridge daonWebBridge2 = activity.onboardingJavaScriptHelperImpl;
                    if (daonWebBridge2 == null) {
                        ArgChecks.throwUninitialized("onboardingJavaScriptHelperImpl");
                        throw null;
                    }
                    WebView webView2 = daonWebBridge2.webView;
                    if (webView2 == null) {
                        ArgChecks.throwUninitialized("webView");
                        throw null;
                    }
                    String script2 = WebViewScripts.buildCall("onNFCNotSupported");
                    WebViewScripts.evaluate(webView2, script2);
                    return;
                }
            default:
                ArgChecks.checkNotNullParameter(activity, "this$0");
                Dialog dialog = activity.nfcCustomDialog;
                // Unlike the other steps, a dialog that was never created is not an error here:
                // the step just returns, as it does when the dialog is already hidden.
                if (dialog != null && dialog.isShowing()) {
                    Dialog dialog1 = activity.nfcCustomDialog;
                    if (dialog1 != null) {
                        dialog1.dismiss();
                        return;
                    } else {
                        ArgChecks.throwUninitialized("nfcCustomDialog");
                        throw null;
                    }
                }
                return;
        }
    }

}
