/*
 * Most members forward straight to Intrinsics, ResultKt, CollectionsKt, BuildersKt or
 * CoroutineScopeKt, and several names share one target. The app.coroutines overloads combine
 * contexts by folding the right side into the left, so an element replaces an earlier one of the
 * same key. binaryPaths merges a fixed directory list with the PATH environment variable. The
 * remaining fields are fixed string and number tables read by callers as they stand.
 */
package app.runtime;

import app.coroutines.ContextElement;
import app.coroutines.ContextKey;
import app.coroutines.EmptyContext;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

/**
 * The R8-merged holder of Kotlin intrinsics, coroutine builders and constants copied from package-private library
 * classes. Each member keeps the name it is called by.
 */
public final class ArgChecks {

    /**
     * No instances are made; every member is static.
     */
    private ArgChecks() {
    }

    // ----- kotlin.jvm.internal.Intrinsics -----

    public static boolean areEqual(Object first, Object second) {
        // True when both are null or when first.equals(second) holds. A null first with a non-null
        // second gives false without calling equals.
        return Intrinsics.areEqual(first, second);
    }

    public static void checkNotNull(Object value) {
        // Throws NullPointerException on null; requireNotNull below behaves the same.
        Intrinsics.checkNotNull(value);
    }

    public static void requireNotNull(Object value) {
        Intrinsics.checkNotNull(value);
    }

    public static void checkNotNullParameter(Object value, String paramName) {
        // The four parameter checks behave alike: a null value throws, with a message naming
        // paramName.
        Intrinsics.checkNotNullParameter(value, paramName);
    }

    public static void checkParameterNotNull(Object value, String paramName) {
        Intrinsics.checkNotNullParameter(value, paramName);
    }

    public static void requireParam(Object value, String paramName) {
        Intrinsics.checkNotNullParameter(value, paramName);
    }

    public static void requireParameter(Object value, String paramName) {
        Intrinsics.checkNotNullParameter(value, paramName);
    }

