/*
 * Reads the installed app's version name from PackageManager for display.
 */
package com.taldavio.adcloudcp.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 功能描述：
 * 应用信息
 */
public class AppUtil {

    /** 已安装应用的 versionName；取不到时返回空串 */
    public static String getVersionName(Context context) {
        try {
            // Flags 0 fetch only basic package info. versionName itself can be null if the
            // manifest does not declare one.
            return context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
