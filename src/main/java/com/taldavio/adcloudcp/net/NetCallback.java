/*
 * Callback contract between a network request and the screen that sent it. Each request gets
 * exactly one of onFailure, onError or onSuccess, tagged with the requestCode it was sent with.
 * That lets one screen tell several requests apart.
 */
package com.taldavio.adcloudcp.net;

/**
 * 项目名称：AdCloudCp
 *
 * 说明:网络请求回调。NetResponseHandler calls these on the main thread, after setLoading(false);
 * requestCode is the code the request was sent with.
 */
public interface NetCallback {

    /**
     * No reply: the request could not be sent or its reply could not be read (网络异常).
     */
    void onFailure(String message, int requestCode);

    /**
     * A reply arrived but its status is not 2xx (系统繁忙); message is the reply body.
     */
    void onError(String message, int requestCode);

    /**
     * A 2xx reply; message is the reply body, which the screens parse.
     */
    void onSuccess(String message, int requestCode);

    /**
     * NetResponseHandler only ever calls this with false, immediately before reporting the result.
     */
    void setLoading(boolean loading);
}
