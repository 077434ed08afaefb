// Stand-in for com.work.util.SLog (the company's util library): error log through android.util.Log.
package com.work.util;

import android.util.Log;

public class SLog {

    public static void e(String message) {
        Log.e("SLog", String.valueOf(message));
    }
}
