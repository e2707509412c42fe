/*
 * Holds the app's process-wide state. onCreate runs once at startup: it reads the saved login
 * profile from SharedPreferences, builds a CookieManager backed by PersistentCookieStore,
 * configures Universal Image Loader, and registers the crash, analytics and Baidu map SDKs. The
 * static instance and cookieManager set there are what showToast, syncCookies and getHttpClient
 * rely on, so call those only after onCreate. A single OkHttpClient is created lazily and shares
 * that cookie manager, so a session cookie it receives can later be copied into WebView by
 * syncCookies. User info lives both in memory and in the preferences file, and saveUserInfo and
 * clearUserInfo update both.
 */
package com.taldavio.adcloudcp;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.baidu.mapapi.SDKInitializer;
import com.taldavio.adcloudcp.net.PersistentCookieStore;
import com.taldavio.adcloudcp.model.CompanyEntity;
import com.taldavio.adcloudcp.model.UserInfo;
import com.taldavio.adcloudcp.util.DensityUtil;
import com.taldavio.adcloudcp.util.LogUtil;
import com.taldavio.adcloudcp.util.Message;
import com.squareup.okhttp.OkHttpClient;
import com.pgyersdk.crash.PgyCrashManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.util.List;

public class AdCloudApplication extends Application {
    /**
     * Display density from DensityUtil, written once at the start of onCreate before any other
     * setup.
     */
    public static double scale;
    private static AdCloudApplication instance;
    private static CookieManager cookieManager;
    /**
     * One Toast is reused across calls, so a new message replaces the text already on screen
     * instead of queueing another toast.
     */
    private static Toast toast = null;
    private OkHttpClient httpClient;
    private SharedPreferences preferences;//用户信息
    private UserInfo userInfo;//用户信息
    private Message message;
    private CompanyEntity company;

    public static AdCloudApplication getInstance() {
        if (instance == null) {
            instance = new AdCloudApplication();
        }
        return instance;
    }

    public static void showToast(String text) {
        if (toast == null) {
            toast = Toast.makeText(instance, text, Toast.LENGTH_SHORT);
        } else {
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setText(text);
        }
        toast.show();
    }

