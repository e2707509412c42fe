/*
 * Profile page that shows the signed-in user's phone, role, app version and avatar, with entries
 * for messages, an update check and logout. The screen subscribes to the default EventBus in
 * initViews and unsubscribes in onDestroy, so any posted CloseEvent finishes it. The update check
 * registers a PgyUpdateManager listener that either offers a download dialog or reports the app is
 * current. Logout clears the user info and broadcasts CloseEvent before opening the login screen.
 */
package com.taldavio.adcloudcp.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldavio.adcloudcp.AdCloudApplication;
import com.taldavio.adcloudcp.R;
import com.taldavio.adcloudcp.event.CloseEvent;
import com.taldavio.adcloudcp.model.UserInfo;
import com.taldavio.adcloudcp.util.AppUtil;
import com.taldavio.adcloudcp.util.ImageLoaderUtil;
import com.taldavio.adcloudcp.util.LogUtil;
import com.taldavio.adcloudcp.view.CircleImageView;
import com.pgyersdk.javabean.AppBean;
import com.pgyersdk.update.PgyUpdateManager;
import com.pgyersdk.update.UpdateManagerListener;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

/**
 * “版本信息”页面
 */
public class PersonalCenterActivity extends BaseViewActivity implements View.OnClickListener {

    private TextView roleText;
    private LinearLayout messageLayout;
    private TextView messageText;
    private View updateLayout;
    private TextView versionText;
    private TextView mobileText;
    private CircleImageView headImage;
    private TextView logoutText;

    /**
     * Timestamps in milliseconds used to throttle update checks.
     */
    private long currentClickTime;
    private long lastClickTime;

    private UserInfo userInfo = null;

    @Override
    protected int getTitleType() {
        return 5;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_personal_center;
    }

    @Override
    protected void initViews() {
        setTitleText("版本信息");
        setBackVisibility(View.VISIBLE);
        // Any exception from registering is printed and ignored. The screen then just won't
        // receive CloseEvent.
        try{
            EventBus.getDefault().register(this);
        } catch (Exception e){
            e.printStackTrace();
        }
        // Read once. The labels and avatar below are not refreshed if the user info changes while
        // the screen is open.
        userInfo = AdCloudApplication.getInstance().getUserInfo();
        updateLayout = findViewById(R.id.ll_update);
        versionText = (TextView) findViewById(R.id.tv_versionName);
        headImage = (CircleImageView) findViewById(R.id.user_head_image);
        mobileText = (TextView) findViewById(R.id.tv_mobile);
        roleText = (TextView) findViewById(R.id.tv_roleName);
        logoutText = (TextView) findViewById(R.id.tv_logout);
        mobileText.setText(userInfo.telephone);
        // role_name and app_versionName are format strings that each take one argument.
        roleText.setText(getString(R.string.role_name, userInfo.roleName));
        versionText.setText(getString(R.string.app_versionName, AppUtil.getVersionName(this)));
        ImageLoaderUtil.displayImageWithResource(userInfo.picUrl, headImage, R.mipmap.touxiang1);

        updateLayout.setOnClickListener(this);
        logoutText.setOnClickListener(this);

        messageLayout = (LinearLayout) findViewById(R.id.message_lay);
        messageText = (TextView) findViewById(R.id.message_tv);
        messageLayout.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.message_lay:{
                Intent intent = new Intent(PersonalCenterActivity.this, MessageActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.ll_update: {
                // lastClickTime is updated in both branches, so rapid taps keep pushing the
                // lockout forward. Example: taps at 5000 ms and 5600 ms block the second. A tap at
                // 6500 ms is 900 ms after 5600 and is blocked too. A tap at 7700 ms runs the
                // check.
                currentClickTime = System.currentTimeMillis();
                if (currentClickTime - lastClickTime > 1000) {
                    lastClickTime = currentClickTime;
                    checkForUpdate();
                } else {
                    lastClickTime = currentClickTime;
                    AdCloudApplication.showToast("操作过于频繁，请稍后重试");
                }
                break;
            }
            // Order: clear the user info first, then post CloseEvent to finish every subscribed
            // screen (this one too, through onCloseEvent). After that, drop the session cookies,
            // start login, and finish.
            case R.id.tv_logout: {
                //采用EventBus 退出多个页面
                AdCloudApplication.getInstance().clearUserInfo(null);
                EventBus.getDefault().post(new CloseEvent());
                try{
                    // createInstance must come before CookieSyncManager.getInstance, which throws
                    // if no instance was created.
                    CookieSyncManager.createInstance(PersonalCenterActivity.this);
                    CookieSyncManager.getInstance().startSync();
                    CookieManager.getInstance().removeSessionCookie();
                } catch (Exception e){
                    e.printStackTrace();
                }
                startActivity(new Intent(PersonalCenterActivity.this, LoginActivity.class));
                finish();
                break;
            }
        }
    }

    /**
     * 获取后台的版本信息
     */
    private void checkForUpdate() {
        PgyUpdateManager.register(this, new UpdateManagerListener() {

            @Override
            public void onUpdateAvailable(String result) {
                LogUtil.logInfo("nnnn", "result-->" + result);
                // 将新版本信息封装到AppBean中
                final AppBean appBean = getAppBeanFromString(result);
                // 显示提示对话框
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(PersonalCenterActivity.this);
                // The dialog shows the release note. The positive button downloads from appBean's
                // URL; the negative button only dismisses.
                builder.setTitle("更新").setMessage(appBean.getReleaseNote())
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                            }
                        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        startDownloadTask(PersonalCenterActivity.this, appBean.getDownloadURL());
                    }
                }).show();
            }

            @Override
            public void onNoUpdateAvailable() {
                AdCloudApplication.showToast("已经是最新版本");

            }
        });

    }

    /**
     * Finishes on any CloseEvent, including the one this screen posts at logout.
     */
    @Subscribe
    public void onCloseEvent(CloseEvent event){
        finish();
    }


    @Override
    protected void onDestroy() {
        // Releases the update listener registered by checkForUpdate before dropping the EventBus
        // subscription.
        PgyUpdateManager.unregister();
        try{
            EventBus.getDefault().unregister(this);
        } catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
