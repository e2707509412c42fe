/*
 * Creates one Gson when the class loads and hands that same instance to every caller.
 */
package com.taldavio.adcloudcp.util;

import com.google.gson.Gson;

/**
 * 功能描述：
 * 全局共用的 Gson 实例（Gson 线程安全）
 */
public class GsonProvider {

    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }
}
