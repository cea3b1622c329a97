/*
 * Writes through android.util.Log under one tag. d writes only after setLevel(Level.DEBUG), while
 * e always writes the error code's name, its string form and any throwable.
 */
package com.nordelin.common;

import com.nordelin.ads.ErrorCode;

/**
 * The SDK's log: debug messages only at Level.DEBUG, errors always
 */
public class Log {
    private static final String TAG = "Nordelin";

    public enum Level {
        DEBUG,
        WARNING
    }

    /**
     * Starts at WARNING, so debug output is off by default.
     */
    private static Level sLevel = Level.WARNING;

    public static void setLevel(Level level) {
        sLevel = level;
    }

    public static void d(String message) {
        if (sLevel == Level.DEBUG) {
            android.util.Log.d(TAG, message);
        }
    }

    public static void e(ErrorCode errorCode) {
        e(errorCode, null);
    }

    public static void e(ErrorCode errorCode, Throwable throwable) {
        android.util.Log.e(TAG, errorCode.name() + ": " + errorCode, throwable);
    }
}
