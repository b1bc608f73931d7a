/*
 * Refuses to run on a rooted or insecure device. Otherwise it starts the trust SDK and ties it to
 * the activity lifecycle. onCreate runs a chain of root checks, and each runs only when every
 * earlier one found nothing. Only the innermost branch clears the isRooted flag, so a positive
 * check, or a test-keys build, leaves the activity to finish. onDestroy clears all WebView
 * cookies.
 */
package com.qualevik.dsppoc;

import app.passport.ScanUtils;

import callbacks.SdkCallbacks;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.CookieManager;

import com.qualevik.trustsdk.DaonTrustSDK;
import com.scottyab.rootbeer.RootBeerNative;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import ie.dsp.mygovid.R;

import app.runtime.ArgChecks;
import kotlin.jvm.internal.Reflection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Scanner;

import com.scottyab.rootbeer.util.QLog;

import rootcheck.RootChecker;

public final class MainActivity extends AppCompatActivity {

    /**
     * Set in the static block from the Kotlin class's simple name, and used as the log tag.
     */
    public static final String TAG;
    /**
     * Assigned only when the device passes every check, so it stays null on the rooted path.
     */
    public DaonTrustSDK trustSdk;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.hide();
        setContentView(R.layout.activity_main);
        Log.d(TAG, "onCreate: action = " + getIntent().getAction() + " data = " + getIntent().getData());
        RootChecker rootChecker = new RootChecker(this);
        // Starts true; it becomes false only after all checks pass, at the deepest nested branch
        // below.
        boolean isRooted = true;
        List<String> rootPackages = Arrays.asList(ArgChecks.ROOT_APP_PACKAGES);
        // First check: known root-management packages; a match skips everything below.
        if (!rootChecker.isAnyPackageInstalled(new ArrayList<>(rootPackages))) {
            ArrayList<String> dangerousPackages = new ArrayList<>();
            dangerousPackages.addAll(Arrays.asList(ArgChecks.DANGEROUS_APP_PACKAGES));
            // Second check: the dangerous-package list, then a search for an su binary.
            if (!rootChecker.isAnyPackageInstalled(dangerousPackages) && !RootChecker.checkForBinary("su")) {
                // system properties that indicate a debuggable or insecure build
                HashMap<String, String> dangerousProps = new HashMap<>();
                dangerousProps.put("ro.debuggable", "1");
                dangerousProps.put("ro.secure", "0");
                String[] props;
                try {
                    Process process = Runtime.getRuntime().exec("getprop");
                    InputStream inputStream = process.getInputStream();
                    if (inputStream != null) {
                        try (Scanner scanner = new Scanner(inputStream)) {
                            // The \A delimiter makes next() return the whole output as one token,
                            // then split it into lines. Empty output throws
                            // NoSuchElementException, which the catch below handles.
                            props = scanner.useDelimiter("\\A").next().split("\n");
                        } finally {
                            // Kills the getprop child process even when reading fails.
                            process.destroy();
                        }
                    } else {
                        props = null;
                    }
                } catch (IOException | NoSuchElementException e) {
                    e.printStackTrace();
                    // An unreadable property list leaves props null, so this check finds nothing
                    // and the chain continues.
                    props = null;
                }
                boolean dangerousPropFound = false;
                if (props != null) {
                    for (String line : props) {
                        for (String key : dangerousProps.keySet()) {
                            if (line.contains(key)) {
                                // A line is flagged only when it contains both the key and this
                                // bracketed bad value; a key with any other value passes.
                                String badValue = ScanUtils.concatTriple("[", dangerousProps.get(key), "]");
                                if (line.contains(badValue)) {
                                    QLog.v(key + " = " + badValue + " detected!");
                                    dangerousPropFound = true;
                                }
                            }
                        }
                    }
                }
                // Third check, run only when no insecure property was seen: system mount points.
                if (!dangerousPropFound) {
                    String[] mounts;
                    try {
                        Process process = Runtime.getRuntime().exec("mount");
                        InputStream inputStream = process.getInputStream();
                        if (inputStream != null) {
                            try (Scanner scanner = new Scanner(inputStream)) {
                                mounts = scanner.useDelimiter("\\A").next().split("\n");
                            } finally {
                                process.destroy();
                            }
                        } else {
                            mounts = null;
                        }
                    } catch (IOException | NoSuchElementException e) {
                        e.printStackTrace();
                        mounts = null;
                    }
                    boolean rwPathFound = false;
                    if (mounts != null) {
                        for (String line : mounts) {
                            // Lines need at least six space-separated fields; field 2 is the mount
                            // point and field 5 the options. For "/dev/block/dm-0 on /system type
                            // ext4 (ro,seclabel)", the point is "/system" and the options are
                            // "(ro,seclabel)".
                            String[] parts = line.split(" ");
                            if (parts.length < 6) {
                                QLog.e("Error formatting mount line: ".concat(line));
                            } else {
                                String mountPoint = parts[2];
                                String mountOptions = parts[5];
                                String[] paths = ArgChecks.NON_WRITABLE_PATHS;
                                // Checks the mount point against the first seven entries of
                                // NON_WRITABLE_PATHS, ignoring case.
                                for (int i = 0; i < 7; i++) {
                                    String path = paths[i];
                                    if (mountPoint.equalsIgnoreCase(path)) {
                                        // Strips the parentheses so "(ro,seclabel)" becomes
                                        // "ro,seclabel" before splitting on commas.
                                        mountOptions = mountOptions.replace("(", "").replace(")", "");
                                        for (String option : mountOptions.split(",")) {
                                            if (option.equalsIgnoreCase("rw")) {
                                                QLog.v(path + " path is mounted with rw permissions! " + line);
                                                rwPathFound = true;
                                                // Stops scanning this line's options once rw is
                                                // seen.
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (!rwPathFound) {
                        String tags = Build.TAGS;
                        // A build tagged test-keys skips the remaining checks and leaves isRooted
                        // true.
                        if (!(tags != null && tags.contains("test-keys"))) {
                            Process process = null;
                            boolean suFound;
                            try {
                                process = Runtime.getRuntime().exec(new String[]{"which", "su"});
                                // su counts as present when "which su" prints at least one line.
                                // Any Throwable here is treated as not found.
                                suFound = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine() != null;
                            } catch (Throwable t) {
                                suFound = false;
                            } finally {
                                if (process != null) {
                                    process.destroy();
                                }
                            }
                            if (!suFound) {
                                boolean nativeRootFound;
                                // When the native library was not loaded, the native test is skipped and
                                // counts as no root.
                                if (!new RootBeerNative().wasNativeLibraryLoaded()) {
                                    QLog.e("We could not load the native library to test for root");
                                    nativeRootFound = false;
                                } else {
                                    // Builds the candidate su paths by pairing each entry of
                                    // binaryPaths with "su", and passes them to the native check.
                                    String[] paths = ArgChecks.binaryPaths();
                                    String[] suPaths = new String[paths.length];
                                    for (int i = 0; i < paths.length; i++) {
                                        suPaths[i] = ScanUtils.appendTwo(new StringBuilder(), paths[i], "su");
                                    }
                                    RootBeerNative rootBeerNative = new RootBeerNative();
                                    try {
                                        rootBeerNative.setLogDebugMessages(rootChecker.loggingEnabled);
                                        // The native call reports root as a count; any value above
                                        // zero counts as root.
                                        nativeRootFound = rootBeerNative.checkForRoot(suPaths) > 0;
                                    } catch (UnsatisfiedLinkError e) {
                                        // A missing native method counts as no root, like the
                                        // unloaded-library case above.
                                        nativeRootFound = false;
                                    }
                                }
                                // Last check: a magisk binary. Only when it is absent too is the
                                // device treated as clean.
                                if (!nativeRootFound && !RootChecker.checkForBinary("magisk")) {
                                    isRooted = false;
                                }
                            }
                        }
                    }
                }
            }
        }
        if (isRooted) {
            Log.d(TAG, "onCreate: Device is rooted, exiting");
            // Closes the activity without creating the SDK.
            finish();
        } else {
            SdkCallbacks sdkCallbacks = new SdkCallbacks();
            this.trustSdk = new DaonTrustSDK(this, sdkCallbacks);
            // Registering the SDK as an observer lets it receive this activity's lifecycle events
            // from here on.
            getLifecycle().addObserver(this.trustSdk);
        }
    }

    @Override
    public final void onDestroy() {
        Log.d(TAG, "onDestroy: removing cookies");
        // The null callback means completion is not awaited before the activity is torn down.
        CookieManager.getInstance().removeAllCookies(null);
        super.onDestroy();
    }

    static {
        TAG = String.valueOf(Reflection.getOrCreateKotlinClass(MainActivity.class).getSimpleName());
    }
}
