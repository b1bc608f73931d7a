/*
 * Answers a web page's file input by starting a system chooser that offers image picking plus a
 * camera capture into a new temporary file. The capture target's content URI and the WebView's
 * result callback are both stored on the fragment. The fragment receives the chosen result under
 * FILE_CHOOSER_REQUEST and is expected to pass it to that callback.
 */
package app.webview;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.qualevik.dsppoc.WebViewFragment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import lombok.SneakyThrows;

import app.runtime.ArgChecks;

public final class FileChooserChromeClient extends WebChromeClient {
    public final WebViewFragment fragment;

    public FileChooserChromeClient(WebViewFragment webViewFragment) {
        this.fragment = webViewFragment;
    }

    @Override 
    @SneakyThrows
    public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
        WebViewFragment webViewFragment = this.fragment;
        Log.d(WebViewFragment.logTag, "onShowFileChooser: ");
        // The camera capture offered below needs the permission; a refusal offers the app's system settings.
        if (ContextCompat.checkSelfPermission(webViewFragment.requireContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The request is only launched, not awaited, so the chooser below opens whether or not
            // the permission has been granted yet.
            webViewFragment.cameraPermissionLauncher.launch(Manifest.permission.CAMERA);
        }
        ArrayList arrayList = new ArrayList();
        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickIntent.setType("image/*");
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // An IOException from creating the file escapes unchecked through SneakyThrows. Each call
        // creates another file.
        File fileCreateTempFile = File.createTempFile("image_capture", ".jpg", webViewFragment.requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES));
        // The fragment keeps this content URI for reading the captured image later. A file outside
        // the configured roots throws IllegalArgumentException, and the chooser is not shown.
        webViewFragment.cameraImageUri = FileProvider.getUriForFile(webViewFragment.requireContext(), webViewFragment.requireContext().getPackageName() + ".fileprovider", fileCreateTempFile);
        Uri uri = webViewFragment.cameraImageUri;
        ArgChecks.checkNotNull(uri);
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        arrayList.add(captureIntent);
        Intent intentCreateChooser = Intent.createChooser(pickIntent, "Select Image");
        // The capture intent appears as an extra entry beside the apps that answer the image pick.
        intentCreateChooser.putExtra("android.intent.extra.INITIAL_INTENTS", (Parcelable[]) arrayList.toArray(new Intent[0]));
        webViewFragment.startActivityForResult(intentCreateChooser, WebViewFragment.FILE_CHOOSER_REQUEST);
        // Returning true tells the WebView that this callback will be answered later, and the
        // fragment holds it until the chooser result arrives.
        webViewFragment.filePathCallback = valueCallback;
        return true;
    }
}
