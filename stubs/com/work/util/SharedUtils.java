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

    /** Stores a String, Boolean, Integer, Long or Float; null removes the key. */
    public static void putData(String key, Object value) {
        SharedPreferences.Editor editor = sPrefs.edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    public static void removeData(String key) {
        sPrefs.edit().remove(key).apply();
    }
}
