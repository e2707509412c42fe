/*
 * Base dialog fragment that issues HTTP calls on the application's shared OkHttp client and
 * receives the replies as a NetCallback. Subclasses call request with a path relative to
 * ServerConfig.BASE_URL and a request code, then override onSuccess, call super so loading is
 * cleared, and branch on the code. onCreate sets the client, so request can only be used after it.
 */
package com.taldavio.adcloudcp.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taldavio.adcloudcp.AdCloudApplication;
import com.taldavio.adcloudcp.ServerConfig;
import com.taldavio.adcloudcp.net.NetCallback;
import com.taldavio.adcloudcp.net.NetResponseHandler;
import com.taldavio.adcloudcp.util.LogUtil;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

/**
 * 项目名称：AdCloudCp
 *
 * 说明:带网络请求的DialogFragment基类
 */
public abstract class BaseDialogFragment extends DialogFragment implements NetCallback{

    public static final MediaType JSON_MEDIA_TYPE
            = MediaType.parse("application/json; charset=utf-8");

    protected OkHttpClient client;

    /**
     * Readable by subclasses; setLoading lets the callback side change it as well.
     */
    protected boolean loading = false;

    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every request from this fragment goes through the application's single client.
        client = AdCloudApplication.getInstance().getHttpClient();
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView is never assigned, so this returns null and the dialog's content comes from
        // onCreateDialog alone.
        return rootView;
    }


    protected void request(String url, String json, int request) {
        final String requestUrl = ServerConfig.BASE_URL + url;
        Request httpRequest=null;

        // Example: request("a?x=1", null, 5) sends a GET to BASE_URL plus a?x=1, while
        // request("a", "{}", 5) sends a POST whose form body has one field, json, holding {}.
        if(TextUtils.isEmpty(json)){
            httpRequest =new Request
                    .Builder()
                    .url(requestUrl)
                    .build();
            LogUtil.logInfo("111",ServerConfig.BASE_URL + url);

        }else{
            // addEncoded adds the value as given and does not escape it again.
            RequestBody body = new FormEncodingBuilder()
                    .addEncoded("json", json)
                    .build();


            httpRequest = new Request
                    .Builder()
                    .url(requestUrl)
                    .post(body)
                    .build();
            LogUtil.logInfo("111",ServerConfig.BASE_URL + url+json);

        }
        // The request code travels with the handler, so onSuccess and onFailure can tell
        // calls apart. loading clears on done, failure or destroy.
        client.newCall(httpRequest).enqueue(new NetResponseHandler(request, BaseDialogFragment.this,getActivity()));
        loading = true;
    }

    @Override
    public void onFailure(String result, int requestCode) {
        // A failed call clears the flag so a new request can be started.
        loading = false;
    }

    @Override
    public void onError(String result, int requestCode) {

    }

    @Override
    public void onSuccess(String result, int requestCode) {
        loading = false;
    }

    @Override
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public void onDestroy() {
        // Cleared so the flag does not stay true for a call still in flight when the fragment goes
        // away.
        loading = false;
        super.onDestroy();
    }
}
