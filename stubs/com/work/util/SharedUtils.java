// Stand-in for com.work.util.SharedUtils (the company's util library): one SharedPreferences file.
package com.work.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedUtils {
    private static SharedPreferences sPrefs;

    public static void init(Context context) {
        sPrefs = context.getApplicationContext().getSharedPreferences("shared_utils", Context.MODE_PRIVATE);
    }

    /** The stored text, or "" when there is none. */
    public static String getString(String key) {
        return sPrefs.getString(key, "");
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sPrefs.getBoolean(key, defValue);
    }

    /** Stores a Boolean, or any other value as its text. */
    public static void putData(String key, Object value) {
        if (value instanceof Boolean) {
            sPrefs.edit().putBoolean(key, (Boolean) value).apply();
        } else {
            sPrefs.edit().putString(key, String.valueOf(value)).apply();
        }
    }

    public static void removeData(String key) {
        sPrefs.edit().remove(key).apply();
    }
}
