/*
 * Routes the SDK's log calls to android.util.Log at verbose, debug, warning and error levels,
 * passing tag, message and throwable through unchanged. The private constructor prevents
 * instances, so callers use only the static methods.
 */
package video.sdk.core.util;

import android.util.Log;

/** The ad SDK's log: forwards to android.util.Log. */
public final class Logger {
    private Logger() {
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
