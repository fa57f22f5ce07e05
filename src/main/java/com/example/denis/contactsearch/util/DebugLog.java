package com.example.denis.contactsearch.util;

import android.os.Bundle;
import android.util.Log;

import java.util.Arrays;

/**
 * Static logging to android.util.Log. Each line starts with the calling class and method, so a
 * call without values records that the caller ran.
 */
public final class DebugLog {

    private static final String TAG = "VoiceButton";

    private DebugLog() {
    }

    public static void log(Object... values) {
        Log.d(TAG, caller() + " " + Arrays.toString(values));
    }

    public static void logPair(Object first, Object second) {
        Log.d(TAG, caller() + " " + first + " : " + second);
    }

    public static void logExtras(Bundle extras) {
        String where = caller();
        if (extras == null) {
            Log.d(TAG, where + " no extras");
            return;
        }
        for (String key : extras.keySet()) {
            Log.d(TAG, where + " " + key + " = " + extras.get(key));
        }
    }

    public static void logWarning(String message, Throwable e) {
        Log.w(TAG, caller() + " " + message, e);
    }

    public static void logError(Throwable e) {
        Log.e(TAG, caller(), e);
    }

    public static void logFailure(Throwable e, Object subject) {
        Log.e(TAG, caller() + " " + subject, e);
    }

    // [0] is this method, [1] the public method above, [2] its caller
    private static String caller() {
        StackTraceElement element = new Throwable().getStackTrace()[2];
        String className = element.getClassName();
        return className.substring(className.lastIndexOf('.') + 1) + "." + element.getMethodName();
    }
}
