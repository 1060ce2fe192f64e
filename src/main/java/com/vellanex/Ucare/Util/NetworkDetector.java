/*
 * Reports whether the active network is connected. It returns false when the connectivity service
 * is missing or no network is active. It does not check whether any particular server can be
 * reached.
 */
package com.vellanex.Ucare.Util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态检测
 **/
public class NetworkDetector {

    /**
     * 当前活动网络已连接时返回 true
     **/
    public static boolean detect(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
