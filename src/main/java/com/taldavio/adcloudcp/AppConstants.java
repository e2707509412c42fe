/*
 * Shared preference names, keys and paths. The KEY_ constants name the entries that loadUserInfo
 * and saveUserInfo read and write in the PREF_USER_INFO file, so renaming any of them, spelling
 * included, orphans data already saved under the old name.
 */
package com.taldavio.adcloudcp;

import android.os.Environment;

import java.io.File;

/**
 * Application Constants
 *
 */
public class AppConstants {

    public static final String PREF_SETTINGS = "settings";
    public static final String KEY_LINK_URL = "link_url";
    public static final String KEY_UPDATE_TIME = "update_time";

    public static final String EMPTY_STRING = "";

    public static final String PREF_USER_INFO = "userInfo";
    public static final String KEY_USER_ID = "userId";
    public static final String KEY_USER_NAME = "userName";
    public static final String KEY_TELEPHONE = "Telep";
    public static final String KEY_ROLE_ID = "roleId";
    public static final String KEY_ROLE_NAME = "roleName";
    public static final String KEY_NAME = "name";
    public static final String KEY_AMOUNT = "amount";
    public static final String KEY_PIC_URL = "picUrl";
    public static final String KEY_ID = "id";
    public static final String KEY_PARENT_GROUP_ID = "parentGropId";

    private static final int MAX_MEMORY = (int) Runtime.getRuntime().maxMemory();
    /**
     * Computed once when the class loads, from the external storage directory at that moment;
     * CRASH_DIR ends with a separator so a file name can be appended directly.
     */
    public static final String ROOT_DIR = Environment
            .getExternalStorageDirectory() + File.separator + "AdCloudCP";

    public static final String CRASH_DIR = ROOT_DIR + File.separator + "Crash" + File.separator;
}
