/*
 * Logging methods with the usual level names; every body is empty, so each call discards its tag
 * and message.
 */
package com.taldavio.adcloudcp.util;

/**
 * 功能描述：
 * 日志工具类（所有输出均已关闭）
 */
public class LogUtil {
    public static void logVerbose(String tag, String msg) {
    }

    public static void logDebug(String tag, String msg) {
    }

    public static void logInfo(String tag, String msg) {
    }

    public static void logWarning(String tag, String msg) {
    }

    public static void logError(String tag, String msg) {
    }

}
