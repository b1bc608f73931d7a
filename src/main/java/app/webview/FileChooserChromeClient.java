package app.webview;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import app.passport.ScanUtils;

import com.qualevik.dsppoc.WebViewFragment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import lombok.SneakyThrows;

import app.runtime.ArgChecks;

import app.fileprovider.FileProviderRoots;

/**
 * Offers an image picker plus a camera capture. The capture is written to a temporary file exposed
 * through a content URI.
 */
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
        ArrayList arrayList = new ArrayList();
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.setType("image/*");
        arrayList.add(intent);
        Intent intent2 = new Intent("android.media.action.IMAGE_CAPTURE");
        // Each call creates a new temporary file in the app's external pictures directory.
        File fileCreateTempFile = File.createTempFile("image_capture", ".jpg", webViewFragment.requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES));
        FileProviderRoots fileProviderRoots = FileProvider.c(webViewFragment.requireContext(), 0, webViewFragment.requireContext().getPackageName() + ".fileprovider");
        String canonicalPath = null;
        try {
            canonicalPath = fileCreateTempFile.getCanonicalPath();
        } catch (IOException unused) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + fileCreateTempFile);
        }
        // Pick the most specific configured root that contains the file
        Map.Entry<String, File> bestEntry = null;
        // The longest matching root path wins. For example, if roots /a and /a/b both contain
        // /a/b/c.jpg, /a/b is used.
        for (Map.Entry<String, File> entry : fileProviderRoots.rootDirs.entrySet()) {
            String path = entry.getValue().getPath();
            if (FileProviderRoots.isWithin(canonicalPath, path)) {
                if (bestEntry == null) {
                    bestEntry = entry;
                } else {
                    String path2 = entry.getValue().getPath();
                    int length = path2.length();
                    String path3 = bestEntry.getValue().getPath();
                    if (length > path3.length()) {
                        bestEntry = entry;
                    }
                }
            }
        }
        // With no matching root the chooser is not shown, and the exception propagates from this
        // callback.
        if (bestEntry == null) {
            throw new IllegalArgumentException(ScanUtils.concat("Failed to find configured root that contains ", canonicalPath));
        }
        String path4 = bestEntry.getValue().getPath();
        // Strips the root and its separator. For example, root /x/pics and file /x/pics/img.jpg
        // leave "img.jpg".
        if (path4.endsWith("/")) {
            canonicalPath = canonicalPath.substring(path4.length());
        } else {
            canonicalPath = canonicalPath.substring(path4.length() + 1);
        }
        // The path is the encoded root name, '/', and then the relative path encoded with its
        // slashes kept. The fragment keeps this URI for reading the captured image later.
        webViewFragment.cameraImageUri = new Uri.Builder().scheme("content").authority(fileProviderRoots.authority).encodedPath(Uri.encode(bestEntry.getKey()) + '/' + Uri.encode(canonicalPath, "/")).build();
        Uri uri = webViewFragment.cameraImageUri;
        ArgChecks.checkNotNull(uri);
        intent2.putExtra("output", uri);
        arrayList.add(intent2);
        // The picker is the chooser's main target. The collected intents are offered alongside it
        // as initial intents.
        Intent intentCreateChooser = Intent.createChooser(intent, "Select Image");
        intentCreateChooser.putExtra("android.intent.extra.INITIAL_INTENTS", (Parcelable[]) arrayList.toArray(new Intent[0]));
        // The chosen result comes back to the fragment under request code 678123.
        webViewFragment.startActivityForResult(intentCreateChooser, 678123);
        // Returning true tells the WebView that filePathCallback will be answered later. It must
        // then be invoked exactly once with the result.
        webViewFragment.filePathCallback = valueCallback;
        return true;
    }
}
