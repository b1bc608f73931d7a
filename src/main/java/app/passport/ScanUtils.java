/*
 * Collects static helpers used across scanning. Name lookups turn 1-based codes into constant
 * names and back. One step applies a fragment view's final visibility or removes the view from its
 * parent. Small helpers join strings and StringBuilders, builders attach tagged properties to
 * FieldDescriptor objects, and guards throw on disallowed casts or null enum values. The methods
 * share no state, so any of them can be called on its own and in any order.
 */
package app.passport;

import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.runtime.ArgChecks;

import com.google.android.gms.internal.mlkit_common.zzbk;
import com.google.android.gms.internal.mlkit_vision_common.zzae;
import com.google.android.gms.internal.mlkit_vision_text_common.zzcw;

import kotlinx.coroutines.android.AndroidDispatcherFactory;

import com.google.firebase.encoders.FieldDescriptor;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

import kotlinx.coroutines.internal.MainDispatcherFactory;

/**
 * Declared abstract, so it cannot be instantiated on its own; every member is static.
 */
public abstract class ScanUtils {
   public ScanUtils() {
      super();
   }

   /**
    * Maps 1 to NONE, 2 to ADDING and 3 to REMOVING. Any other value, including 0 and negatives,
    * yields the four-letter string "null" rather than a null reference, so callers never get null
    * back.
    */
   public static String nameOfAddRemoveState(int state) {
      String none = "null";
      if (state != 1) {
         if (state != 2) {
            if (state != 3) {
               return none;
            } else {
               return "REMOVING";
            }
         } else {
            return "ADDING";
         }
      } else {
         return "NONE";
      }
   }

   /**
    * Only 1 (ENABLED) and 2 (DISABLED) are accepted. Any other value reaches throw null, which
    * raises a NullPointerException instead of returning a default.
    */
   public static String nameOfEnablement(int state) {
      if (state == 1) {
         return "ENABLED";
      } else if (state == 2) {
         return "DISABLED";
      } else {
          throw null;
      }
   }

   /**
    * Checks codes 1 to 25 one at a time in order, so code 25 passes 24 failed tests before
    * returning URL_NOT_WHITELISTED. A value outside 1..25, such as 0 or 26, returns the string
    * "null" and does not throw.
    */
   public static String nameOfErrorCode(int code) {
      if (code == 1) {
         return "UNKNOWN_ERROR";
      } else if (code == 2) {
         return "QR_SCAN_TIMEOUT";
      } else if (code == 3) {
         return "QR_SCAN_SUCCESS";
      } else if (code == 4) {
         return "QR_CODE_INVALID";
      } else if (code == 5) {
         return "QR_SCAN_INTERRUPTED";
      } else if (code == 6) {
         return "NFC_NOT_SUPPORTED";
      } else if (code == 7) {
         return "NFC_NOT_ENABLED";
      } else if (code == 8) {
         return "NFC_SCAN_FINISHED";
      } else if (code == 9) {
         return "NFC_SCAN_FAILED";
      } else if (code == 10) {
         return "NFC_SCAN_CANCELED";
      } else if (code == 11) {
         return "NFC_SCAN_TIMEOUT";
      } else if (code == 12) {
         return "NFC_SCAN_DATA_INCOMPLETE";
      } else if (code == 13) {
         return "MRZ_SCAN_FINISHED";
      } else if (code == 14) {
         return "MRZ_SCAN_FAILED";
      } else if (code == 15) {
         return "WEB_SESSION_EXPIRED";
      } else if (code == 16) {
         return "WEB_APP_TERMINATED";
      } else if (code == 17) {
         return "WEB_SESSION_COMPLETED";
      } else if (code == 18) {
         return "WEB_APP_LOADED";
      } else if (code == 19) {
         return "CAMERA_PERMISSION_DENIED";
      } else if (code == 20) {
         return "NO_INTERNET_CONNECTION";
      } else if (code == 21) {
         return "INTERNET_CONNECTION_AVAILABLE";
      } else if (code == 22) {
         return "VERSION_NOT_COMPATIBLE";
      } else if (code == 23) {
         return "VERSION_NOT_LATEST";
      } else if (code == 24) {
         return "VERSION_NOT_AVAILABLE";
      } else {
         return code != 25 ? "null" : "URL_NOT_WHITELISTED";
      }
   }

