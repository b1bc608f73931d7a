/*
 * Launches the onboarding flow for a host ComponentActivity and listens for its broadcast events.
 * Construction registers a receiver for the "broadcast-event-channel" action directly in the
 * dispatcher's receiver and action maps, and onCreate() registers the web-view, camera-permission
 * and QR-scanner launchers. start() then picks a path from the options: an empty server URL leads
 * to the camera permission and a QR scan, and any other URL leads to DaonStartActivity with the
 * options as an extra. All three launchers deliver their results to LauncherCallback instances
 * bound to this object.
 */
package com.qualevik.trustsdk;

import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultRegistry;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.DefaultLifecycleObserver;

import app.broadcast.BroadcastDispatcher;
import app.broadcast.ReceiverRecord;

import callback.SdkHost;

import com.qualevik.trustsdk.activities.DaonStartActivity;
import com.qualevik.trustsdk.activities.QRCaptureActivity;
import com.qualevik.trustsdk.model.DaonOptions;

import compat.LocalReceiver;

import components.SwitchCallback;

import androidx.core.content.ContextCompat;

import androidx.activity.result.contract.ActivityResultContracts;

import com.journeyapps.barcodescanner.ScanContract;

import app.events.DaonEventHelper;

import java.util.ArrayList;
import java.util.HashMap;

import app.logging.Logger;

import com.journeyapps.barcodescanner.ScanOptions;

import app.vision.WebViewScripts;

import sdk.LauncherCallback;

import app.runtime.ArgChecks;

/**
 * Starts the onboarding flow from a host activity. The three launchers are set only in onCreate(), so
 * start() throws if onCreate() has not run first.
 */
public final class DaonTrustSDK implements DefaultLifecycleObserver {

    public final ComponentActivity activity;
    public final SdkHost host;
    public final DaonEventHelper eventHelper;
    /**
     * Null until onCreate(); each read of a launcher in start() passes a null check that throws
     * through throwUninitialized.
     */
    public ActivityResultLauncher webViewActivityLauncher;
    public ActivityResultLauncher requestPermissionLauncher;
    public ActivityResultLauncher qrScannerLauncher;

    /**
     * Starts as default DaonOptions and is replaced on every start() call before any launcher
     * runs.
     */
    public DaonOptions options;

    public DaonTrustSDK(ComponentActivity activity, SdkHost host) {
        ArgChecks.checkNotNullParameter(activity, "activity");
        this.activity = activity;
        this.host = host;
        this.eventHelper = new DaonEventHelper(activity);
        this.options = new DaonOptions();
        // A separate helper registers the receiver for SDK broadcast events.
        DaonEventHelper daonEventHelper = new DaonEventHelper(activity);
        daonEventHelper.eventListener = new SwitchCallback(11, this);
        BroadcastDispatcher broadcastDispatcher = daonEventHelper.broadcastDispatcher;
        LocalReceiver localReceiver = daonEventHelper.receiver;
        IntentFilter intentFilter = new IntentFilter("broadcast-event-channel");
        // Both maps are updated inside this one lock, so for any code locking the same map the
        // record appears under its receiver and under each action in one step.
        synchronized (broadcastDispatcher.recordsByReceiver) {
            ReceiverRecord receiverRecord = new ReceiverRecord(localReceiver, intentFilter);
            ArrayList arrayList = (ArrayList) broadcastDispatcher.recordsByReceiver.get(localReceiver);
            if (arrayList == null) {
                arrayList = new ArrayList(1);
                broadcastDispatcher.recordsByReceiver.put(localReceiver, arrayList);
            }
            arrayList.add(receiverRecord);
            int i = 0;
            // The filter built above holds exactly one action, so this loop runs once:
            // countActions() is 1, i = 0 yields "broadcast-event-channel", and the record is
            // appended to that action's list, which is created if absent.
            while (i < intentFilter.countActions()) {
                String action = intentFilter.getAction(i);
                ArrayList arrayList2 = (ArrayList) broadcastDispatcher.recordsByAction.get(action);
                if (arrayList2 == null) {
                    arrayList2 = new ArrayList(1);
                    broadcastDispatcher.recordsByAction.put(action, arrayList2);
                }
                arrayList2.add(receiverRecord);
                i++;
            }
        }
    }

