package com.renralia.util.log;

import android.text.TextUtils;
import android.util.Log;

public class Logger {
    public static void debug(String tag, String message) {
        // An exception's message may be null, which Log does not take.
        Log.d(tag, String.valueOf(message));
    }

    /**
     * Logs the values as one line, tab-separated, so that each row's columns can be read.
     */
    public static void info(String tag, String... values) {
        Log.i(tag, TextUtils.join("\t", values));
    }
}
