/*
 * Writes debug log lines, either under a fixed tag or under a tag the caller passes, and only
 * while the DEBUG flag is true. The Exception overloads take the file, line and method from the
 * first frame of the given exception's stack trace. When the caller creates that exception in
 * place, those values describe the calling line.
 */
package com.mireno.office.utils;

import android.util.Log;

public class Logger {

    /**
     * True if logs should be generated, false if no logs
     * 是否输出
     */
    private static final boolean DEBUG = true;
    /**
     * TAG of logs
     * log标签
     */
    private static final String TAG = "office";

    /**
     * Needs a non-empty stack trace, because reading element 0 of an empty one throws.
     */
    public static int lineNumber(Exception e) {
        return e.getStackTrace()[0].getLineNumber();
    }

    public static String funcName(Exception e) {
        return e.getStackTrace()[0].getMethodName();
    }

    public static String className(Exception e) {
        return e.getStackTrace()[0].getClassName();
    }

    public static String fileName(Exception e) {
        return e.getStackTrace()[0].getFileName();
    }

    public static void o(Exception e, String message) {
        if (DEBUG) {
            Log.d(TAG, fileName(e) + " : " + lineNumber(e) + " : " + funcName(e) + " : " + message);
        }
    }

    public static void o(Exception e) {
        if (DEBUG) {
            Log.d(TAG, fileName(e) + " : " + lineNumber(e) + " : " + funcName(e));
        }
    }

    /**
     * The TAG parameter hides the field, so these overloads log under the caller's tag, not
     * "office".
     */
    public static void o(String TAG, String message) {
        if (DEBUG) {
            Log.d(TAG, message);
        }
    }

    public static void o(String TAG, String message, Throwable throwable) {
        if (DEBUG) {
            Log.d(TAG, message, throwable);
        }
    }
}
