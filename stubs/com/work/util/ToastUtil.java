// Stand-in for com.work.util.ToastUtil (the company's util library): plain android.widget.Toast messages.
package com.work.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void info(Context context, int resId) {
        info(context, context.getString(resId));
    }

    public static void info(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    public static void success(Context context, int resId) {
        success(context, context.getString(resId));
    }

    public static void success(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    public static void warning(Context context, int resId) {
        warning(context, context.getString(resId));
    }

    public static void warning(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    public static void error(Context context, int resId) {
        error(context, context.getString(resId));
    }

    public static void error(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    public static void error(Context context, String message, int duration) {
        show(context, message, duration);
    }

    private static void show(Context context, String message, int duration) {
        if (context != null) {
            Toast.makeText(context, message == null ? "" : message, duration).show();
        }
    }
}