   /**
    * Uses the same 1..25 table as nameOfErrorCode, but an unknown code throws NullPointerException
    * instead of returning "null". eventCodeOf is its inverse, so eventCodeOf(nameOfEventCode(7))
    * is 7, by way of NFC_NOT_ENABLED.
    */
   public static String nameOfEventCode(int code) {
      if (code == 1) {
         return "UNKNOWN_ERROR";
      } else if (code == 2) {
         return "QR_SCAN_TIMEOUT";
      } else if (code == 3) {
         return "QR_SCAN_SUCCESS";
      } else if (code == 4) {
         return "QR_CODE_INVALID";
      } else if (code == 5) {
         return "QR_SCAN_INTERRUPTED";
      } else if (code == 6) {
         return "NFC_NOT_SUPPORTED";
      } else if (code == 7) {
         return "NFC_NOT_ENABLED";
      } else if (code == 8) {
         return "NFC_SCAN_FINISHED";
      } else if (code == 9) {
         return "NFC_SCAN_FAILED";
      } else if (code == 10) {
         return "NFC_SCAN_CANCELED";
      } else if (code == 11) {
         return "NFC_SCAN_TIMEOUT";
      } else if (code == 12) {
         return "NFC_SCAN_DATA_INCOMPLETE";
      } else if (code == 13) {
         return "MRZ_SCAN_FINISHED";
      } else if (code == 14) {
         return "MRZ_SCAN_FAILED";
      } else if (code == 15) {
         return "WEB_SESSION_EXPIRED";
      } else if (code == 16) {
         return "WEB_APP_TERMINATED";
      } else if (code == 17) {
         return "WEB_SESSION_COMPLETED";
      } else if (code == 18) {
         return "WEB_APP_LOADED";
      } else if (code == 19) {
         return "CAMERA_PERMISSION_DENIED";
      } else if (code == 20) {
         return "NO_INTERNET_CONNECTION";
      } else if (code == 21) {
         return "INTERNET_CONNECTION_AVAILABLE";
      } else if (code == 22) {
         return "VERSION_NOT_COMPATIBLE";
      } else if (code == 23) {
         return "VERSION_NOT_LATEST";
      } else if (code == 24) {
         return "VERSION_NOT_AVAILABLE";
      } else if (code != 25) {
          throw null;
      } else {
         return "URL_NOT_WHITELISTED";
      }
   }

   /**
    * Names 1 through 8: UNKNOWN, then the horizontal and vertical dimensions, the four edges LEFT,
    * RIGHT, TOP and BOTTOM, and finally BASELINE. Values outside that range return the string
    * "null".
    */
   public static String nameOfLayoutAxis(int state) {
      String none = "null";
      if (state != 1) {
         if (state != 2) {
            if (state != 3) {
               if (state != 4) {
                  if (state != 5) {
                     if (state != 6) {
                        if (state != 7) {
                           return state != 8 ? none : "BASELINE";
                        } else {
                           return "BOTTOM";
                        }
                     } else {
                        return "TOP";
                     }
                  } else {
                     return "RIGHT";
                  }
               } else {
                  return "LEFT";
               }
            } else {
               return "VERTICAL_DIMENSION";
            }
         } else {
            return "HORIZONTAL_DIMENSION";
         }
      } else {
         return "UNKNOWN";
      }
   }

   /**
    * 1 is IN_PROGRESS and 2 is IDLE. Any other value throws NullPointerException through throw
    * null.
    */
   public static String nameOfScanState(int state) {
      if (state == 1) {
         return "IN_PROGRESS";
      } else if (state == 2) {
         return "IDLE";
      } else {
          throw null;
      }
   }

