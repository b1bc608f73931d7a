/*
 * Hosts the onboarding web page in a WebView and reads a document chip over NFC for it. onCreate
 * wires the WebView, exposes DaonWebBridge to the page as MobileFormHandler, applies the
 * DaonOptions extra and reports the server URL through HostIpReporter on an IO coroutine.
 * loadOnboardingUrl loads the page and arms a timeout that onWebLoaded cancels. NFC foreground
 * dispatch is turned on in onResume and off in onPause, and a tag arriving in onNewIntent starts a
 * PassportReader coroutine with this activity as its listener. nfcScanState, nfcDispatchState and
 * paused are shared by these paths, and outcomes reach the page after a 2000 ms delay.
 */
package com.qualevik.trustsdk.activities;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultRegistry;

import com.qualevik.trustsdk.model.DaonOptions;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import compat.TaskRunnable;

import app.vision.runtime.VisionContext;


import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

import app.nfc.NfcScanDialog;

import app.model.DaonEvent;

import app.events.DaonEventHelper;

import ie.dsp.mygovid.R;

import java.util.Arrays;
import java.util.HashMap;

import app.nfc.text.NfcMessages;
import app.nfc.text.NfcScanState;

import app.logging.Logger;

import nfc.ConfigStore;
import nfc.DocumentData;
import nfc.JsonResultBuilder;
import nfc.NfcForegroundDispatcher;
import nfc.NfcProgressInfo;
import nfc.NfcReadCoroutine;
import nfc.NfcReadListener;

import app.qualevik.DaonResultHandler;
import app.qualevik.HostIpReporter;
import app.qualevik.NetworkErrorHandler;
import app.qualevik.NfcDataRunnable;
import app.qualevik.NfcStepRunnable;

import app.passport.PassportReader;
import app.passport.ScanUtils;

import reader.AbstractReader;

import app.vision.WebViewScripts;

import sdk.BuildInfo;

import app.runtime.ArgChecks;

import app.solrovik.DaonWebBridge;
import app.solrovik.DaonWebViewListener;

import app.webview.DaonWebChromeClient;
import app.webview.DaonWebViewClient;

/**
 * Implements NfcReadListener so onNewIntent can install this activity as each reader's listener.
 */
public final class DaonStartActivity extends AppCompatActivity implements NfcReadListener, DaonWebViewListener {
    public static final int LAUNCH_CODE = 0;
    public String serverUrl;
    public String language;
    /**
     * Milliseconds the page has to report loading: loadOnboardingUrl posts webLoadedTimeout this
     * far ahead, so 10000 means 10 s unless the options override it.
     */
    public long initializationTimeout;
    public String nfcLicense;
    public String loadingLabel;
    /**
     * Progress texts keyed by NfcScanState; the constructor loads them for "en", and
     * buildOnboardingUrl reloads them when the URL's lang parameter names another language.
     */
    public HashMap localizedStrings;
    /**
     * Copied from the options and written to the log by onCreate.
     */
    public boolean whitelistCheckEnabled;
    /**
     * Created by loadOnboardingUrl; onWebLoaded throws through throwUninitialized if the page
     * reports loading before that method has run.
     */
    public Handler webLoadedHandler;
    public LinearLayout loadingOverlay;
    public TextView waitTextView;
    /**
     * Set once the page reports loading; from then on Back is handed to the page instead of
     * closing the activity.
     */
    public boolean webLoaded;
    /**
     * True from onPause until onResume; onNfcReadFailed uses it to tell a read cut off by leaving
     * the screen from an ordinary failure, and clears it itself.
     */
    public boolean paused;
    public WebView onboardingWebView;
    public DaonWebChromeClient daonWebChromeClient;
    public DaonWebBridge onboardingJavaScriptHelperImpl;
    public DaonEventHelper daonEventHelper;
    /**
     * Each NFC callback skips its dialog update while this is null.
     */
    public NfcScanDialog nfcCustomDialog;
    /**
     * 1 after foreground dispatch is enabled, 2 after it is disabled or fails to enable; it starts
     * at 2 so the first onResume tries to enable dispatch.
     */
    public int nfcDispatchState;
    /**
     * Becomes 1 when onNewIntent starts a read; it is 2 at construction and is reset to 2 on Back,
     * on failure and when data is read.
     */
    public int nfcScanState;
    /**
     * While null, enableNfcDispatch does nothing, and onNewIntent throws through
     * throwUninitialized once a tech-discovered intent arrives with nfcParams set.
     */
    public NfcForegroundDispatcher nfcHelper;
    /**
     * Parameters merged into the dispatcher state for each read; onNewIntent ignores tag intents
     * while this is null.
     */
    public ConfigStore nfcParams;
    /**
     * Set by onTrimMemory when the UI is hidden during a read; onNfcReadFailed clears it in its
     * paused branch.
     */
    public boolean nfcInterrupted;
    /**
     * The full URL handed to the WebView by the last loadOnboardingUrl call.
     */
    public String pendingUrl;
    public String mrzData;

