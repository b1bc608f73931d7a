/*
 * Serves dialog button clicks through one class: action picks the branch, and target is cast to
 * the type that branch expects. The branches open this app's system details page and reload the
 * web view, or close an activity, which is either the fragment's host or one held by an
 * ActivityHolder.
 */
package app.webview;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.qualevik.dsppoc.WebViewFragment;

import app.runtime.ArgChecks;

import app.callback.ActivityHolder;

public final class WebViewDialogListener implements DialogInterface.OnClickListener {
    public final int action;
    public final Object target;

    public WebViewDialogListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        int action = this.action;
        Object obj = this.target;
        switch (action) {
            case 0:
                WebViewFragment webViewFragment = (WebViewFragment) obj;
                ArgChecks.checkNotNullParameter(webViewFragment, "this$0");
                Log.d(WebViewFragment.logTag, "openAppSettings: ");
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                // The package-scheme URI points the settings screen at this app's own details
                // page.
                intent.setData(Uri.fromParts("package", webViewFragment.requireActivity().getPackageName(), null));
                webViewFragment.startActivity(intent);
                WebView webView = webViewFragment.webView;
                if (webView == null) {
                    // An unset webView throws here, after the settings screen has already been
                    // started.
                    ArgChecks.throwUninitializedPropertyAccessException("webView");
                    throw null;
                }
                // The start URL is loaded again in the same web view.
                webView.loadUrl(webViewFragment.getStartUrl());
                break;
            case 1:
                Fragment webViewFragment2 = (WebViewFragment) obj;
                ArgChecks.checkNotNullParameter(webViewFragment2, "this$0");
                // Finishing the host activity closes the whole screen, not only this fragment.
                webViewFragment2.requireActivity().finish();
                break;
            default:
                int code = ActivityHolder.resultCode;
                ((ActivityHolder) obj).activity.finish();
                break;
        }
    }
}
