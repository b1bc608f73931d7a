/*
 * WebViewClient that checks its arguments for null and keeps every navigation inside the WebView
 * by never overriding URL loading.
 */
package app.webview;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.runtime.ArgChecks;

public final class DaonWebViewClient extends WebViewClient {
    public DaonWebViewClient() {
    }

    @Override // android.webkit.WebViewClient
    public final boolean shouldOverrideUrlLoading(WebView webView, String str) {
        ArgChecks.checkParameterNotNull(webView, "view");
        ArgChecks.checkParameterNotNull(str, "url");
        // Returning false lets the WebView load the URL itself. The same holds for the
        // request-based overload below.
        return false;
    }

    @Override // android.webkit.WebViewClient
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        ArgChecks.checkParameterNotNull(webView, "view");
        ArgChecks.checkParameterNotNull(webResourceRequest, "request");
        return false;
    }
}