    /**
     * Posted by loadOnboardingUrl with a delay of initializationTimeout and removed by
     * onWebLoaded, so it fires only when the page does not report loading in time.
     */
    public final NfcStepRunnable webLoadedTimeout;
    public final ActivityResultLauncher permissionLauncher;
    public final ActivityResultLauncher resultLauncher;

    /**
     * registerForActivityResult is called during construction, which meets the AndroidX rule that
     * registration happen before the activity reaches STARTED.
     */
    public DaonStartActivity() {
        this.serverUrl = "";
        this.language = "en";
        this.initializationTimeout = 10000L;
        this.nfcLicense = "license.txt";
        this.loadingLabel = "";
        this.localizedStrings = NfcMessages.getMessages("en");
        this.whitelistCheckEnabled = true;
        // Both states start at 2: dispatch is off and no read is running.
        this.nfcDispatchState = 2;
        this.nfcScanState = 2;
        this.webLoadedTimeout = new NfcStepRunnable(this, 2);
        DaonResultHandler permissionResultHandler = new DaonResultHandler(this, 1);
        this.permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), permissionResultHandler);
        DaonResultHandler resultResultHandler = new DaonResultHandler(this, 2);
        this.resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), resultResultHandler);
    }

    /**
     * Puts the event on this activity's own launch intent and returns that intent, so the caller's
     * result still carries the "options" extra; the result code is RESULT_CANCELED whatever the
     * event is.
     */
    public final void finishWithResult(DaonEvent event) {
        getIntent().putExtra("ActivityResultEvent", event);
        setResult(RESULT_CANCELED, getIntent());
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A WebView data directory can serve only one process, so when this activity runs in a
        // process whose name differs from the package name, the process name becomes the directory
        // suffix. This must happen before any WebView is created in the process, which is why it
        // comes before setContentView.
        if (!ArgChecks.areEqual(getPackageName(), Application.getProcessName())) {
            WebView.setDataDirectorySuffix(Application.getProcessName());
        }
        // Must precede the findViewById calls below, each of which fails through
        // checkNotNullExpression if the layout lacks its id.
        setContentView(R.layout.activity_webview);
        this.daonEventHelper = new DaonEventHelper(this);

        VisionContext.initialize(this);
        View viewById = findViewById(R.id.wvOnboardingWebView);
        ArgChecks.checkNotNullExpression(viewById, "findViewById(R.id.wvOnboardingWebView)");
        this.onboardingWebView = (WebView) viewById;
        View viewById2 = findViewById(R.id.llLoadingOverlay);
        ArgChecks.checkNotNullExpression(viewById2, "findViewById(R.id.llLoadingOverlay)");
        this.loadingOverlay = (LinearLayout) viewById2;
        View viewById3 = findViewById(R.id.tvWaitLabel);
        ArgChecks.checkNotNullExpression(viewById3, "findViewById(R.id.tvWaitLabel)");
        this.waitTextView = (TextView) viewById3;

        // The check passes a non-null constant and cannot fail; web-contents debugging stays off
        // for every WebView in the app.
        ArgChecks.checkNotNullExpression(Boolean.FALSE, "DEBUGGING_ENABLED");
        WebView.setWebContentsDebuggingEnabled(false);

        DaonWebBridge javaScriptHelper = new DaonWebBridge();
        this.onboardingJavaScriptHelperImpl = javaScriptHelper;
        WebView webView = this.onboardingWebView;
        if (webView == null) {
            ArgChecks.throwUninitialized("onboardingWebView");
            throw null;
        }
        // The bridge gets the activity and WebView before the page can call it, because it is
        // added as a JavaScript interface only further down.
        javaScriptHelper.activity = this;
        javaScriptHelper.webView = webView;
        this.daonWebChromeClient = new DaonWebChromeClient(this);
        WebView onboardingWebView = this.onboardingWebView;
        if (onboardingWebView == null) {
            ArgChecks.throwUninitialized("onboardingWebView");
            throw null;
        }
        onboardingWebView.setWebViewClient(new DaonWebViewClient());
        DaonWebChromeClient chromeClient = this.daonWebChromeClient;
        if (chromeClient == null) {
            ArgChecks.throwUninitialized("daonWebChromeClient");
            throw null;
        }
        onboardingWebView.setWebChromeClient(chromeClient);
        WebSettings settings = onboardingWebView.getSettings();
        // Wide viewport plus overview mode fit the page to the screen width, JavaScript is needed
        // for the MobileFormHandler bridge, and media may start without a user gesture.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        DaonWebBridge formHandler = this.onboardingJavaScriptHelperImpl;
        if (formHandler == null) {
            ArgChecks.throwUninitialized("onboardingJavaScriptHelperImpl");
            throw null;
        }
        // Methods of DaonWebBridge annotated with @JavascriptInterface become callable from the
        // page as MobileFormHandler; an interface added here takes effect with the next page load.
        onboardingWebView.addJavascriptInterface(formHandler, "MobileFormHandler");
        // Without the "options" extra, the constructor defaults stay: empty serverUrl, a 10000 ms
        // timeout, "license.txt", an empty loading label and the whitelist check on;
        // Logger.enabled keeps its value.
        DaonOptions daonOptions = getIntent().getParcelableExtra("options");
        if (daonOptions != null) {
            this.serverUrl = daonOptions.getServerUrl();
            this.initializationTimeout = daonOptions.getInitializationTimeout();
            Logger.enabled = daonOptions.getEnableLogger();
            this.nfcLicense = daonOptions.getNfcLicense();
            this.loadingLabel = daonOptions.getLoadingLabel();
            this.whitelistCheckEnabled = daonOptions.getWhitelistCheckEnabled();
            Logger.logInfo("Start options: " + daonOptions);
        }
        TextView waitView = this.waitTextView;
        if (waitView == null) {
            ArgChecks.throwUninitialized("waitTextView");
            throw null;
        }
        waitView.setText(this.loadingLabel);
        // Requests hardware acceleration for the window, passing the same constant as both flag
        // and mask.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        Logger.log("initView() --> URL: " + this.serverUrl + " " + this.whitelistCheckEnabled, null);
        String url = this.serverUrl;
        NetworkErrorHandler errorHandler = new NetworkErrorHandler(this);
        CoroutineDispatcher dispatcher = Dispatchers.getIO();
        dispatcher.getClass();
        // url is captured in a local before the lambda, so HostIpReporter.report gets the URL as
        // it is here; the coroutine runs on Dispatchers.IO with errorHandler added to its context.
        // The dispatcher.getClass() call above serves only as a null check.
        ArgChecks.launch(ArgChecks.createScope(ArgChecks.plusContext(dispatcher, errorHandler)), 0, (scope, cont) -> HostIpReporter.INSTANCE.report(url, this, (Continuation) cont), 3);
    }

    /**
     * super.onResume() runs first because foreground dispatch needs a resumed activity; if
     * enabling is refused, enableNfcDispatch catches the error and leaves the state at 2.
     */
    @Override
    public final void onResume() {
        super.onResume();
        Logger.log("onResume: ", null);
        this.enableNfcDispatch();
        this.paused = false;
        Dialog dialog = this.nfcCustomDialog;
        // If the scan dialog is still open when the activity returns, its animation video is
        // restarted.
        if (dialog != null && dialog.isShowing()) {
            NfcScanDialog scanDialog = this.nfcCustomDialog;
            if (scanDialog != null) {
                VideoView view = scanDialog.animationView;
                if (view != null) {
                    view.start();
                } else {
                    ArgChecks.throwUninitialized("vvNFCAnimation");
                    throw null;
                }
            } else {
                ArgChecks.throwUninitialized("nfcCustomDialog");
                throw null;
            }
        }

    }

    @Override
    public final void onPause() {
        super.onPause();
        Logger.log("onPause: ", null);
        // Marked paused before dispatch is turned off, so a read that fails from here on takes the
        // interrupted branch of onNfcReadFailed; the platform requires foreground dispatch to be
        // disabled in onPause.
        this.paused = true;
        this.disableNfcDispatch();
    }

    @Override
    public final void onTrimMemory(int level) {
        Logger.log("onTrimMemory() --> NFC scanning state: ".concat(ScanUtils.nameOfScanState(this.nfcScanState)), null);
        // Only TRIM_MEMORY_UI_HIDDEN during a running read (state 1) marks the read as
        // interrupted; other levels, or no running read, change nothing.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN && this.nfcScanState == 1) {
            this.nfcInterrupted = true;
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Clearing uses the WebView, so it runs before removeAllViews and destroy; after destroy,
        // the same cleanUp that DaonTrustSDK.start calls runs on the application context.
        this.clearOnboardingWebView();
        ViewGroup group = this.onboardingWebView;
        if (group != null) {
            group.removeAllViews();
            WebView webView = this.onboardingWebView;
            if (webView != null) {
                webView.destroy();
                Context applicationContext = this.getApplicationContext();
                ArgChecks.checkNotNullExpression(applicationContext, "applicationContext");
                WebViewScripts.cleanUp(applicationContext);
                // Ends this activity's process, so nothing after it runs, and every other
                // component in the same process ends with it.
                android.os.Process.killProcess(android.os.Process.myPid());
            } else {
                ArgChecks.throwUninitialized("onboardingWebView");
                throw null;
            }
        } else {
            ArgChecks.throwUninitialized("onboardingWebView");
            throw null;
        }
    }

    @Override
    public final void onBackPressed() {
        // Back always resets the read state. Before the page has loaded, the default handling
        // closes the activity; after that, the page's onMobileBackPressed script runs and the
        // activity stays.
        this.nfcScanState = 2;
        if (this.webLoaded) {
            DaonWebBridge helper = this.onboardingJavaScriptHelperImpl;
            if (helper != null) {
                WebView webView = helper.webView;
                if (webView == null) {
                    ArgChecks.throwUninitialized("webView");
                    throw null;
                }
                WebViewScripts.evaluate(webView, WebViewScripts.buildCall("onMobileBackPressed"));
            } else {
                ArgChecks.throwUninitialized("onboardingJavaScriptHelperImpl");
                throw null;
            }
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public final void onNewIntent(Intent intent) {
        ArgChecks.checkNotNullParameter(intent, "intent");
        super.onNewIntent(intent);
        Logger.log("onNewIntent: " + intent.getAction(), Logger.WARN);
        // Only tech-discovered intents are handled, and only once nfcParams is set; any other
        // intent is just logged.
        if (ArgChecks.areEqual(intent.getAction(), NfcAdapter.ACTION_TECH_DISCOVERED) && this.nfcParams != null) {
            Logger.log("onNewIntent() --> params " + this.nfcParams, null);
            NfcForegroundDispatcher dispatcher = this.nfcHelper;
            if (dispatcher == null) {
                ArgChecks.throwUninitialized("nfc");
                throw null;
            }
            ConfigStore params = this.nfcParams;
            if (ArgChecks.areEqual(NfcAdapter.ACTION_TECH_DISCOVERED, intent.getAction())) {
                // A missing tag gives "Unknown tag or document", a tag without IsoDep support
                // gives "Unable to read document", and only an IsoDep tag gets a PassportReader.
                Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                if (tag != null) {
                    dispatcher.readerFactory.getClass();
                    IsoDep isoDep = IsoDep.get(tag);
                    AbstractReader reader;
                    if (isoDep != null) {
                        reader = new PassportReader(dispatcher.context, isoDep);
                    } else {
                        reader = null;
                    }
                    if (reader != null) {
                        ConfigStore state = dispatcher.state;
                        if (params != null) {
                            // The params entries are added to the dispatcher's state map without
                            // clearing it, so keys from an earlier read remain unless overwritten;
                            // the license, when set, goes under "daon.sdk.param.license".
                            state.values.putAll(params.values);
                        } else {
                            state.getClass();
                        }
                        String license = dispatcher.license;
                        if (license != null) {
                            state.values.put("daon.sdk.param.license", license);
                        } else {
                            state.getClass();
                        }
                        reader.listener = this;
                        // Set before the read starts, so a failure it reports is not overwritten.
                        this.nfcScanState = 1;
                        JsonResultBuilder result = new JsonResultBuilder();
                        // The read runs on the reader's own coroutine scope with a fresh
                        // JsonResultBuilder and the merged state.
                        ArgChecks.launch(reader.scope, 0, (s, c) -> new NfcReadCoroutine(reader, result, state).invoke((Continuation) c), 3);
                    } else {
                        this.onNfcReadFailed("Unable to read document");
                    }
                } else {
                    this.onNfcReadFailed("Unknown tag or document");
                }
            }
        }
    }

    /**
     * Reports the failure twice: as event 14 with the localized mrz_scan_failed text to the event
     * helper, and as the raw error passed to the page's onOcrReadingFailed.
     */
    public final void onMrzFailure(String error) {
        Logger.log("onMRZFailure: " + error, null);
        DaonEventHelper eventHelper = this.daonEventHelper;
        if (eventHelper != null) {
            String msg = this.getString(R.string.mrz_scan_failed);
            ArgChecks.checkNotNullExpression(msg, "getString(R.string.mrz_scan_failed)");
            eventHelper.dispatch(new DaonEvent(14, msg));
            DaonWebBridge helper = this.onboardingJavaScriptHelperImpl;
            if (helper != null) {
                WebView webView = helper.webView;
                if (webView == null) {
                    ArgChecks.throwUninitialized("webView");
                    throw null;
                }
                WebViewScripts.evaluate(webView, WebViewScripts.buildCall("onOcrReadingFailed", error));
            } else {
                ArgChecks.throwUninitialized("onboardingJavaScriptHelperImpl");
                throw null;
            }
        } else {
            ArgChecks.throwUninitialized("daonEventHelper");
            throw null;
        }
    }

    public final void onNfcReadFailed(String msg) {
        this.nfcScanState = 2;
        Logger.log(ScanUtils.builderOfThree("NFC reader failed --> reason: ", msg, "  ").append(this.paused).toString(), null);
        // Example: the user leaves the screen mid-read, so onPause sets paused, and then the read
        // fails. The page gets the localized interrupted message at once instead of msg, the
        // dialog is dismissed and both flags clear; dispatch was already disabled by onPause.
        if (this.paused) {
            this.paused = false;
            this.nfcInterrupted = false;
            DaonWebBridge helper = this.onboardingJavaScriptHelperImpl;
            if (helper != null) {
                helper.reportNfcReadingFailed(this.getString(R.string.nfc_reading_interrupted_error));
                this.dismissNfcDialog();
            } else {
                ArgChecks.throwUninitialized("onboardingJavaScriptHelperImpl");
                throw null;
            }
        } else {
            // Otherwise the dialog shows the failure state, dispatch is turned off so no new tag
            // starts a read, and TaskRunnable receives msg after 2000 ms on the main thread.
            NfcScanDialog scanDialog = this.nfcCustomDialog;
            if (scanDialog != null) {
                scanDialog.setScanState(2);
            }

            this.disableNfcDispatch();

            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new TaskRunnable(this, 6, msg), 2000L);
        }
    }

    /**
     * Like a failure, the dialog shows its final state (success, or failure for an incomplete
     * read), dispatch is disabled, and the data reaches the page 2000 ms later.
     */
    @Override
    public final void onNfcDataRead(DocumentData data, boolean incomplete) {
        ArgChecks.checkNotNullParameter(data, "data");
        // Reset first, so onTrimMemory no longer counts a read as running while the result waits
        // for its delayed hand-off.
        this.nfcScanState = 2;
        NfcScanDialog scanDialog = this.nfcCustomDialog;
        if (scanDialog != null) {
            scanDialog.setScanState(incomplete ? 2 : 1);
        }
        this.disableNfcDispatch();
        new Handler(Looper.getMainLooper()).postDelayed(new NfcDataRunnable(this, incomplete, data), 2000L);
    }

    public final void dismissNfcDialog() {
        // runOnUiThread makes this callable from any thread, since the dismissal itself runs on
        // the UI thread.
        this.runOnUiThread(new NfcStepRunnable(this, 4));
    }

    public final void disableNfcDispatch() {
        Logger.log("disableNFCDispatch: ".concat(ScanUtils.nameOfEnablement(this.nfcDispatchState)), null);
        // Does nothing unless dispatch is on (1), so calls from onPause and from the NFC callbacks
        // can follow one another; the state becomes 2 even when the dispatcher has no adapter.
        if (this.nfcDispatchState == 1) {
            NfcForegroundDispatcher dispatcher = this.nfcHelper;
            if (dispatcher != null) {
                Log.d("DAON", "Disable NFC Dispatch");
                NfcAdapter adapter = dispatcher.nfcAdapter;
                if (adapter != null) {
                    adapter.disableForegroundDispatch(dispatcher.context);
                }
                this.nfcDispatchState = 2;
            } else {
                ArgChecks.throwUninitialized("nfc");
                throw null;
            }
        }

    }

    public final void enableNfcDispatch() {
        Logger.log("enableNFCDispatch: ".concat(ScanUtils.nameOfEnablement(this.nfcDispatchState)), null);
        // Does nothing unless dispatch is off (2) and a dispatcher exists; an
        // IllegalStateException from an activity that is not resumed leaves the state at 2, so the
        // next onResume tries again.
        if (this.nfcDispatchState == 2) {
            NfcForegroundDispatcher dispatcher = this.nfcHelper;
            if (dispatcher != null) {
                try {
                    dispatcher.enableForegroundDispatch();
                    this.nfcDispatchState = 1;
                } catch (IllegalStateException error) {
                    Logger.log("enableNFCDispatch: Activity must be in resumed state", Logger.WARN);
                    this.nfcDispatchState = 2;
                }
            }
        }

    }

    /**
     * Sets the dialog to state 3 even while it is hidden, but rewrites its text only while it is
     * showing.
     */
    public final void updateNfcProgress(NfcProgressInfo nfcInfo) {
        ArgChecks.checkNotNullParameter(nfcInfo, "info");
        NfcScanDialog scanDialog = this.nfcCustomDialog;
        if (scanDialog != null) {
            scanDialog.setScanState(3);
            Dialog dialog = this.nfcCustomDialog;
            if (dialog == null) {
                ArgChecks.throwUninitialized("nfcCustomDialog");
                throw null;
            }

            if (dialog.isShowing()) {
                NfcScanDialog shownDialog = this.nfcCustomDialog;
                if (shownDialog == null) {
                    ArgChecks.throwUninitialized("nfcCustomDialog");
                    throw null;
                }

                String message = "";
                short dgId = nfcInfo.dataGroup;
                // Example: dataGroup 258 fills NFC_READING_DG with "2", 284 uses NFC_CONNECTING
                // unchanged, and 285 fills NFC_READING with "SOD". An unlisted id gives an empty
                // message, and a missing key leaves null, which the concatenation below writes as
                // "null".
                switch (dgId) {
                    case 257:
                        message = (String) this.localizedStrings.get(NfcScanState.NFC_READING_DG);
                        if (message != null) {
                            message = String.format(message, Arrays.copyOf(new Object[]{"1"}, 1));
                            ArgChecks.checkNotNullExpression(message, "format(format, *args)");
                        } else {
                            message = null;
                        }
                        break;
                    case 258:
                        message = (String) this.localizedStrings.get(NfcScanState.NFC_READING_DG);
                        if (message != null) {
                            message = String.format(message, Arrays.copyOf(new Object[]{"2"}, 1));
                            ArgChecks.checkNotNullExpression(message, "format(format, *args)");
                        } else {
                            message = null;
                        }
                        break;
                    case 267:
                        message = (String) this.localizedStrings.get(NfcScanState.NFC_READING_DG);
                        if (message != null) {
                            message = String.format(message, Arrays.copyOf(new Object[]{"11"}, 1));
                            ArgChecks.checkNotNullExpression(message, "format(format, *args)");
                        } else {
                            message = null;
                        }
                        break;
                    case 268:
                        message = (String) this.localizedStrings.get(NfcScanState.NFC_READING_DG);
                        if (message != null) {
                            message = String.format(message, Arrays.copyOf(new Object[]{"12"}, 1));
                            ArgChecks.checkNotNullExpression(message, "format(format, *args)");
                        } else {
                            message = null;
                        }
                        break;
                    case 270:
                        message = (String) this.localizedStrings.get(NfcScanState.NFC_READING_DG);
                        if (message != null) {
                            message = String.format(message, Arrays.copyOf(new Object[]{"14"}, 1));
                            ArgChecks.checkNotNullExpression(message, "format(format, *args)");
                        } else {
                            message = null;
                        }
                        break;
                    case 271:
                        message = (String) this.localizedStrings.get(NfcScanState.NFC_READING_DG);
                        if (message != null) {
                            message = String.format(message, Arrays.copyOf(new Object[]{"15"}, 1));
                            ArgChecks.checkNotNullExpression(message, "format(format, *args)");
                        } else {
                            message = null;
                        }
                        break;
                    case 284:
                        message = (String) this.localizedStrings.get(NfcScanState.NFC_CONNECTING);
                        break;
                    case 285:
                        message = (String) this.localizedStrings.get(NfcScanState.NFC_READING);
                        if (message != null) {
                            message = String.format(message, Arrays.copyOf(new Object[]{"SOD"}, 1));
                            ArgChecks.checkNotNullExpression(message, "format(format, *args)");
                        } else {
                            message = null;
                        }
                        break;
                    case 286:
                        message = (String) this.localizedStrings.get(NfcScanState.NFC_READING);
                        if (message != null) {
                            message = String.format(message, Arrays.copyOf(new Object[]{"COM"}, 1));
                            ArgChecks.checkNotNullExpression(message, "format(format, *args)");
                        } else {
                            message = null;
                        }
                        break;
                    default:
                        message = "";
                }

                // Example: progress 40 with an unlisted id gives " 40%". The status text is the
                // localized info text, or the nfc_reading_info_status resource when that is
                // absent, followed by "\n " and this message.
                String nfcProgressMessage = message + " " + nfcInfo.progress + "%";
                StringBuilder builder = new StringBuilder();
                String infoText = (String) this.localizedStrings.get(NfcScanState.NFC_READING_INFO_STATUS);
                String text = builder
                        .append(infoText == null ? this.getString(R.string.nfc_reading_info_status) : infoText).append("\n ")
                        .append(nfcProgressMessage).toString();

                SpannableString spanString = new SpannableString(text);
                // Bold covers the first occurrence of the progress message in the text, which is
                // the second line unless the info text already contains the same string.
                int start = text.indexOf(nfcProgressMessage);
                int end = nfcProgressMessage.length() + start;
                spanString.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                TextView statusText = shownDialog.statusText;
                if (statusText != null) {
                    statusText.setText(spanString);
                    View statusView = shownDialog.statusText;
                    if (statusView != null) {
                        statusView.requestFocus();
                    } else {
                        ArgChecks.throwUninitialized("tvNFCScanMessage");
                        throw null;
                    }
                } else {
                    ArgChecks.throwUninitialized("tvNFCScanMessage");
                    throw null;
                }
            }
        }
    }

    public final void onWebLoaded() {
        Logger.log("webLoaded: ", null);
        // Set before the checks below, so Back goes to the page even if one of them throws.
        this.webLoaded = true;
        Handler handler = this.webLoadedHandler;
        if (handler != null) {
            // Cancels the pending load timeout, then tells the page, dispatches event 18 with the
            // web_page_loaded text and runs NfcStepRunnable step 1 on the UI thread.
            handler.removeCallbacks(this.webLoadedTimeout);
            DaonWebBridge helper = this.onboardingJavaScriptHelperImpl;
            if (helper != null) {
                Logger.log("onWebLoaded: ", null);
                WebView webView = helper.webView;
                if (webView == null) {
                    ArgChecks.throwUninitialized("webView");
                    throw null;
                }
                WebViewScripts.evaluate(webView, WebViewScripts.buildCall("onWebLoaded"));
                DaonEventHelper eventHelper = this.daonEventHelper;
                if (eventHelper != null) {
                    String loadedMessage = this.getString(R.string.web_page_loaded);
                    ArgChecks.checkNotNullExpression(loadedMessage, "getString(R.string.web_page_loaded)");
                    DaonEvent event = new DaonEvent(18, loadedMessage);
                    eventHelper.dispatch(event);
                    this.runOnUiThread(new NfcStepRunnable(this, 1));
                } else {
                    ArgChecks.throwUninitialized("daonEventHelper");
                    throw null;
                }
            } else {
                ArgChecks.throwUninitialized("onboardingJavaScriptHelperImpl");
                throw null;
            }
        } else {
            ArgChecks.throwUninitialized("webLoadedHandler");
            throw null;
        }
    }

    /**
     * Loads the page for a whitelisted url and arms the load timeout: the page must call
     * webLoaded() within initializationTimeout, or webLoadedTimeout ends the flow with event 1.
     */
    public final void loadOnboardingUrl(String url) {
        // buildOnboardingUrl also updates language and localizedStrings; the timeout is posted
        // before loadUrl, so its clock starts here rather than when the page begins loading.
        String fullUrl = buildOnboardingUrl(url);
        this.pendingUrl = fullUrl;
        Logger.log("loadUrl: " + fullUrl, null);
        this.webLoadedHandler = new Handler(Looper.getMainLooper());
        this.webLoadedHandler.postDelayed(this.webLoadedTimeout, this.initializationTimeout);
        WebView webView = this.onboardingWebView;
        if (webView == null) {
            ArgChecks.throwUninitialized("onboardingWebView");
            throw null;
        }
        webView.loadUrl(fullUrl);
    }

    public final String buildOnboardingUrl(String url) {
        Uri uri = Uri.parse(url);
        ArgChecks.checkNotNullExpression(uri, "parse(url)");
        Iterable queryParameterNames = uri.getQueryParameterNames();
        ArgChecks.checkNotNullExpression(queryParameterNames, "args");
        for (String name : (Iterable<String>) queryParameterNames) {
            ArgChecks.checkNotNullExpression(name, "it");
            // Any parameter whose name starts with "lang" counts, and the last one iterated wins;
            // a null from getQueryParameter becomes the string "null".
            if (name.startsWith("lang")) {
                this.language = String.valueOf(uri.getQueryParameter(name));
            }
        }

        // The strings are reloaded only for a language other than "en", so a later URL asking for
        // "en" keeps whichever map was loaded last.
        if (!ArgChecks.areEqual(this.language, "en")) {
            this.localizedStrings = NfcMessages.getMessages(this.language);
        }

        // Example: "/start?lang=fr" sets language "fr" and returns
        // "/start?lang=fr&sdkVersion=1.3.1&platform=ANDROID&compatibilityVersion=" followed by
        // BuildInfo.compatibilityVersion; the suffix starts with "&", so it extends an existing
        // query.
        return ScanUtils.builderOfTwo(url, "&sdkVersion=1.3.1&platform=ANDROID&compatibilityVersion=").append(BuildInfo.compatibilityVersion).toString();
    }

    /**
     * Clears this WebView's cache, including the disk cache (true), plus its form data, history
     * and SSL choices. It then removes all cookies and web storage, which CookieManager and
     * WebStorage hold for every WebView in the process, and flush() writes the cookie removal to
     * storage.
     */
    public final void clearOnboardingWebView() {
        WebView webView = this.onboardingWebView;
        if (webView != null) {
            webView.clearCache(true);
            webView.clearFormData();
            webView.clearHistory();
            webView.clearSslPreferences();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookies(null);
            cookieManager.flush();
            WebStorage.getInstance().deleteAllData();
        } else {
            ArgChecks.throwUninitialized("onboardingWebView");
            throw null;
        }
    }
}
