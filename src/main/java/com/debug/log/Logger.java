package com.debug.log;

import android.util.Log;

/**
 * Static debug logger: each call writes one line to android.util.Log, naming the calling method.
 */
public class Logger {
    private static final String TAG = "Logger";

    public static void trace() {
        Log.d(TAG, caller());
    }

    public static void log(Object message) {
        Log.d(TAG, caller() + ": " + message);
    }

    public static void logValue(Object value) {
        Log.d(TAG, caller() + " value: " + value);
    }

    public static void logEvent() {
        Log.d(TAG, caller() + " event");
    }

    private static String caller() {
        StackTraceElement element = new Throwable().getStackTrace()[2];
        return element.getClassName() + "." + element.getMethodName() + ":" + element.getLineNumber();
    }
}
