package com.taldavio.adcloudcp.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.taldavio.adcloudcp.AdCloudApplication;
import com.taldavio.adcloudcp.ServerConfig;
import com.taldavio.adcloudcp.e.NetCallback;
import com.taldavio.adcloudcp.e.NetResponseHandler;
import com.taldavio.adcloudcp.util.LogUtil;
import com.taldavio.adcloudcp.util.TokenUtil;
import com.c.a.o;
import com.c.a.u;
import com.c.a.w;
import com.c.a.x;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Base for screens that post forms to ServerConfig.BASE_URL plus a relative url. Each post method
 * passes this activity to NetResponseHandler as the callback and sets loading to true. Only
 * setLoading clears it.
 */
public abstract class BaseNetAccessActivity extends AppCompatActivity implements NetCallback {
    protected u httpClient;
    protected boolean loading = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // httpClient stays null until this runs, so the post methods must not be called before
        // super.onCreate.
        httpClient = AdCloudApplication.getInstance().getHttpClient();
    }

    /**
     *
     * @param json json字符串
     */
    protected void postJson(String url ,String json,int requestCode) {
        w request;
        // A null or empty json builds the request with no body part, and the url is logged.
        if(TextUtils.isEmpty(json)){
            request = new w.a_2().a(ServerConfig.BASE_URL + url).d();
            LogUtil.logInfo("wh","url"+ServerConfig.BASE_URL+url);
        }else{
            x requestBody = new o()
                    .a("json", json).a();
            request = new w.a_2().a(ServerConfig.BASE_URL + url).a(requestBody).d();
        }

        httpClient.a(request).a(new NetResponseHandler(requestCode,this,this));
        loading = true;
    }

    protected void postKeyValue(String url ,String key ,String value, int requestCode){

        w request;

        // With a null or empty value the key is ignored and the request is built without a body
        // part.
        if(TextUtils.isEmpty(value)){
            request = new w.a_2().a(ServerConfig.BASE_URL + url).d();
            LogUtil.logInfo("wh","url"+ServerConfig.BASE_URL+url);
        }else{
            LogUtil.logInfo("wh","url"+ServerConfig.BASE_URL+url);
            x requestBody = new o().a(key, value).a();
            request = new w.a_2().a(ServerConfig.BASE_URL + url).a(requestBody).d();
        }

        httpClient.a(request).a(new NetResponseHandler(requestCode,this,this));
        loading = true;
    }

    // Sends the token as given, then the other non-empty parameters sorted by key with encoded values.
    protected void postMap(String url, String token, Map<String ,String> paramsMap, int requestCode) {
        o builder = new o();
        // The token is added first and is not passed through TokenUtil.encode.
        builder.a("token",token);
        Iterator<Map.Entry<String,String>> iterator = paramsMap.entrySet().iterator();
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
            // Null or empty values are skipped. A "token" entry in the map is always dropped, so
            // only the token argument is sent.
            if (!TextUtils.isEmpty(item.getValue())&&!item.getKey().equals("token"))
            {
                builder.a(item.getKey(),TokenUtil.encode(item.getValue()));
            }

        }
        x requestBody = builder.a();
        w request = new w.a_2().a(ServerConfig.BASE_URL + url).a(requestBody).d();
        httpClient.a(request).a(new NetResponseHandler(requestCode,this,this));
        loading = true;
    }

    /**
     * The empty callbacks are defaults. Subclasses override the ones they need.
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