   /**
    * Uses the same numbering that applyViewState acts on: 1 REMOVED, 2 VISIBLE, 3 GONE and 4
    * INVISIBLE. Any other value returns the string "null".
    */
   public static String nameOfVisibility(int state) {
      String none = "null";
      if (state != 1) {
         if (state != 2) {
            if (state != 3) {
               return state != 4 ? none : "INVISIBLE";
            } else {
               return "GONE";
            }
         } else {
            return "VISIBLE";
         }
      } else {
         return "REMOVED";
      }
   }

   /**
    * Matches the exact, case-sensitive constant name and returns its 1-based code, the inverse of
    * nameOfEventCode. Null throws NullPointerException with the message "Name is null". An
    * unmatched name, such as "nfc_not_enabled", throws IllegalArgumentException whose message is
    * an enum class name followed by the given text.
    */
   public static int eventCodeOf(String name) {
      if (name == null) {
         throw new NullPointerException("Name is null");
      }
      if (name.equals("UNKNOWN_ERROR")) {
         return 1;
      }
      if (name.equals("QR_SCAN_TIMEOUT")) {
         return 2;
      }
      if (name.equals("QR_SCAN_SUCCESS")) {
         return 3;
      }
      if (name.equals("QR_CODE_INVALID")) {
         return 4;
      }
      if (name.equals("QR_SCAN_INTERRUPTED")) {
         return 5;
      }
      if (name.equals("NFC_NOT_SUPPORTED")) {
         return 6;
      }
      if (name.equals("NFC_NOT_ENABLED")) {
         return 7;
      }
      if (name.equals("NFC_SCAN_FINISHED")) {
         return 8;
      }
      if (name.equals("NFC_SCAN_FAILED")) {
         return 9;
      }
      if (name.equals("NFC_SCAN_CANCELED")) {
         return 10;
      }
      if (name.equals("NFC_SCAN_TIMEOUT")) {
         return 11;
      }
      if (name.equals("NFC_SCAN_DATA_INCOMPLETE")) {
         return 12;
      }
      if (name.equals("MRZ_SCAN_FINISHED")) {
         return 13;
      }
      if (name.equals("MRZ_SCAN_FAILED")) {
         return 14;
      }
      if (name.equals("WEB_SESSION_EXPIRED")) {
         return 15;
      }
      if (name.equals("WEB_APP_TERMINATED")) {
         return 16;
      }
      if (name.equals("WEB_SESSION_COMPLETED")) {
         return 17;
      }
      if (name.equals("WEB_APP_LOADED")) {
         return 18;
      }
      if (name.equals("CAMERA_PERMISSION_DENIED")) {
         return 19;
      }
      if (name.equals("NO_INTERNET_CONNECTION")) {
         return 20;
      }
      if (name.equals("INTERNET_CONNECTION_AVAILABLE")) {
         return 21;
      }
      if (name.equals("VERSION_NOT_COMPATIBLE")) {
         return 22;
      }
      if (name.equals("VERSION_NOT_LATEST")) {
         return 23;
      }
      if (name.equals("VERSION_NOT_AVAILABLE")) {
         return 24;
      }
      // The last name is tested in negated form, so every string that matched nothing above lands
      // on the throw.
      if (!name.equals("URL_NOT_WHITELISTED")) {
         throw new IllegalArgumentException("No enum constant com.qualevik.trustsdk.events.DaonEventCode.".concat(name));
      }
      return 25;
   }

