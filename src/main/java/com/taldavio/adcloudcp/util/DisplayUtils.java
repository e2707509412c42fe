/*
 * Returns the width of the current display in pixels, read from the context's resources.
 */
package com.taldavio.adcloudcp.util;

import android.content.Context;

/**
 * 功能描述：
 * 屏幕尺寸
 */
public class DisplayUtils {

    /** 屏幕宽度（px） */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
