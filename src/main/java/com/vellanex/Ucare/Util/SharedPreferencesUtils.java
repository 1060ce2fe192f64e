/*
 * Reads and writes booleans in one private preferences file named by PREFERENCE_NAME. saveBoolean
 * uses commit, which writes the value before it returns, so an immediate read sees it. getBoolean
 * returns defValue for a key that was never saved.
 */
package com.vellanex.Ucare.Util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写工具类
 **/
public class SharedPreferencesUtils {
    private static final String PREFERENCE_NAME = "config";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).commit();
    }
}
