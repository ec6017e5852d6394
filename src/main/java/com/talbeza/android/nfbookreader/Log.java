/*
 * Wraps android.util.Log under one fixed tag. The argument-less debug, trace and warn log only the
 * calling class, method and line, read from a stack trace. The formatted variants run
 * String.format before logging, log takes a caller-given tag at info level, and autoTest writes
 * under its own tag.
 */
package com.talbeza.android.nfbookreader;

/**
 * The reader engine's log. debug and trace name the calling method; the formats take
 * String.format arguments.
 */
public final class Log {
    private static final String TAG = "nfbookreader";

    private Log() {
    }

    private static String caller() {
        // Index 2 skips caller itself (0) and the Log method that called it (1), reaching the code
        // that called debug, trace or warn; calling caller from any other depth would name the
        // wrong frame.
        StackTraceElement e = new Throwable().getStackTrace()[2];
        return e.getClassName() + "." + e.getMethodName() + ":" + e.getLineNumber();
    }

    public static void debug() {
        android.util.Log.d(TAG, caller());
    }

    public static void trace() {
        android.util.Log.v(TAG, caller());
    }

    public static void warn() {
        android.util.Log.w(TAG, caller());
    }

    public static void warn(String format, Object... args) {
        android.util.Log.w(TAG, String.format(format, args));
    }

    public static void error(String message) {
        android.util.Log.e(TAG, message);
    }

    public static void error(String message, Throwable t) {
        android.util.Log.e(TAG, message, t);
    }

    /**
     * Because error(String) and error(String, Throwable) exist, a lone string picks error(String)
     * and a Throwable second argument picks the two-argument form, never this varargs one.
     */
    public static void error(String format, Object... args) {
        android.util.Log.e(TAG, String.format(format, args));
    }

    public static void log(String tag, String message) {
        android.util.Log.i(tag, message);
    }

    /**
     * Marks for automated runs (for example "PAGE_LOADED: pagenum=3").
     */
    public static void autoTest(String message) {
        android.util.Log.i("AUTOTEST", message);
    }
}
