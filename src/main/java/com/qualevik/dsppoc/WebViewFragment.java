package com.qualevik.dsppoc;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.fragment.NavHostFragment;
import androidx.preference.PreferenceManager;

import app.runtime.ArgChecks;

import app.webview.FileChooserChromeClient;
import app.webview.WebViewClickListener;
import app.webview.WebViewDialogListener;
import app.webview.WebViewFragmentClient;

import com.qualevik.trustsdk.DaonTrustSDK;
import com.qualevik.trustsdk.model.DaonOptions;

import ie.dsp.mygovid.R;

/**
 * The main screen: the portal in a WebView, with the settings image on the start page. Links of the
 * portal's own host load here; a link to another host starts the onboarding SDK.
 */
public final class WebViewFragment extends Fragment {
    public static final String logTag = "WebViewFragment";
    // Request code of the file chooser started by FileChooserChromeClient.
    public static final int FILE_CHOOSER_REQUEST = 678123;

    public WebView webView;
    public ImageView openSettingsImageView;
    public Uri cameraImageUri;
    public ValueCallback<Uri[]> filePathCallback;

    // A refused camera permission offers the app's system settings (WebViewDialogListener).
    public final ActivityResultLauncher<String> cameraPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(), granted -> {
                if (!granted) {
                    showAppSettingsDialog();
                }
            });

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ArgChecks.requireParam(inflater, "inflater");
        return inflater.inflate(R.layout.fragment_web_view, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        ArgChecks.requireParam(view, "view");
        super.onViewCreated(view, savedInstanceState);
        this.webView = (WebView) view.findViewById(R.id.web_view);
        this.openSettingsImageView = (ImageView) view.findViewById(R.id.open_settings_img);
        this.openSettingsImageView.setOnClickListener(new WebViewClickListener(0, this));
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setDomStorageEnabled(true);
        this.webView.setWebViewClient(new WebViewFragmentClient(this));
        this.webView.setWebChromeClient(new FileChooserChromeClient(this));
        // The view is rebuilt on the way back from settings or from the error screen's Retry, so
        // both load the start URL again.
        this.webView.loadUrl(getStartUrl());
    }

    public final String getStartUrl() {
        String url = PreferenceManager.getDefaultSharedPreferences(requireContext()).getString("start_url", getString(R.string.default_start_url));
        return url != null ? url : getString(R.string.default_start_url);
    }

    /**
     * True for an http(s) link to another host than the start URL's: the onboarding server URL.
     */
    public final boolean isOnboardingUrl(Uri uri) {
        String scheme = uri.getScheme();
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            return false;
        }
        String startHost = Uri.parse(getStartUrl()).getHost();
        return uri.getHost() != null && !uri.getHost().equalsIgnoreCase(startHost);
    }

    public static void handleWebViewRequest(WebViewFragment webViewFragment, WebView webView, String url) {
        Log.d(logTag, "handleWebViewRequest: " + url);
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (webViewFragment.isOnboardingUrl(uri)) {
            // trustSdk is null only on a rooted device, where the activity is already finishing.
            DaonTrustSDK trustSdk = ((MainActivity) webViewFragment.requireActivity()).trustSdk;
            if (trustSdk != null) {
                DaonOptions options = new DaonOptions();
                options.setServerUrl(url);
                trustSdk.start(options);
            }
        } else if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            webView.loadUrl(url);
        } else {
            // mailto:, tel:, intent: and the like go to the app that handles them.
            try {
                webViewFragment.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException e) {
                Log.d(logTag, "handleWebViewRequest: no app for " + url);
            }
        }
    }

    public static void showNetworkError(WebViewFragment webViewFragment) {
        Log.d(logTag, "showNetworkError");
        // Errors of sub-resources or of a screen already left must not stack a second error
        // screen: Retry pops exactly one.
        if (!webViewFragment.isAdded()) {
            return;
        }
        NavController navController = NavHostFragment.findNavController(webViewFragment);
        NavDestination current = navController.getCurrentDestination();
        if (current != null && current.getId() == R.id.webViewFragment) {
            navController.navigate(R.id.networkErrorFragment);
        }
    }

    public final void showAppSettingsDialog() {
        new AlertDialog.Builder(requireContext())
                .setMessage(R.string.camera_settings_message)
                .setPositiveButton(R.string.settings, new WebViewDialogListener(0, this))
                .setNegativeButton(R.string.close, new WebViewDialogListener(1, this))
                .show();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != FILE_CHOOSER_REQUEST || this.filePathCallback == null) {
            return;
        }
        Uri[] result = null;
        // A gallery pick returns its URI as data; the camera writes to cameraImageUri and returns
        // none. Cancel answers null.
        if (resultCode == Activity.RESULT_OK) {
            if (data != null && data.getData() != null) {
                result = new Uri[]{data.getData()};
            } else if (this.cameraImageUri != null) {
                result = new Uri[]{this.cameraImageUri};
            }
        }
        // The WebView takes exactly one answer per chooser.
        this.filePathCallback.onReceiveValue(result);
        this.filePathCallback = null;
    }
}
