package com.caldano.lockscreentemplate.b;

import android.util.Log;

/** Logs a service's steps under one tag. */
public class Logger {
    private final String tag;

    public Logger(String tag) {
        this.tag = tag;
    }

    public void log(String message) {
        Log.d(tag, message);
    }
}
