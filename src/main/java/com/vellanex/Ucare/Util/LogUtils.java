/*
 * Sends debug messages to the Android log at info level while DEBUG_MODE is on, tagging each with
 * the simple class name of the object passed in, so obj must not be null.
 */
package com.vellanex.Ucare.Util;

import android.util.Log;

/**
 * 日志打印工具类
 **/
public class LogUtils {
    public static boolean DEBUG_MODE = true;

    /**
     * 系统日志打印
     **/
    public static void d(Object obj, String msg) {
        if (DEBUG_MODE) {
            Log.i(obj.getClass().getSimpleName(), msg);
        }
    }

}
