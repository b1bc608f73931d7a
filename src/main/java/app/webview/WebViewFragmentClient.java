/*
 * Routes the embedded browser's navigation and error events back into WebViewFragment. Each link
 * navigation changes the settings icon's visibility and goes to the fragment's own URL handling
 * instead of WebView's default loading. Load, HTTP and SSL errors decide whether the network error
 * screen is shown. The fragment's openSettingsImageView must be set before any navigation, or the
 * client throws.
 */
package app.webview;

import android.net.http.SslError;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.qualevik.dsppoc.WebViewFragment;

import app.runtime.ArgChecks;

public final class WebViewFragmentClient extends WebViewClient {
    public final WebViewFragment fragment;

    @Override // android.webkit.WebViewClient
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        WebViewFragment webViewFragment = this.fragment;
        // Throws if the fragment has not assigned the icon yet.
        ImageView imageView = webViewFragment.openSettingsImageView;
        if (imageView == null) {
            ArgChecks.throwUninitializedPropertyAccessException("openSettingsImageView");
            throw null;
        }
        // The visibility change happens on every navigation, even one that then falls through to
        // the default handling.
        imageView.setVisibility(4);
        if ((webResourceRequest != null ? webResourceRequest.getUrl() : null) != null) {
            Log.d(WebViewFragment.logTag, "shouldOverrideUrlLoading: url = " + webResourceRequest.getUrl());
            String urlLoadingStr = webResourceRequest.getUrl().toString();
            ArgChecks.checkNotNullExpressionValue(urlLoadingStr, "request.url.toString()");
            // Returning true stops WebView from loading the URL itself, so any loading is left to
            // handleWebViewRequest.
            WebViewFragment.handleWebViewRequest(webViewFragment, webView, urlLoadingStr);
            return true;
        }
        // Reached only for a null request or URL, and the default implementation then decides.
        return super.shouldOverrideUrlLoading(webView, webResourceRequest);
    }

    @Override // android.webkit.WebViewClient
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        WebViewFragment webViewFragment = this.fragment;
        ImageView imageView = webViewFragment.openSettingsImageView;
        if (imageView == null) {
            ArgChecks.throwUninitializedPropertyAccessException("openSettingsImageView");
            throw null;
        }
        imageView.setVisibility(4);
        if (url != null) {
            Log.d(WebViewFragment.logTag, "shouldOverrideUrlLoading: " + url);
            WebViewFragment.handleWebViewRequest(webViewFragment, webView, url);
            return true;
        }
        // url is null here, so the default handling receives the text "null".
        return super.shouldOverrideUrlLoading(webView, String.valueOf(url));
    }

    public WebViewFragmentClient(WebViewFragment webViewFragment) {
        this.fragment = webViewFragment;
    }

    @Override // android.webkit.WebViewClient
    public final void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        CharSequence description;
        if (webResourceError == null) {
            // A null error logs an empty description.
            description = "";
        } else {
            description = webResourceError.getDescription();
        }
        Log.d(WebViewFragment.logTag, "onReceivedError: " + ((Object) description));
        // Every reported load error shows the error screen, whether it comes from the page itself
        // or from any resource it loads.
        WebViewFragment.showNetworkError(this.fragment);
        super.onReceivedError(webView, webResourceRequest, webResourceError);
    }

    @Override // android.webkit.WebViewClient
    public final void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
        String string = webResourceResponse != null ? webResourceResponse.getStatusCode() + " " + webResourceResponse.getReasonPhrase() : "";
        Log.d(WebViewFragment.logTag, "onReceivedHttpError: " + string);
        // Only a failing response for the start URL shows the error screen, and the URL must match
        // as exact text. A 404 on the start URL shows it, but a 404 on an image or on that URL
        // with an added query does not, and no status from 200 to 299 ever shows it.
        if ((webResourceRequest != null ? webResourceRequest.getUrl() : null) != null && webResourceResponse != null) {
            String string2 = webResourceRequest.getUrl().toString();
            WebViewFragment webViewFragment = this.fragment;
            if (ArgChecks.areEqual(string2, webViewFragment.getStartUrl()) && (webResourceResponse.getStatusCode() < 200 || webResourceResponse.getStatusCode() >= 300)) {
                WebViewFragment.showNetworkError(webViewFragment);
            }
        }
        super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
    }

    @Override // android.webkit.WebViewClient
    public final void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        Integer numValueOf;
        // The error screen is shown before anything else, for any SSL error and also for a null
        // one.
        WebViewFragment.showNetworkError(this.fragment);
        // The default handling cancels the load rather than proceeding.
        super.onReceivedSslError(webView, sslErrorHandler, sslError);
        if (sslError != null) {
            numValueOf = Integer.valueOf(sslError.getPrimaryError());
        } else {
            numValueOf = null;
        }
        // The nested checks test the primary error in the order 4, 1, 2, 5, 6, 0, 3 and log the
        // matching label. A null error or any other value logs nothing.
        if (numValueOf == null || numValueOf.intValue() != 4) {
            if (numValueOf == null || numValueOf.intValue() != 1) {
                if (numValueOf == null || numValueOf.intValue() != 2) {
                    if (numValueOf == null || numValueOf.intValue() != 5) {
                        if (numValueOf == null || numValueOf.intValue() != 6) {
                            if (numValueOf == null || numValueOf.intValue() != 0) {
                                if (numValueOf != null && numValueOf.intValue() == 3) {
                                    Log.d(WebViewFragment.logTag, "onReceivedSslError: Untrusted");
                                    return;
                                }
                                return;
                            }
                            Log.d(WebViewFragment.logTag, "onReceivedSslError: Not yet valid");
                            return;
                        }
                        Log.d(WebViewFragment.logTag, "onReceivedSslError: Max Error");
                        return;
                    }
                    Log.d(WebViewFragment.logTag, "onReceivedSslError: Invalid");
                    return;
                }
                Log.d(WebViewFragment.logTag, "onReceivedSslError: ID Mismatch");
                return;
            }
            Log.d(WebViewFragment.logTag, "onReceivedSslError: Expired");
            return;
        }
        Log.d(WebViewFragment.logTag, "onReceivedSslError: Date Invalid");
    }
}
