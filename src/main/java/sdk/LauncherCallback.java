package sdk;

import android.content.Intent;
import android.webkit.URLUtil;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;

import app.logging.Logger;
import app.model.DaonEvent;

import com.journeyapps.barcodescanner.ScanIntentResult;
import com.qualevik.trustsdk.DaonTrustSDK;
import com.qualevik.trustsdk.model.DaonOptions;

import ie.dsp.mygovid.R;

/**
 * DaonTrustSDK's result callbacks: mode 0 the onboarding activity's result, mode 1 the camera permission answer,
 * mode 2 the QR scanner's result. Every outcome reaches the host as an event through the SDK's event helper.
 */
public final class LauncherCallback implements ActivityResultCallback {
   public final DaonTrustSDK sdk;
   public final int mode;

   public LauncherCallback(DaonTrustSDK sdk, int mode) {
      this.sdk = sdk;
      this.mode = mode;
   }

   @Override
   public void onActivityResult(Object result) {
      DaonTrustSDK sdk = this.sdk;
      switch (this.mode) {
         case 0: {
            // DaonStartActivity puts its final event under "ActivityResultEvent"; a back press before the page
            // loaded finishes with no data, so nothing is sent.
            ActivityResult activityResult = (ActivityResult) result;
            Intent data = activityResult.getData();
            DaonEvent event = data == null ? null : (DaonEvent) data.getParcelableExtra("ActivityResultEvent");
            Logger.log("webViewActivity result: " + activityResult.getResultCode() + " " + event, null);
            if (event != null) {
               sdk.eventHelper.dispatch(event);
            }
            return;
         }
         case 1: {
            if (Boolean.TRUE.equals(result)) {
               ActivityResultLauncher qrLauncher = sdk.qrScannerLauncher;
               qrLauncher.launch(DaonTrustSDK.createQrScanOptions(sdk.options.getQrInstructionLabel()));
            } else {
               sdk.eventHelper.dispatch(new DaonEvent(19, sdk.activity.getString(R.string.camera_permission_error)));
            }
            return;
         }
         case 2: {
            String contents = ((ScanIntentResult) result).getContents();
            if (contents == null) {
               // The user left the scanner without a code.
               sdk.eventHelper.dispatch(new DaonEvent(5, sdk.activity.getString(R.string.qr_scan_interrupted)));
            } else if (!URLUtil.isNetworkUrl(contents)) {
               sdk.eventHelper.dispatch(new DaonEvent(4, sdk.activity.getString(R.string.qr_code_invalid)));
            } else {
               sdk.eventHelper.dispatch(new DaonEvent(3, sdk.activity.getString(R.string.qr_scan_success)));
               // The code supplies the server URL that was empty, and the web flow starts with it.
               DaonOptions options = sdk.options;
               options.setServerUrl(contents);
               sdk.start(options);
            }
            return;
         }
         default:
            throw new IllegalStateException("mode " + this.mode);
      }
   }
}
