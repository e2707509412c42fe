/*
 * Converts between dp and pixels using the current display density.
 */
package com.taldavio.adcloudcp.util;

import android.content.Context;

/**
 * 功能描述：
 * 屏幕密度与 dp/px 换算
 */
public class DensityUtil {

    /** 屏幕密度（DisplayMetrics.density，160 dpi 时为 1） */
    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /** dp 转 px，四舍五入 */
    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel for non-negative dp. For
        // example, at density 2.0, 10.3 dp gives 20.6 + 0.5 = 21.1, which becomes 21.
        return (int) (dp * getDensity(context) + 0.5f);
    }
}