    /**
     * Limits the scan to QR codes, turns the beep off and uses QRCaptureActivity as the capture
     * screen; a null label adds no PROMPT_MESSAGE extra, while any non-null label, even an empty
     * one, is passed as the prompt.
     */
    public static ScanOptions createQrScanOptions(String qrInstructionLabel) {
            ScanOptions scanOptions = new ScanOptions();
            scanOptions.setDesiredBarcodeFormats(ArgChecks.listOfItem("QR_CODE"));
            scanOptions.addExtra("BEEP_ENABLED", Boolean.FALSE);
            if (qrInstructionLabel != null) {
                scanOptions.addExtra("PROMPT_MESSAGE", qrInstructionLabel);
            }
            scanOptions.setCaptureActivity(QRCaptureActivity.class);
            return scanOptions;
    }

    /**
     * Registers under fixed keys tied to owner's lifecycle; AndroidX requires this before owner
     * reaches STARTED, otherwise register() throws IllegalStateException and start() later finds
     * the launchers null.
     */
    @Override
    public final void onCreate(LifecycleOwner owner) {
        ComponentActivity componentActivity = this.activity;
        // Each LauncherCallback pairs this instance with a distinct index: 0 for the web-view
        // result, 1 for the permission result and 2 for the QR result.
        this.webViewActivityLauncher = componentActivity.getActivityResultRegistry().register("webViewActivity", owner, new ActivityResultContracts.StartActivityForResult(), new LauncherCallback(this, 0));
        ActivityResultContracts.RequestPermission permissionContract = new ActivityResultContracts.RequestPermission();
        LauncherCallback permissionResultHandler = new LauncherCallback(this, 1);
        ActivityResultRegistry registry = componentActivity.getActivityResultRegistry();
        this.requestPermissionLauncher = registry.register("requestPermission", owner, permissionContract, permissionResultHandler);
        ScanContract qrContract = new ScanContract();
        LauncherCallback qrResultHandler = new LauncherCallback(this, 2);
        this.qrScannerLauncher = registry.register("qrScanner", owner, qrContract, qrResultHandler);
    }

    public final void start(DaonOptions options) {
        ArgChecks.checkNotNullParameter(options, "options");
        Logger.logInfo("Start options: " + options);
        this.options = options;
        // Example: getServerUrl() returning "" has length 0 and takes the QR path; any non-empty
        // value skips to the web-view launch below.
        boolean serverUrlEmpty = options.getServerUrl().length() == 0;
        ComponentActivity componentActivity = this.activity;
        if (serverUrlEmpty) {
            // Anything but PERMISSION_GRANTED requests the permission and ends this call
            // without scanning.
            if (ContextCompat.checkSelfPermission(componentActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // Null here means onCreate() has not registered the launchers; the following throw
                // null ends the branch even if throwUninitialized returns.
                ActivityResultLauncher permissionLauncher = this.requestPermissionLauncher;
                if (permissionLauncher != null) {
                    permissionLauncher.launch(Manifest.permission.CAMERA);
                    return;
                } else {
                    ArgChecks.throwUninitialized("requestPermissionLauncher");
                    throw null;
                }
            }
            ActivityResultLauncher qrLauncher = this.qrScannerLauncher;
            if (qrLauncher != null) {
                // The scan starts only when the permission is already granted.
                qrLauncher.launch(createQrScanOptions(options.getQrInstructionLabel()));
                return;
            } else {
                ArgChecks.throwUninitialized("qrScannerLauncher");
                throw null;
            }
        }
        WebViewScripts.cleanUp(componentActivity);
        Intent intent = new Intent(componentActivity, DaonStartActivity.class);
        // DaonStartActivity reads this extra with getParcelableExtra("options"), so the two keys
        // must match, or that activity keeps its built-in defaults.
        intent.putExtra("options", options);
        ActivityResultLauncher webViewLauncher = this.webViewActivityLauncher;
        if (webViewLauncher != null) {
            webViewLauncher.launch(intent);
        } else {
            ArgChecks.throwUninitialized("webViewActivityLauncher");
            throw null;
        }
    }
}
