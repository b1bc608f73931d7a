package app.callback;

import com.journeyapps.barcodescanner.BarcodeResult;

/**
 * Receives a decoded barcode.
 */
public interface ResultListener {
    void onResult(BarcodeResult result);
}
