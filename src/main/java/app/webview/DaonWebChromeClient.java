/*
 * WebChromeClient that logs page console messages and permission requests. For a permission
 * request it keeps the request. When the request's first resource mentions VIDEO_CAPTURE, it asks
 * the listener activity to launch the camera permission request.
 */
package app.webview;

import android.Manifest;
import android.webkit.ConsoleMessage;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;

import com.qualevik.trustsdk.activities.DaonStartActivity;

import app.logging.Logger;
import app.runtime.ArgChecks;
import app.solrovik.DaonWebViewListener;

public final class DaonWebChromeClient extends WebChromeClient {
    public PermissionRequest permissionRequest;
    public final DaonWebViewListener listener;

    public DaonWebChromeClient(DaonWebViewListener daonWebViewListener) {
        ArgChecks.checkParameterNotNull(daonWebViewListener, "daonWebViewListener");
        this.listener = daonWebViewListener;
    }

    @Override // android.webkit.WebChromeClient
    public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        Logger.log("onConsoleMessage: " + (consoleMessage != null ? consoleMessage.message() : null), null);
        // Logging does not change handling: the result is whatever the base class returns.
        return super.onConsoleMessage(consoleMessage);
    }

    @Override // android.webkit.WebChromeClient
    public final void onPermissionRequest(PermissionRequest permissionRequest) {
        Logger.log("onPermissionRequest: " + permissionRequest, null);
        if (permissionRequest != null) {
            // Each non-null request replaces the one stored before it.
            this.permissionRequest = permissionRequest;
            // Only the first resource is checked. An empty resource array throws
            // ArrayIndexOutOfBoundsException.
            String resource = permissionRequest.getResources()[0];
            ArgChecks.checkValueNotNull(resource, "request.resources[0]");
            DaonWebViewListener daonWebViewListener = this.listener;
            // A listener of any other type fails here with ClassCastException.
            DaonStartActivity daonStartActivity = (DaonStartActivity) daonWebViewListener;
            Logger.log("onRequestPermission: ".concat(resource), null);
            // Other resources are only logged; no permission launch follows.
            if (resource.contains("VIDEO_CAPTURE")) {
                daonStartActivity.permissionLauncher.launch(Manifest.permission.CAMERA);
            }
        }
    }
}
