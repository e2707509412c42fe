/*
 * Bridges OkHttp's asynchronous callback to NetCallback. The reply body is read on OkHttp's
 * thread. Then a Runnable is posted to the main looper, which first calls setLoading(false) and
 * then exactly one result method. A network error and an unreadable body both go through
 * deliverFailure and become onFailure. A readable reply becomes onSuccess or onError depending on
 * its status.
 */
package com.taldavio.adcloudcp.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * 项目名称：AdCloudCp
 *
 * 说明:OkHttp回调。The reply body is read on OkHttp's thread; the NetCallback is then called on
 * the main thread, with setLoading(false) first.
 */
public class NetResponseHandler implements Callback {

    private final int requestCode;
    private final NetCallback callback;
    /**
     * This Handler is bound to the main looper, whatever thread constructs it, so callbacks can
     * touch views safely.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * @param context the caller's screen (a fragment passes getActivity()); the replies go to the
     *                main looper, so it is not needed to deliver them.
     */
    public NetResponseHandler(int requestCode, NetCallback callback, Context context) {
        this.requestCode = requestCode;
        this.callback = callback;
    }

    @Override
    public void onFailure(Request request, IOException e) {
        deliverFailure(e);
    }

    @Override
    public void onResponse(Response response) throws IOException {
        final String body;
        try {
            // string() reads the whole body into memory on this background thread. Doing it inside
            // the posted Runnable would block the main thread.
            body = response.body().string();
        } catch (IOException e) {
            // The reply could not be read: as far as the screen is concerned there is no reply.
            deliverFailure(e);
            return;
        }
        // The status is captured as a final local so the Runnable can use it after this method
        // returns. isSuccessful means a 2xx code; for example, a 404 reaches onError with its
        // body.
        final boolean successful = response.isSuccessful();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Loading is cleared before the result is handled, so a result handler that starts
                // another request can set loading to true again without being overridden.
                callback.setLoading(false);
                if (successful) {
                    callback.onSuccess(body, requestCode);
                } else {
                    callback.onError(body, requestCode);
                }
            }
        });
    }

    private void deliverFailure(IOException e) {
        final String message = e.getMessage();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.setLoading(false);
                callback.onFailure(message, requestCode);
            }
        });
    }
}
