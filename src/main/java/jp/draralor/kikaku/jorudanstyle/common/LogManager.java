/*
 * Logs through android.util.Log, using the calling class as tag and the calling method as message
 * prefix, both read from a fresh stack trace. Verbose and debug levels are gated by a constant
 * false flag, so only i, w and e write anything. The depth constant assumes each public method
 * calls the lookup helpers directly.
 */
package jp.draralor.kikaku.jorudanstyle.common;

import android.util.Log;

public class LogManager {

    /**
     * Stack index 0 is the helper itself, 1 the public log method and 2 its caller; wrapping a log
     * method in another method would shift the reported caller.
     */
    private static final int TRACE_CALLER_COUNT = 2;

    /**
     * Because this is false and final, v and d produce no output.
     */
    private static final boolean debug = false;

    public static void v(String message) {
        if (debug)
            Log.v(getClassName(), getMethodName() + " : " + message);
    }

    public static void d(String message) {
        if (debug)
            Log.d(getClassName(), getMethodName() + " : " + message);
    }

    public static void i(String message) {
        Log.i(getClassName(), getMethodName() + " : " + message);
    }

    public static void w(String message) {
        Log.w(getClassName(), getMethodName() + " : " + message);
    }

    public static void e(String message) {
        Log.e(getClassName(), getMethodName() + " : " + message);
    }

    private static String getClassName() {
        String result = "";
        try {
            // On any failure, such as a stack shorter than expected, the tag or the method name
            // falls back to "".
            result = new Throwable().getStackTrace()[TRACE_CALLER_COUNT].getClassName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static String getMethodName() {
        String result = "";
        try {
            result = new Throwable().getStackTrace()[TRACE_CALLER_COUNT].getMethodName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