   // Applies a fragment view's final state: 1 removes it from its parent, 2..4 set VISIBLE, GONE, INVISIBLE.
   public static final void applyViewState(int state, View view) {
      ViewGroup group = null;
      // A state of 0 is rejected with a NullPointerException before the view is touched.
      if (state == 0) {
         throw null;
      }
      // Subtracting one gives the branch index, so state 3 becomes index 2 and takes the GONE
      // branch. A state of 5 or more, or a negative state, matches no branch and leaves the view
      // untouched.
      int index = state - 1;
      if (index != 0) {
         if (index != 1) {
            if (index != 2) {
               if (index == 3) {
                  // Level 2 is Android's verbose log level. The message string is only built when
                  // the fragment manager has that logging enabled.
                  if (FragmentManager.isLoggingEnabled(2)) {
                     Log.v("FragmentManager", "SpecialEffectsController: Setting view " + view + " to INVISIBLE");
                  }
                  // 4 is View.INVISIBLE; the branches below use 8 for GONE and 0 for VISIBLE.
                  view.setVisibility(4);
               }
            } else {
               if (FragmentManager.isLoggingEnabled(2)) {
                  Log.v("FragmentManager", "SpecialEffectsController: Setting view " + view + " to GONE");
               }
               view.setVisibility(8);
            }
         } else {
            if (FragmentManager.isLoggingEnabled(2)) {
               Log.v("FragmentManager", "SpecialEffectsController: Setting view " + view + " to VISIBLE");
            }
            view.setVisibility(0);
         }
      } else {
         // Only a ViewGroup parent can remove the view. A view with no parent, or with a parent of
         // another kind, is left as is and nothing is logged.
         ViewParent parent = view.getParent();
         if (parent instanceof ViewGroup) {
            group = (ViewGroup) parent;
         }
         if (group != null) {
            if (FragmentManager.isLoggingEnabled(2)) {
               Log.v("FragmentManager",
                     "SpecialEffectsController: Removing view " + view + " from container " + group);
            }
            group.removeView(view);
         }
      }
   }

   /**
    * Adds with int arithmetic, so a total above Integer.MAX_VALUE wraps around:
    * sum(Integer.MAX_VALUE, 1, 0, 0) is Integer.MIN_VALUE.
    */
   public static int sum(int first, int second, int third, int fourth) {
      return first + second + third + fourth;
   }

   /**
    * Sets the tag on a new property object, adds what that property produces to the builder, and
    * then builds the descriptor. buildVisionField and buildTextField repeat these steps with other
    * property types.
    */
   public static FieldDescriptor buildCommonField(int tag, FieldDescriptor.Builder builder) {
      zzbk property = new zzbk();
      property.zza(tag);
      builder.withProperty(property.zzb());
      return builder.build();
   }

   /**
    * Appends the exception's toString, its class name plus any message. It then returns the whole
    * builder's text, so anything already in the builder is part of the result.
    */
   public static String appendException(Exception e, StringBuilder builder) {
      builder.append(e.toString());
      return builder.toString();
   }

   /**
    * getName gives the runtime class's binary name, so a nested class shows its outer class and a
    * $ in the result.
    */
   public static String withClassName(Object o, String prefix) {
      return prefix.concat(o.getClass().getName());
   }

   /**
    * The int is appended in decimal: joinInt("size=", 12) gives "size=12".
    */
   public static String joinInt(String prefix, int value) {
      return new StringBuilder(prefix).append(value).toString();
   }

   public static String joinIntWith(String prefix, int value, String suffix) {
      return new StringBuilder(prefix).append(value).append(suffix).toString();
   }

   /**
    * The fragment is added through its toString, and a null fragment adds the text "null".
    */
   public static String joinFragment(String prefix, Fragment fragment, String suffix) {
      return new StringBuilder(prefix).append(fragment).append(suffix).toString();
   }

   /**
    * A Class appends through its toString, so a class yields "class " plus its name and an
    * interface yields "interface " plus its name.
    */
   public static String joinClass(String prefix, Class type, String suffix) {
      return new StringBuilder(prefix).append(type).append(suffix).toString();
   }

   /**
    * String concatenation turns a null argument into the text "null" instead of throwing.
    */
   public static String concatPair(String first, String second) {
      return first + second;
   }

