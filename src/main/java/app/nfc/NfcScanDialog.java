/*
 * Shows a modal NFC scan prompt over the activity and changes its look as the scan progresses.
 * onCreate inflates the layout, binds four views, fills the texts from localizationStrings with
 * string-resource fallbacks and starts a looping raw-resource animation. setScanState then
 * switches between the scanning layout, where the animation and cancel button are shown, and a
 * success or failure layout with a status icon and message. The cancel button leads to onClick,
 * which notifies the activity, the event helper and the web page, then dismisses. The constructor
 * does not set localizationStrings or activity, so both must be assigned before onCreate and
 * onClick run.
 */
package app.nfc;

import app.passport.ScanUtils;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import app.solrovik.DaonWebBridge;
import app.nfc.text.NfcScanState;
import app.vision.WebViewScripts;

import com.qualevik.trustsdk.activities.DaonStartActivity;

import ie.dsp.mygovid.R;

import app.runtime.ArgChecks;

import app.events.DaonEventHelper;

import app.model.DaonEvent;

import app.logging.Logger;

import androidx.core.content.ContextCompat;

import java.util.HashMap;

/**
 * Acts as its own click listener; onCreate registers it on the cancel button only.
 */
public final class NfcScanDialog extends Dialog implements View.OnClickListener {
    /**
     * Bound in onCreate; hidden in the success and failure layouts and shown again while scanning.
     */
    public Button cancelButton;
    /**
     * Set to INVISIBLE once a result is shown, so it keeps its layout space; set to VISIBLE while
     * scanning.
     */
    public VideoView animationView;
    /**
     * Receives the cancel side effects in onClick; the constructor does not set it, so it must be
     * assigned before the button can be clicked.
     */
    public DaonStartActivity activity;
    /**
     * Holds the reading-wait text at first, then the finished or failed text.
     */
    public TextView statusText;
    /**
     * Maps NfcScanState keys to caller-supplied strings; a key that is absent or maps to null
     * falls back to a string resource. It must be non-null before onCreate runs.
     */
    public HashMap localizationStrings;
    /**
     * Set to GONE while scanning, so it takes no space; made VISIBLE with a success or error
     * drawable once a result is shown.
     */
    public ImageView statusImage;
    /**
     * The field starts at 3, the scanning layout the dialog opens with, so a first setScanState(3)
     * is a no-op.
     */
    public int scanState = 3;

