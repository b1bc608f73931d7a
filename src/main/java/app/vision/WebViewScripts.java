package app.vision;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import org.json.JSONObject;

import java.io.File;

/**
 * Helpers for talking to the onboarding page: builds a JavaScript call, runs it in the WebView, cleans up the files a flow leaves.
 */
public final class WebViewScripts {

    private WebViewScripts() {
    }

    /** {@code fn("a","b")}: each argument written as a JavaScript string literal, null as {@code null}. */
    public static String buildCall(String function, String... args) {
        StringBuilder sb = new StringBuilder(function).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(args[i] == null ? "null" : JSONObject.quote(args[i]));
        }
        return sb.append(')').toString();
    }

    /** Runs the script in the page on the main thread (the bridge calls arrive on the WebView's JavaBridge thread). */
    public static void evaluate(final WebView webView, final String script) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            webView.evaluateJavascript(script, null);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    webView.evaluateJavascript(script, null);
                }
            });
        }
    }

    /** Deletes the face image a passport read caches in the files directory. */
    public static void cleanUp(Context context) {
        new File(context.getFilesDir(), "daon.nfc.data.face.image").delete();
    }
}