   public static String concatTriple(String first, String second, String third) {
      return first + second + third;
   }

   /**
    * Appends to the caller's builder and returns all of its text, not just the two new parts.
    */
   public static String appendIntAndString(StringBuilder builder, int value, String suffix) {
      builder.append(value);
      builder.append(suffix);
      return builder.toString();
   }

   /**
    * Changes the given builder, so a second call with the same builder and strings returns the
    * pair twice.
    */
   public static String appendTwo(StringBuilder builder, String first, String second) {
      builder.append(first);
      builder.append(second);
      return builder.toString();
   }

   public static StringBuilder builderOf(String first) {
      return new StringBuilder().append(first);
   }

   /**
    * Starting from an empty builder means a null first string becomes "null" rather than throwing.
    */
   public static StringBuilder builderOfTwo(String first, String second) {
      return new StringBuilder().append(first).append(second);
   }

   /**
    * The StringBuilder constructor needs a non-null string, so a null first argument throws
    * NullPointerException, unlike builderOfTwo.
    */
   public static StringBuilder builderOfThree(String first, String second, String third) {
      return new StringBuilder(first).append(second).append(third);
   }

   // Provides the main dispatcher factories without a service loader lookup.
   public static Iterator mainDispatcherFactories() {
      try {
         // Returns a one-element iterator holding the Android factory.
         return Arrays.asList(new MainDispatcherFactory[]{new AndroidDispatcherFactory()}).iterator();
      } catch (Throwable e) {
         // Any failure while creating the factory becomes ServiceConfigurationError, the same
         // error type a service loader lookup raises. The original message is kept and the
         // throwable is kept as the cause.
         throw new ServiceConfigurationError(e.getMessage(), e);
      }
   }

   // An enum passed as its ordinal plus one is null when the value is 0.
   public static void checkEnumNotNull(int value, String parameterName) {
      // Value 0 throws, while 1, the first constant, passes, and so does any other non-zero value.
      if (value == 0) {
         NullPointerException e = new NullPointerException(ArgChecks.nullParameterMessage(parameterName));
         // Before the exception is thrown, its stack trace is passed to
         // ArgChecks.sanitizeStackTrace along with the ArgChecks class name.
         ArgChecks.sanitizeStackTrace(ArgChecks.class.getName(), e);
         throw e;
      }
   }

   /**
    * Null passes silently; any non-null parcelable throws a ClassCastException with no message.
    */
   public static void rejectParcelable(Parcelable parcelable) {
      if (parcelable != null) {
         throw new ClassCastException();
      }
   }

   /**
    * Throws on every call whatever the argument, null included, so it never returns normally.
    */
   public static void failCast(Object o) {
      throw new ClassCastException();
   }

   /**
    * Same steps as buildCommonField, with a different property type.
    */
   public static FieldDescriptor buildVisionField(int tag, FieldDescriptor.Builder builder) {
      zzae property = new zzae();
      property.zza(tag);
      builder.withProperty(property.zzb());
      return builder.build();
   }

   /**
    * Unlike concatPair, a null first string throws NullPointerException, because it is passed to
    * the StringBuilder constructor.
    */
   public static String appendPair(String first, String second) {
      return new StringBuilder(first).append(second).toString();
   }

   /**
    * A null second or third string is appended as "null", but a null first string throws.
    */
   public static String appendTriple(String first, String second, String third) {
      return new StringBuilder(first).append(second).append(third).toString();
   }

   /**
    * Same rule as rejectParcelable, applied to any object.
    */
   public static void rejectNonNull(Object o) {
      if (o != null) {
         throw new ClassCastException();
      }
   }

   /**
    * Same steps as buildCommonField, using a third property type.
    */
   public static FieldDescriptor buildTextField(int tag, FieldDescriptor.Builder builder) {
      zzcw property = new zzcw();
      property.zza(tag);
      builder.withProperty(property.zzb());
      return builder.build();
   }
}
