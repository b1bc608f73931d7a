package com.qualevik.trustsdk.activities;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * The SDK's QR scanner screen (DaonTrustSDK.createQrScanOptions), the library's capture screen as it is.
 */
public class QRCaptureActivity extends CaptureActivity {
}
