// Stand-in for the Pgyer update check (com.pgyersdk.update.PgyUpdateManager), which asked Pgyer's
// servers for the newest release. Here the newest release is described by the system property
// "pgyer.release" holding JSON like
// {"versionCode":11,"versionName":"1.1","releaseNote":"...","downloadURL":"http://..."}.
// When its versionCode is above the installed app's versionCode the listener gets
// onUpdateAvailable(json), otherwise (also with no or unreadable description) onNoUpdateAvailable().
package com.pgyersdk.update;

import android.app.Activity;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

public class PgyUpdateManager {

    public static final String RELEASE_PROPERTY = "pgyer.release";

    /** The check answers within register, so no listener is left to drop. */
    public static void unregister() {
    }

    public static void register(Activity activity, UpdateManagerListener listener) {
        String release = System.getProperty(RELEASE_PROPERTY);
        if (release == null || release.trim().length() == 0) {
            listener.onNoUpdateAvailable();
            return;
        }
        int releaseCode;
        try {
            releaseCode = new JSONObject(release).getInt("versionCode");
        } catch (JSONException e) {
            e.printStackTrace();
            listener.onNoUpdateAvailable();
            return;
        }
        int installedCode;
        try {
            installedCode = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (releaseCode > installedCode) {
            listener.onUpdateAvailable(release);
        } else {
            listener.onNoUpdateAvailable();
        }
    }
}
