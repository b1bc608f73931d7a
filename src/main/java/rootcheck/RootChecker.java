package rootcheck;

import android.content.Context;
import android.content.pm.PackageManager;

import com.scottyab.rootbeer.util.QLog;

import app.runtime.ArgChecks;

import java.io.File;
import java.util.List;

/**
 * The package and binary checks of the root detection in MainActivity.
 */
public final class RootChecker {
    public final Context context;
    // Passed on to the native check as its debug-message switch.
    public boolean loggingEnabled = true;

    public RootChecker(Context context) {
        this.context = context;
    }

    public final boolean isAnyPackageInstalled(List<String> packages) {
        PackageManager packageManager = this.context.getPackageManager();
        boolean found = false;
        // Every package is looked up, so each installed one is logged.
        for (String packageName : packages) {
            try {
                packageManager.getPackageInfo(packageName, 0);
                QLog.e(packageName + " ROOT management app detected!");
                found = true;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return found;
    }

    public static boolean checkForBinary(String fileName) {
        boolean found = false;
        // The known root paths plus every PATH entry.
        for (String path : ArgChecks.binaryPaths()) {
            if (new File(path, fileName).exists()) {
                QLog.v(path + fileName + " binary detected!");
                found = true;
            }
        }
        return found;
    }
}
