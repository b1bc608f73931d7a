package app.logging;

import android.util.Log;

/**
 * The SDK's process-wide log switch: lines are written only while {@link #enabled} is set (DaonOptions.enableLogger).
 */
public final class Logger {
   public static final Integer WARN = Log.WARN;
   public static boolean enabled;

   private Logger() {
   }

   /** Writes msg at the given level, or at DEBUG when level is null. */
   public static void log(String msg, Integer level) {
      if (enabled) {
         Log.println(level == null ? Log.DEBUG : level, "DAON", String.valueOf(msg));
      }
   }

   public static void logInfo(String msg) {
      log(msg, Log.INFO);
   }
}
