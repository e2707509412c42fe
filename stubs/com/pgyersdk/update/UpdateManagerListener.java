// Stand-in for the Pgyer SDK's update listener (com.pgyersdk.update.UpdateManagerListener).
// The release description is the JSON PgyUpdateManager hands to onUpdateAvailable:
// {"versionCode":11,"versionName":"...","releaseNote":"...","downloadURL":"http://..."}.
// startDownloadTask hands the download URL to whatever opens it on the device (ACTION_VIEW).
package com.pgyersdk.update;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.pgyersdk.javabean.AppBean;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UpdateManagerListener {

    public abstract void onUpdateAvailable(String result);

    public abstract void onNoUpdateAvailable();

    public static AppBean getAppBeanFromString(String result) {
        AppBean appBean = new AppBean();
        try {
            JSONObject json = new JSONObject(result);
            appBean.setReleaseNote(json.optString("releaseNote"));
            appBean.setDownloadURL(json.optString("downloadURL"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return appBean;
    }

    public static void startDownloadTask(Activity activity, String downloadURL) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadURL));
        activity.startActivity(intent);
    }
}