    /**
     * Copies only the JSESSIONID cookie from the HTTP client's cookie store into WebView's cookie
     * manager for url, so a page loaded there shares the logged-in session. HttpCookie.toString
     * puts the name before the first '=', so for JSESSIONID=abc strings[0] is JSESSIONID and the
     * whole string is set. Every other cookie is skipped. This needs cookieManager, which onCreate
     * creates.
     */
    public static void syncCookies(String url) {
        List<HttpCookie> cookies = cookieManager.getCookieStore().getCookies();
        android.webkit.CookieManager webCookieManager = android.webkit.CookieManager.getInstance();
        webCookieManager.getCookie(url);
        if (cookies.size() > 0) {
            for (HttpCookie cookie : cookies) {
                LogUtil.logInfo("zj", "cookieId--" + cookie.getName());
                String cookieValue = String.valueOf(cookie);
                String[] strings = cookieValue.split("=");
                if (strings != null && strings.length > 0) {
                    if (strings[0].equals("JSESSIONID")) {
                        webCookieManager.setCookie(url, cookieValue);
                    }
                }
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        AdCloudApplication.scale = DensityUtil.getDensity(this);
        loadUserInfo();
        //初始化CookieManager
        cookieManager = new CookieManager(new PersistentCookieStore(this), CookiePolicy.ACCEPT_ALL);

        //初始化imageloader
        initImageLoader(this);
        // The static instance is assigned here, so showToast and other users of the static
        // reference work only once onCreate has passed this point.
        instance = this;
        PgyCrashManager.register(this);
        MobclickAgent.setDebugMode( true );
        MobclickAgent.setCatchUncaughtExceptions(true);
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType. E_UM_NORMAL);

        // 在使用SDK各组件之前初始化context信息，传入ApplicationContext
        SDKInitializer.initialize(this);
    }


    /**
     * Image loading uses three worker threads and serves the newest request first (LIFO). The
     * memory cache is an LRU capped at 2097152 bytes and keeps one size per image. The disk cache
     * is unlimited, lives in the app cache directory and names files by the MD5 of the URL.
     * Downloads use a 5000 ms connect timeout and a 30000 ms read timeout.
     */
    private void initImageLoader(Context context) {
        File cacheDir = StorageUtils.getCacheDirectory(context);
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).memoryCacheExtraOptions(480, 800).threadPoolSize(3).threadPriority(3).denyCacheImageMultipleSizesInMemory().memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache(2097152)).memoryCacheSize(2097152).diskCacheSize(104857600).diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO).diskCacheFileCount(100).diskCache(new com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache(cacheDir)).defaultDisplayImageOptions(com.nostra13.universalimageloader.core.DisplayImageOptions.createSimple()).imageDownloader(new com.nostra13.universalimageloader.core.download.BaseImageDownloader(context, 5000, 30000)).writeDebugLogs().build();

        ImageLoader.getInstance().init(config);
    }

    /**
     * 获取用户信息
     */
    public void loadUserInfo() {

        // Preferences are opened lazily here and in saveUserInfo; clearUserInfo only clears them
        // if one of these has already run.
        if (preferences == null) {
            preferences = getSharedPreferences(AppConstants.PREF_USER_INFO, Context.MODE_PRIVATE);
        }
        // A fresh object is built on every call, so each missing key falls back to its default: 0
        // for numbers, an empty string for text and -100 for parentGroupId. A user who has never
        // logged in therefore has userId 0.
        UserInfo ui = new UserInfo();
        ui.userId = preferences.getInt(AppConstants.KEY_USER_ID, 0);
        ui.userName = preferences.getString(AppConstants.KEY_USER_NAME, AppConstants.EMPTY_STRING);
        ui.telephone = preferences.getString(AppConstants.KEY_TELEPHONE, AppConstants.EMPTY_STRING);
        ui.roleName = preferences.getString(AppConstants.KEY_ROLE_NAME, AppConstants.EMPTY_STRING);
        ui.roleId = preferences.getInt(AppConstants.KEY_ROLE_ID, 0);
        ui.name = preferences.getString(AppConstants.KEY_NAME, AppConstants.EMPTY_STRING);
        ui.amount = preferences.getInt(AppConstants.KEY_AMOUNT, 0);
        ui.picUrl = preferences.getString(AppConstants.KEY_PIC_URL, AppConstants.EMPTY_STRING);
        ui.id = preferences.getLong(AppConstants.KEY_ID, 0L);
        ui.parentGroupId = preferences.getInt(AppConstants.KEY_PARENT_GROUP_ID, -100);
        userInfo = ui;
    }

    public OkHttpClient getHttpClient() {
        // Created once and then reused, so every request goes through the same cookie handler.
        if (httpClient == null) {
            httpClient = new OkHttpClient();
            httpClient.setCookieHandler(cookieManager);
        }
        return httpClient;
    }

    /**
     * 保存用户信息
     */
    public void saveUserInfo(UserInfo user) {

        // A null user is ignored, and both memory and storage stay unchanged.
        if (user != null) {
            userInfo = user;
            if (preferences == null) {
                preferences = getSharedPreferences(AppConstants.PREF_USER_INFO, Context.MODE_PRIVATE);
            }
            SharedPreferences.Editor ed = preferences.edit();
            ed.putInt(AppConstants.KEY_USER_ID, userInfo.userId);
            ed.putString(AppConstants.KEY_USER_NAME, userInfo.userName);
            ed.putString(AppConstants.KEY_TELEPHONE, userInfo.telephone);
            ed.putString(AppConstants.KEY_ROLE_NAME, userInfo.roleName);
            ed.putInt(AppConstants.KEY_ROLE_ID, userInfo.roleId);
            ed.putString(AppConstants.KEY_NAME, userInfo.name);
            ed.putInt(AppConstants.KEY_AMOUNT, userInfo.amount);
            ed.putString(AppConstants.KEY_PIC_URL, userInfo.picUrl);
            ed.putLong(AppConstants.KEY_ID, userInfo.id);
            ed.putInt(AppConstants.KEY_PARENT_GROUP_ID, userInfo.parentGroupId);
            // commit writes synchronously on the calling thread, so the values are stored by the
            // time this method returns.
            ed.commit();
        }
    }

    /**
     * 清除用户登录信息
     */
    public void clearUserInfo(UserInfo user) {

        // Replaces the in-memory user with the argument and wipes the whole userInfo preferences
        // file, not just the keys that saveUserInfo writes.
        userInfo = user;
        if (preferences != null) {
            SharedPreferences.Editor ed = preferences.edit();
            ed.clear();
            ed.commit();
        }
    }

    public UserInfo getUserInfo() {
        // Never returns null: if nothing is loaded, an empty UserInfo is created and kept.
        // getMessage and getCompany follow the same lazy pattern.
        if (userInfo == null) {
            userInfo = new UserInfo();
        }
        return userInfo;
    }

    public Message getMessage() {
        if (message == null) {
            message = new Message();
        }
        return message;
    }

    public CompanyEntity getCompany() {
        if (company == null) {
            company = new CompanyEntity();
        }
        return company;
    }

}