    /**
     * Applies a state encoded as ordinal + 1: 1 shows success, 2 shows failure and 3 restores the
     * scanning layout. Repeating the current value returns at once. The field is stored before any
     * view is touched, so values outside 1 to 3 update it without changing any view, and 0 never
     * reaches the view code. The views are bound in onCreate, so a change made before the dialog
     * is created fails at the first null view.
     */
    public final void setScanState(int i) {
        ScanUtils.checkEnumNotNull(i, "scanState");
        if (this.scanState != i) {
            this.scanState = i;
            if (i == 0) {
                throw null;
            }
            // states are stored as ordinal + 1
            int ordinal = i - 1;
            // Ordinal 0 (i = 1) skips both inner branches and falls through to the success layout
            // at the end of the method.
            if (ordinal != 0) {
                if (ordinal == 1) {
                    VideoView videoView = this.animationView;
                    if (videoView == null) {
                        ArgChecks.throwUninitialized("vvNFCAnimation");
                        throw null;
                    }
                    // 4 is View.INVISIBLE: the animation keeps its space while the icon takes its
                    // place.
                    videoView.setVisibility(4);
                    ImageView imageView = this.statusImage;
                    if (imageView == null) {
                        ArgChecks.throwUninitialized("ivStatusImage");
                        throw null;
                    }
                    imageView.setVisibility(0);
                    ImageView imageView2 = this.statusImage;
                    if (imageView2 == null) {
                        ArgChecks.throwUninitialized("ivStatusImage");
                        throw null;
                    }
                    imageView2.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_status_error));
                    ImageView imageView3 = this.statusImage;
                    if (imageView3 == null) {
                        ArgChecks.throwUninitialized("ivStatusImage");
                        throw null;
                    }
                    imageView3.setContentDescription(getContext().getString(R.string.nfc_scan_status_failure_descriptor));
                    ImageView imageView4 = this.statusImage;
                    if (imageView4 == null) {
                        ArgChecks.throwUninitialized("ivStatusImage");
                        throw null;
                    }
                    // Focus moves to the icon, which now carries the failure content description.
                    imageView4.requestFocus();
                    TextView textView = this.statusText;
                    if (textView == null) {
                        ArgChecks.throwUninitialized("tvNFCScanMessage");
                        throw null;
                    }
                    HashMap hashMap = this.localizationStrings;
                    if (hashMap == null) {
                        ArgChecks.throwUninitialized("localizationStrings");
                        throw null;
                    }
                    // Example: if the map has no NFC_SCAN_FAILED entry, the lookup yields null and
                    // the message becomes the nfc_scan_failed_dialog_label resource.
                    String str = (String) hashMap.get(NfcScanState.NFC_SCAN_FAILED);
                    textView.setText(str != null ? str : getContext().getString(R.string.nfc_scan_failed_dialog_label));
                    Button button = this.cancelButton;
                    if (button != null) {
                        // The hidden button can no longer be clicked, so onClick is not reachable
                        // from this state.
                        button.setVisibility(4);
                        return;
                    } else {
                        ArgChecks.throwUninitialized("btnScanCancel");
                        throw null;
                    }
                }
                // Only ordinal 2 (i = 3) continues; any other value returns with the field already
                // updated.
                if (ordinal != 2) {
                    return;
                }
                VideoView videoView2 = this.animationView;
                if (videoView2 == null) {
                    ArgChecks.throwUninitialized("vvNFCAnimation");
                    throw null;
                }
                // Scanning layout: the animation is made VISIBLE (0), the icon GONE (8) and the
                // cancel button visible again.
                videoView2.setVisibility(0);
                ImageView imageView5 = this.statusImage;
                if (imageView5 == null) {
                    ArgChecks.throwUninitialized("ivStatusImage");
                    throw null;
                }
                imageView5.setVisibility(8);
                Button button2 = this.cancelButton;
                if (button2 != null) {
                    button2.setVisibility(0);
                    return;
                } else {
                    ArgChecks.throwUninitialized("btnScanCancel");
                    throw null;
                }
            }
            // Success layout, reached only with i = 1; it mirrors the failure branch with the
            // success drawable, the success description and the NFC_SCAN_FINISHED text.
            VideoView videoView3 = this.animationView;
            if (videoView3 == null) {
                ArgChecks.throwUninitialized("vvNFCAnimation");
                throw null;
            }
            videoView3.setVisibility(4);
            ImageView imageView6 = this.statusImage;
            if (imageView6 == null) {
                ArgChecks.throwUninitialized("ivStatusImage");
                throw null;
            }
            imageView6.setVisibility(0);
            ImageView imageView7 = this.statusImage;
            if (imageView7 == null) {
                ArgChecks.throwUninitialized("ivStatusImage");
                throw null;
            }
            imageView7.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_status_success));
            ImageView imageView8 = this.statusImage;
            if (imageView8 == null) {
                ArgChecks.throwUninitialized("ivStatusImage");
                throw null;
            }
            imageView8.setContentDescription(getContext().getString(R.string.nfc_scan_status_success_descriptor));
            ImageView imageView9 = this.statusImage;
            if (imageView9 == null) {
                ArgChecks.throwUninitialized("ivStatusImage");
                throw null;
            }
            imageView9.requestFocus();
            TextView textView2 = this.statusText;
            if (textView2 == null) {
                ArgChecks.throwUninitialized("tvNFCScanMessage");
                throw null;
            }
            HashMap hashMap2 = this.localizationStrings;
            if (hashMap2 == null) {
                ArgChecks.throwUninitialized("localizationStrings");
                throw null;
            }
            String str2 = (String) hashMap2.get(NfcScanState.NFC_SCAN_FINISHED);
            textView2.setText(str2 != null ? str2 : getContext().getString(R.string.nfc_scan_finished_dialog_label));
            Button button3 = this.cancelButton;
            if (button3 != null) {
                button3.setVisibility(4);
            } else {
                ArgChecks.throwUninitialized("btnScanCancel");
                throw null;
            }
        }
    }

    /**
     * Cancelling runs the steps in a fixed order: nfcScanState is set, NFC dispatch is disabled,
     * event 10 is dispatched, the page's onNfcScanCanceled is called, nfcInterrupted is set, and the
     * dialog closes. If daonEventHelper or onboardingJavaScriptHelperImpl is null, the call throws
     * after the earlier steps have already run, and the dialog stays open.
     */
    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ArgChecks.checkParameterNotNull(view, "view");
        // A missing activity is caught before any side effect happens, unlike the later checks.
        DaonStartActivity daonStartActivity = this.activity;
        if (daonStartActivity == null) {
            ArgChecks.throwUninitialized("nfcActionListener");
            throw null;
        }
        // Written before the helpers are checked, so the value stays 2 even if a later step
        // throws.
        daonStartActivity.nfcScanState = 2;
        Logger.log("onScanCanceled: ", null);
        daonStartActivity.disableNfcDispatch();
        DaonEventHelper daonEventHelper = daonStartActivity.daonEventHelper;
        if (daonEventHelper == null) {
            ArgChecks.throwUninitialized("daonEventHelper");
            throw null;
        }
        String string = daonStartActivity.getString(R.string.nfc_scan_cancelled);
        ArgChecks.checkExpressionNotNull(string, "getString(R.string.nfc_scan_cancelled)");
        // Event 10 carries the localized cancellation text and goes out before the page is
        // notified.
        daonEventHelper.dispatch(new DaonEvent(10, string));
        DaonWebBridge daonWebBridge = daonStartActivity.onboardingJavaScriptHelperImpl;
        if (daonWebBridge != null) {
            WebView webView = daonWebBridge.webView;
            // A bridge whose webView is null also throws here, after the event has already been
            // dispatched.
            if (webView == null) {
                ArgChecks.throwUninitialized("webView");
                throw null;
            }
            WebViewScripts.evaluate(webView, WebViewScripts.buildCall("onNfcScanCanceled"));
            // Set only once the page call has been made.
            daonStartActivity.nfcInterrupted = true;
            dismiss();
            return;
        }
        ArgChecks.throwUninitialized("onboardingJavaScriptHelperImpl");
        throw null;
    }

    /**
     * Builds the dialog in a fixed order: layout, view binding, texts, then animation. Every text
     * lookup needs localizationStrings to be non-null, and each one falls back to a string
     * resource when the map has no usable entry.
     */
    @Override // android.app.Dialog
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // 1 is Window.FEATURE_NO_TITLE; it must be requested before setContentView adds content.
        requestWindowFeature(1);
        setContentView(R.layout.nfc_custom_dialog);
        // Each of the four views is passed through ArgChecks.checkExpressionNotNull before it is
        // stored, so setScanState and onClick find them bound afterwards.
        View findViewById = findViewById(R.id.btn_nfc_scan_cancel);
        ArgChecks.checkExpressionNotNull(findViewById, "findViewById(R.id.btn_nfc_scan_cancel)");
        this.cancelButton = (Button) findViewById;
        View findViewById2 = findViewById(R.id.tv_nfc_scan_message);
        ArgChecks.checkExpressionNotNull(findViewById2, "findViewById(R.id.tv_nfc_scan_message)");
        this.statusText = (TextView) findViewById2;
        View findViewById3 = findViewById(R.id.vv_nfc_scan_animation);
        ArgChecks.checkExpressionNotNull(findViewById3, "findViewById(R.id.vv_nfc_scan_animation)");
        this.animationView = (VideoView) findViewById3;
        View findViewById4 = findViewById(R.id.iv_status_image);
        ArgChecks.checkExpressionNotNull(findViewById4, "findViewById(R.id.iv_status_image)");
        this.statusImage = (ImageView) findViewById4;
        Button button = this.cancelButton;
        if (button == null) {
            ArgChecks.throwUninitialized("btnScanCancel");
            throw null;
        }
        // Sends cancel clicks to this dialog's onClick.
        button.setOnClickListener(this);
        // The title view is not kept in a field; it is filled once, from NFC_READY_TO_SCAN or the
        // nfc_ready_to_scan resource.
        TextView textView = (TextView) findViewById(R.id.tv_nfc_title);
        HashMap hashMap = this.localizationStrings;
        if (hashMap == null) {
            ArgChecks.throwUninitialized("localizationStrings");
            throw null;
        }
        String str = (String) hashMap.get(NfcScanState.NFC_READY_TO_SCAN);
        textView.setText(str != null ? str : getContext().getString(R.string.nfc_ready_to_scan));
        TextView textView2 = this.statusText;
        if (textView2 == null) {
            ArgChecks.throwUninitialized("tvNFCScanMessage");
            throw null;
        }
        HashMap hashMap2 = this.localizationStrings;
        if (hashMap2 == null) {
            ArgChecks.throwUninitialized("localizationStrings");
            throw null;
        }
        String str2 = (String) hashMap2.get(NfcScanState.NFC_READING_WAIT);
        textView2.setText(str2 != null ? str2 : getContext().getString(R.string.nfc_reading_wait_msg_def));
        Button button2 = this.cancelButton;
        if (button2 == null) {
            ArgChecks.throwUninitialized("btnScanCancel");
            throw null;
        }
        HashMap hashMap3 = this.localizationStrings;
        if (hashMap3 == null) {
            ArgChecks.throwUninitialized("localizationStrings");
            throw null;
        }
        String str3 = (String) hashMap3.get(NfcScanState.NFC_CANCEL_DIALOG);
        button2.setText(str3 != null ? str3 : getContext().getString(R.string.cancel_dialog_label));
        // Resolves the raw resource by name at runtime and builds an android.resource URI from the
        // package name and that numeric ID.
        int identifier = getContext().getResources().getIdentifier("nfc_dialog_animation", "raw", getContext().getPackageName());
        Uri parse = Uri.parse("android.resource://" + getContext().getPackageName() + "/" + identifier);
        ArgChecks.checkExpressionNotNull(parse, "parse(\"android.resource:…ext.packageName}/$resID\")");
        VideoView videoView = this.animationView;
        if (videoView == null) {
            ArgChecks.throwUninitialized("vvNFCAnimation");
            throw null;
        }
        videoView.setVideoURI(parse);
        VideoView videoView2 = this.animationView;
        if (videoView2 == null) {
            ArgChecks.throwUninitialized("vvNFCAnimation");
            throw null;
        }
        // VideoView is a SurfaceView; placing its surface on top keeps the video drawn above the
        // dialog window.
        videoView2.setZOrderOnTop(true);
        VideoView videoView3 = this.animationView;
        if (videoView3 == null) {
            ArgChecks.throwUninitialized("vvNFCAnimation");
            throw null;
        }
        // Playback starts straight away; the listener set next turns on looping once the player is
        // prepared.
        videoView3.start();
        VideoView videoView4 = this.animationView;
        if (videoView4 != null) {
            videoView4.setOnPreparedListener(new LoopingPreparedListener());
        } else {
            ArgChecks.throwUninitialized("vvNFCAnimation");
            throw null;
        }
    }

    /**
     * Uses the activity only as the dialog's Context; the activity field is left unset here.
     */
    public NfcScanDialog(DaonStartActivity daonStartActivity) {
        super(daonStartActivity);
    }
}
