/*
 * Writes debug-level Logcat messages only while Constants.isDebugging is true, under the ATLuggage
 * tag or a caller-supplied one.
 */
package com.at.luckydraw.atluggageluckydraw.util;

import android.util.Log;

public class Debug {

    public static final String DEBUG_TAG = "ATLuggage";

    public static void log(String content) {
        if (Constants.isDebugging)
            Log.d(DEBUG_TAG, "" + content);
    }

    public static void log(String selfDefinedTag, String content) {
        if (Constants.isDebugging)
            Log.d(selfDefinedTag, "" + content);
    }
}
