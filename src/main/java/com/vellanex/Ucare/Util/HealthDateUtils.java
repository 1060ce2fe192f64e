/*
 * Formats millisecond timestamps in the default time zone. A new SimpleDateFormat is made on each
 * call, so no formatter is shared between threads.
 */
package com.vellanex.Ucare.Util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期格式化工具类
 **/
public class HealthDateUtils {

    /**
     * 毫秒时间转为 yyyy-MM-dd
     **/
    public static String getStringDateShort(long time) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
    }

    /**
     * 毫秒时间转为 HH:mm
     **/
    public static String getStringTimeShort(long time) {
        return new SimpleDateFormat("HH:mm").format(new Date(time));
    }
}
