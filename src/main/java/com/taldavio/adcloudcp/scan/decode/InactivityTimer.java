/*
 * Finishes the given activity after a period with no activity, using a delayed Runnable on the
 * main looper. Only one finish task is ever pending, and each onActivity call moves its deadline
 * forward.
 */
package com.taldavio.adcloudcp.scan.decode;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * 扫码界面闲置 5 分钟后关闭。创建时开始计时，onActivity() 重新计时，shutdown() 停止计时。
 */
public class InactivityTimer {

    /**
     * 5 * 60 * 1000 = 300,000 ms.
     */
    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable finishTask;

    public InactivityTimer(final Activity activity) {
        finishTask = new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        };
        onActivity();
    }

    public void onActivity() {
        // Removing the task before posting keeps only one pending finish. Without this, every call
        // would add another delayed finish.
        handler.removeCallbacks(finishTask);
        handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
    }

    public void shutdown() {
        handler.removeCallbacks(finishTask);
    }
}
