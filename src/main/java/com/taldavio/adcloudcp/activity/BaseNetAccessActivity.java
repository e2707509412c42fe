/*
 * Base for screens that send form requests to ServerConfig.BASE_URL plus a relative path, through
 * the application's shared OkHttpClient. Each post method builds a Request and enqueues it
 * asynchronously. The handler is a NetResponseHandler that carries the request code and this
 * activity as the NetCallback. Each post method then sets loading to true. The callback methods
 * are empty defaults that subclasses override, and setLoading lets the callback side change the
 * flag. onCreate must run before any post call, because httpClient is only assigned there.
 */
package com.taldavio.adcloudcp.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.taldavio.adcloudcp.AdCloudApplication;
import com.taldavio.adcloudcp.ServerConfig;
import com.taldavio.adcloudcp.net.NetCallback;
import com.taldavio.adcloudcp.net.NetResponseHandler;
import com.taldavio.adcloudcp.util.LogUtil;
import com.taldavio.adcloudcp.util.TokenUtil;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public abstract class BaseNetAccessActivity extends AppCompatActivity implements NetCallback {
    protected OkHttpClient httpClient;
    /**
     * Becomes true as soon as a request is enqueued; apart from the post methods, only setLoading
     * assigns it.
     */
    protected boolean loading = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        httpClient = AdCloudApplication.getInstance().getHttpClient();
    }

    /**
     *
     * @param json json字符串
     */
    protected void postJson(String url ,String json,int requestCode) {
        // An empty or null json sends a plain GET, which is OkHttp's default method. Otherwise it
        // sends a POST whose single form field "json" is added with addEncoded, so the value goes
        // out as given and must already be URL-encoded. For url "login" the target is BASE_URL +
        // "login".
        Request request;
        if(TextUtils.isEmpty(json)){
            request = new Request.Builder().url(ServerConfig.BASE_URL + url).build();
            LogUtil.logInfo("wh","url"+ServerConfig.BASE_URL+url);
        }else{
            RequestBody requestBody = new FormEncodingBuilder()
                    .addEncoded("json", json).build();
            request = new Request.Builder().url(ServerConfig.BASE_URL + url).post(requestBody).build();
        }

        httpClient.newCall(request).enqueue(new NetResponseHandler(requestCode,this,this));
        loading = true;
    }

    /**
     * Works like postJson with a caller-chosen field name: an empty value gives a GET to the same
     * URL, and a non-empty one gives a POST of key=value, added without further encoding.
     */
    protected void postKeyValue(String url ,String key ,String value, int requestCode){

        Request request;

        if(TextUtils.isEmpty(value)){
            request = new Request.Builder().url(ServerConfig.BASE_URL + url).build();
            LogUtil.logInfo("wh","url"+ServerConfig.BASE_URL+url);
        }else{
            LogUtil.logInfo("wh","url"+ServerConfig.BASE_URL+url);
            RequestBody requestBody = new FormEncodingBuilder().addEncoded(key, value).build();
            request = new Request.Builder().url(ServerConfig.BASE_URL + url).post(requestBody).build();
        }

        httpClient.newCall(request).enqueue(new NetResponseHandler(requestCode,this,this));
        loading = true;
    }

    // Sends the token as given, then the other non-empty parameters sorted by key with encoded values.
    protected void postMap(String url, String token, Map<String ,String> paramsMap, int requestCode) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        // The token goes in first and is not passed through TokenUtil.encode, unlike the other
        // values.
        builder.addEncoded("token",token);
        Iterator<Map.Entry<String,String>> iterator = paramsMap.entrySet().iterator();
        // Copying into a TreeMap orders the remaining fields by ascending key, so
        // {"b":"2","a":"1"} is sent as token, a, b.
        TreeMap<String,String> treeMap = new TreeMap<>();
        while (iterator.hasNext()){
            Map.Entry<String,String> entry = iterator.next();
            treeMap.put(entry.getKey(),entry.getValue());
        }
        Iterator<Map.Entry<String,String>> it = treeMap.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry<String,String> item = it.next();
            System.out.println(item.getKey());
            // Empty or null values are skipped, and a "token" key in the map is dropped so that
            // only the token argument is sent.
            if (!TextUtils.isEmpty(item.getValue())&&!item.getKey().equals("token"))
            {
                builder.addEncoded(item.getKey(),TokenUtil.encode(item.getValue()));
            }

        }
        RequestBody requestBody = builder.build();
        Request request = new Request.Builder().url(ServerConfig.BASE_URL + url).post(requestBody).build();
        httpClient.newCall(request).enqueue(new NetResponseHandler(requestCode,this,this));
        loading = true;
    }

    /**
     * No-op defaults, so subclasses override only the outcomes they handle.
     */
    @Override
    public void onFailure(String message, int requestCode) {

    }

    @Override
    public void onError(String message, int requestCode) {

    }

    @Override
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public void onSuccess(String message, int requestCode) {
    }
}
