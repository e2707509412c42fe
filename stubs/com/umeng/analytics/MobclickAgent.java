// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent): page/session statistics
// sent to Umeng's servers. Nothing is collected or sent; only the members the app calls exist.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public enum EScenarioType {
        E_UM_NORMAL
    }

    public static void setDebugMode(boolean debug) {
        // 无统计服务：没有日志可开关
    }

    public static void setCatchUncaughtExceptions(boolean catchExceptions) {
        // 无统计服务：崩溃不上报
    }

    public static void setScenarioType(Context context, EScenarioType type) {
        // 无统计服务：场景类型不影响任何行为
    }

    public static void onResume(Context context) {
        // 无统计服务：页面时长不记录
    }

    public static void onPause(Context context) {
        // 无统计服务：页面时长不记录
    }
}
