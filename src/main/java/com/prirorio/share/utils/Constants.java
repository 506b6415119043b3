/*
 * Writes informational log lines under the single PrirorioShare tag.
 */
package com.prirorio.share.utils;

import android.util.Log;

public class Constants {
    private static final String TAG = "PrirorioShare";

    public static void i(String message) {
        Log.i(TAG, message);
    }
}