    public static void checkNotNullExpressionValue(Object value, String expression) {
        // The expression checks throw on null, with a message naming the expression text.
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static void checkNotNullExpression(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static void checkExpressionNotNull(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static void checkValueNotNull(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    @SuppressWarnings("deprecation")
    public static void checkExpressionValueIsNotNull(Object value, String expression) {
        // Same null check, through Intrinsics' deprecated entry point.
        Intrinsics.checkExpressionValueIsNotNull(value, expression);
    }

    public static void throwUninitialized(String propertyName) {
        // All three names throw UninitializedPropertyAccessException naming the property; none of
        // them returns normally.
        Intrinsics.throwUninitializedPropertyAccessException(propertyName);
    }

    public static void throwUninitializedProperty(String propertyName) {
        Intrinsics.throwUninitializedPropertyAccessException(propertyName);
    }

    public static void throwUninitializedPropertyAccessException(String propertyName) {
        Intrinsics.throwUninitializedPropertyAccessException(propertyName);
    }

    /** Intrinsics' private createParameterIsNullExceptionMessage. */
    public static String nullParameterMessage(String paramName) {
        // A fixed depth of the current thread's stack is taken as the method to name. The message
        // is right only when the calls above it add the expected number of frames.
        StackTraceElement caller = Thread.currentThread().getStackTrace()[3];
        return "Parameter specified as non-null is null: method " + caller.getClassName() + "." + caller.getMethodName()
                + ", parameter " + paramName;
    }

    /** Intrinsics' package-private sanitizeStackTrace: drops the frames up to the last one of the given class. */
    public static Throwable sanitizeStackTrace(String classNameToDrop, Throwable throwable) {
        StackTraceElement[] stackTrace = throwable.getStackTrace();
        // Example: for frames [A, X, X, B, C] with X as the class to drop, lastIntrinsic ends at 2
        // and only [B, C] is kept.
        int lastIntrinsic = -1;
        for (int i = 0; i < stackTrace.length; i++) {
            if (classNameToDrop.equals(stackTrace[i].getClassName())) {
                lastIntrinsic = i;
            }
        }
        // Because lastIntrinsic starts at -1, a trace with no matching frame is kept whole.
        throwable.setStackTrace(Arrays.copyOfRange(stackTrace, lastIntrinsic + 1, stackTrace.length));
        return throwable;
    }

    // ----- kotlin stdlib -----

    public static void throwOnFailure(Object result) {
        // Returns for a success value and throws the held exception when result is a Result
        // failure, which is how a resumed coroutine rethrows.
        ResultKt.throwOnFailure(result);
    }

    public static <T> List<T> listOfItem(T element) {
        // Gives an immutable list holding just element.
        return CollectionsKt.listOf(element);
    }

    // ----- kotlinx.coroutines builders -----

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static Job launch(CoroutineScope scope, int context, Function2 block, int mask) {
        // Starts block in the scope at once with CoroutineStart.DEFAULT and an empty added
        // context, and returns its Job without waiting for it.
        return BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, block);
    }

    public static CoroutineScope createScope(CoroutineContext context) {
        // CoroutineScope adds a Job when the context holds none, so everything launched in the
        // scope can be cancelled together.
        return CoroutineScopeKt.CoroutineScope(context);
    }

    public static CoroutineScope coroutineScope(CoroutineContext context) {
        // Behaves exactly as createScope.
        return CoroutineScopeKt.CoroutineScope(context);
    }

    public static CoroutineContext plusContext(CoroutineContext left, CoroutineContext right) {
        return left.plus(right);
    }

    // ----- the app.coroutines copies (CoroutineContext.Element / DefaultImpls rules) -----

    public static app.coroutines.CoroutineContext plusContext(app.coroutines.CoroutineContext left,
                                                              app.coroutines.CoroutineContext right) {
        // Adding the empty context changes nothing; otherwise each element of right replaces the one of its key.
        if (right == EmptyContext.INSTANCE) {
            return left;
        }
        // fold visits right's elements oldest first. Each one removes its key from the accumulator
        // and is then appended last. Example: left [A1, B] plus right [A2] drops A1 and yields [B,
        // A2].
        return (app.coroutines.CoroutineContext) right.fold(left, (acc, element) -> {
            app.coroutines.CoroutineContext removed =
                    ((app.coroutines.CoroutineContext) acc).minusKey(((ContextElement) element).getKey());
            // When removing the key leaves nothing, the element stands alone instead of being
            // paired with the empty context.
            return removed == EmptyContext.INSTANCE ? element
                    : new app.coroutines.CombinedContext(removed, (ContextElement) element);
        });
    }

    public static ContextElement getElement(ContextElement element, ContextKey key) {
        // A lone element answers only its own key; any other key finds nothing.
        return areEqual(element.getKey(), key) ? element : null;
    }

    public static app.coroutines.CoroutineContext minusElementKey(ContextElement element, ContextKey key) {
        // Removing an element's own key leaves the empty context; any other key leaves the element
        // unchanged.
        return areEqual(element.getKey(), key) ? EmptyContext.INSTANCE : element;
    }

    // ----- RootBeer's Const (package-private there) -----

    public static final String[] ROOT_APP_PACKAGES = {
            "com.noshufou.android.su", "com.noshufou.android.su.elite", "eu.chainfire.supersu",
            "com.koushikdutta.superuser", "com.thirdparty.superuser", "com.yellowes.su", "com.topjohnwu.magisk",
            "com.kingroot.kinguser", "com.kingo.root", "com.smedialink.oneclickroot", "com.zhiqupk.root.global",
            "com.alephzain.framaroot"};

    public static final String[] DANGEROUS_APP_PACKAGES = {
            "com.koushikdutta.rommanager", "com.koushikdutta.rommanager.license", "com.dimonvideo.luckypatcher",
            "com.chelpus.lackypatch", "com.ramdroid.appquarantine", "com.ramdroid.appquarantinepro",
            "com.android.vending.billing.InAppBillingService.COIN", "com.android.vending.billing.InAppBillingService.LUCK",
            "com.chelpus.luckypatcher", "com.blackmartalpha", "org.blackmart.market", "com.allinone.free",
            "com.repodroid.app", "org.creeplays.hack", "com.baseappfull.fwd", "com.zmapp", "com.dv.marketmod.installer",
            "org.mobilism.android", "com.android.wp.net.log", "com.android.camera.update", "cc.madkite.freedom",
            "com.solohsu.android.edxp.manager", "org.meowcat.edxposed.manager", "com.xmodgame", "com.cih.game_cih",
            "com.charles.lpoqasert", "catch_.me_.if_.you_.can_."};

    /**
     * These directories carry no trailing slash, unlike the entries binaryPaths returns.
     */
    public static final String[] NON_WRITABLE_PATHS = {
            "/system", "/system/bin", "/system/sbin", "/system/xbin", "/vendor/bin", "/sbin", "/etc"};

    private static final String[] SU_PATHS = {
            "/data/local/", "/data/local/bin/", "/data/local/xbin/", "/sbin/", "/su/bin/", "/system/bin/",
            "/system/bin/.ext/", "/system/bin/failsafe/", "/system/sd/xbin/", "/system/usr/we-need-root/",
            "/system/xbin/", "/cache/", "/data/", "/dev/"};

    /** The su paths plus every entry of PATH, each ending in '/'. */
    public static String[] binaryPaths() {
        // The fixed directories come first and keep their order; PATH entries are appended after
        // them.
        List<String> paths = new ArrayList<>(Arrays.asList(SU_PATHS));
        String sysPaths = System.getenv("PATH");
        // An unset or empty PATH leaves just the fixed list.
        if (sysPaths == null || sysPaths.isEmpty()) {
            return paths.toArray(new String[0]);
        }
        // Entries are split on the platform's path separator, which is ':' on Android.
        for (String path : sysPaths.split(File.pathSeparator)) {
            // Normalising to a trailing '/' lets the duplicate check match the fixed list. PATH
            // "/sbin:/vendor/bin" adds only "/vendor/bin/", since "/sbin/" is already present; an
            // empty segment becomes "/".
            if (!path.endsWith("/")) {
                path = path + '/';
            }
            if (!paths.contains(path)) {
                paths.add(path);
            }
        }
        return paths.toArray(new String[0]);
    }

    // ----- androidx.core's CamUtils (package-private there) -----

    public static final float[] whitePoint = {95.047f, 100.0f, 108.883f};

    public static final float[][] matrix = {
            {0.401288f, 0.650173f, -0.051461f}, {-0.250268f, 1.204414f, 0.045854f}, {-0.002079f, 0.048952f, 0.953127f}};

    /** CamUtils.yFromLStar(50): the Y of a mid grey. */
    public static float getLuminance() {
        // This needs no input because L* is fixed at 50: (66 / 116)^3 × 100 ≈ 18.42.
        return (float) (Math.pow((50.0 + 16.0) / 116.0, 3.0) * 100.0);
    }
}
