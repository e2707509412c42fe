/*
 * Shows the details of an existing terminal and, after the user confirms, asks the server to swap
 * one of its parts for a new one passed in the intent. The type extra picks the mode: 10 attaches
 * or replaces the iBeacon using the "beainfo" parcel, and 11 or 12 replaces the first or second
 * screen's registration code with "newTerCode". initViews builds the description for that mode
 * from the "oldTer" Terminal. submitChange builds a signed query for updateBeacon, addBeacon or
 * updateTerminal and posts it under REQUEST_CHANGE. onSuccess maps the server's result code to a
 * toast and the next screen. The activity is subscribed to EventBus from initViews until
 * onDestroy.
 */
package com.taldavio.adcloudcp.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.taldavio.adcloudcp.AdCloudApplication;
import com.taldavio.adcloudcp.R;
import com.taldavio.adcloudcp.event.CloseEvent;
import com.taldavio.adcloudcp.event.ValueHolder;
import com.taldavio.adcloudcp.model.Beainfo;
import com.taldavio.adcloudcp.model.Terminal;
import com.taldavio.adcloudcp.util.ResponseParser;
import com.taldavio.adcloudcp.util.TokenUtil;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

public class TerminalInfoActivity extends BaseViewActivity implements
        View.OnClickListener {

    /**
     * Read from the intent only inside submitChange, for modes 11 and 12.
     */
    private String newTerCode;
    
    /**
     * This is the request code passed to postJson. The server reply is handled in onSuccess
     * below.
     */
    public static final int REQUEST_CHANGE = 1;

    private TextView infoText;

    /**
     * The mode is 10, 11 or 12. Any other value leaves the info text unset, shows an empty dialog
     * message, and submitChange posts an empty url.
     */
    private int infoType;

    /**
     * screens.get(0) is the first screen. screens.get(1) exists for the two-screen layout, which
     * is marked by a type of 1 on the first screen.
     */
    private Terminal oldTerminal;

    private Beainfo newBeainfo;

    private Button changeButton;

    @Override
    protected int getTitleType() {
        return 5;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_terminal_info;
    }

    @Override
    protected void initViews() {

        // This title is set unconditionally and then replaced below when the mode is 11 or 12.
        this.setTitleText("iBeacon详情");
        EventBus.getDefault().register(this);

        infoText = (TextView) findViewById(R.id.terinfo_tv);

        oldTerminal = getIntent().getParcelableExtra("oldTer");// 拿到旧终端

        changeButton = (Button) findViewById(R.id.chage_bt);
        changeButton.setOnClickListener(this);
        infoType = getIntent().getIntExtra("type", 0);
        if (infoType == 10) {
            this.setTitleText("iBeacon详情");

        }
        if (infoType == 11) {
            this.setTitleText("终端详情");
        }
        if (infoType == 12) {
            this.setTitleText("终端详情");
        }
        if (infoType == 10) {
            // The new beacon comes from the intent, but the terminal it is shown against is the
            // old one.
            newBeainfo = getIntent().getParcelableExtra("beainfo");// 拿到新的ibeacon
            String infoString = "设备id：" + newBeainfo.externalId + "\nMajor："
                    + newBeainfo.major + "\nMinor：" + newBeainfo.minor + "\n";
            // screens.get(1) is read only when the first screen's type is 1. Any other type is
            // described as a single screen.
            int type = oldTerminal.screens.get(0).type;// 终端类型，1 为上下屏
            if (type == 1) {
                infoString += "配对上屏：" + oldTerminal.screens.get(0).name + "\n配对下屏："
                        + oldTerminal.screens.get(1).name;
            } else {
                infoString += "单屏：" + oldTerminal.screens.get(0).name;
            }
            infoText.setText(infoString);
        }
        if (infoType == 11) {
            // Mode 11 describes the first screen and names the second screen as its paired
            // terminal when the type is 1.
            String infoString = "终端名称：" + oldTerminal.screens.get(0).name + "\n注册码："
                    + oldTerminal.screens.get(0).terCode + "\n";
            int type = oldTerminal.screens.get(0).type;// 终端类型，1 为上下屏
            if (type == 1) {
                infoString += "屏幕类型：T型屏" + "\n配对终端："
                        + oldTerminal.screens.get(1).name + "\n关联ibeacon："
                        + oldTerminal.beacon.externalId;
            } else {
                infoString += "屏幕类型：单屏" + "\n关联ibeacon："
                        + oldTerminal.beacon.externalId;
            }
            infoText.setText(infoString);
        }
        if (infoType == 12) {
            // Mode 12 always reads both indexes 1 and 0, so it expects a two-screen terminal and
            // describes the second screen from that screen's side.
            String infoString = "终端名称：" + oldTerminal.screens.get(1).name + "\n注册码："
                    + oldTerminal.screens.get(1).terCode + "\n";
            infoString += "屏幕类型：T型屏" + "\n配对终端：" + oldTerminal.screens.get(0).name
                    + "\n关联ibeacon：" + oldTerminal.beacon.externalId;
            infoText.setText(infoString);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chage_bt:
                Log.i("wjm", "getterminal message");
                String infoString = "";
                // Only mode 10 reloads the beacon so the dialog can show its id, major and minor.
                // Modes 11 and 12 ask a plain confirmation.
                if (infoType == 10) {// 传过来的新ibeacon
                    newBeainfo = getIntent().getParcelableExtra("beainfo");// 拿到新的ibeacon
                    infoString = "设备id：" + newBeainfo.externalId + "\nMajor："
                            + newBeainfo.major + "\nMinor：" + newBeainfo.minor + "\n";
                }
                if (infoType == 11
                        || infoType == 12) {
                    infoString = "确信要更换终端吗？";
                }
                new AlertDialog.Builder(this)
                        .setTitle("更换确认")
                        .setMessage(infoString)
                        // 发起网络请求以更换终端或与对应终端的ibeacon
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int whichButton) {
                                        // The positive button sends the change request. The
                                        // negative button only dismisses the dialog.
                                        submitChange();
                                        dialog.cancel();

                                    }
                                })
                        .setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int whichButton) {
                                        dialog.cancel();
                                    }
                                }).create().show();

                break;
        }
    }

    /**
     * 传送更换请求
     */
    public void submitChange() {

        String url = "";
        // Whether the old terminal's beacon has a non-null externalId decides between replacing
        // that beacon (updateBeacon) and attaching a first one (addBeacon).
        if (infoType == 10) { // 更换或添加 ibeacon
            newBeainfo = getIntent().getParcelableExtra("beainfo");// 拿到新的ibeacon
            Log.i("wjm", "getterminal message1");
            if (oldTerminal == null) {
                Log.i("wjm", "oldter is null");
            }
            if (null != oldTerminal.beacon.externalId) {// 已关联ibeacon 只更新ibeacon
                Log.i("wjm", "update ibeacon");
                // The token input is a prefix followed by each label and its value in a fixed
                // order. For example, old id A, new id B, uuid U, major 1 and minor 2 give
                // "hzxfAppoldExtenalIdAnewExtenalIdBuuidUmajor1minor2".
                String md5String = "hzxfAppoldExtenalId" + oldTerminal.beacon.externalId
                        + "newExtenalId" + newBeainfo.externalId + "uuid"
                        + newBeainfo.uuid + "major" + newBeainfo.major + "minor"
                        + newBeainfo.minor;// 拼接字符串
                String token = TokenUtil.createToken(md5String);// 生成 token
                // 系统前缀 + 旧ibeacon设备id + 新ibeacon设备id + ibeacon的uuid + ibeacon的major + ibeacon的minor
                Log.i("wjm", oldTerminal.beacon.externalId + ";" + newBeainfo.uuid + ";"
                        + newBeainfo.major);
                Log.i("wjm", "md5" + token);
                // The query repeats the values that went into the token, so a change to one side
                // must be made to the other. Values are concatenated as they are.
                url = "updateBeacon?" + "&token=" + token + "&oldExtenalId="
                        + oldTerminal.beacon.externalId + "&newExtenalId=" + newBeainfo.externalId
                        + "&uuid=" + newBeainfo.uuid + "&major=" + newBeainfo.major
                        + "&minor=" + newBeainfo.minor;
            } else {// 未关联ibeacon 添加新的ibeacon
                Log.i("wjm", "getterminal message3");
                String md5String = "hzxfAppterCode1"
                        + oldTerminal.screens.get(0).terCode;// 拼接字符串
                // terCode2 is added to both the token input and the url under the same condition,
                // which keeps their contents in step for a two-screen terminal.
                if (oldTerminal.screens.get(0).type == 1) {
                    md5String += "terCode2" + oldTerminal.screens.get(1).terCode;
                }
                // The order here is extenalId, uuid, major, minor, but the url below adds them as
                // extenalId, major, minor, uuid.
                md5String += "extenalId" + newBeainfo.externalId + "uuid"
                        + newBeainfo.uuid + "major" + newBeainfo.major + "minor"
                        + newBeainfo.minor;
                String token = TokenUtil.createToken(md5String);
                // 系统前缀 + 终端注册码 + ibeacon设备id + uuid + major + minor
                Log.i("wjm", "md5" + token);
                url = "addBeacon?" + "&token=" + token + "&terCode1="
                        + oldTerminal.screens.get(0).terCode;
                if (oldTerminal.screens.get(0).type == 1) {// 上下屏，关联的是两个终端
                    url += "&terCode2=" + oldTerminal.screens.get(1).terCode;
                }
                url += "&extenalId=" + newBeainfo.externalId + "&major="
                        + newBeainfo.major + "&minor=" + newBeainfo.minor + "&uuid="
                        + newBeainfo.uuid;
            }
        }
        if (infoType == 11) {// 更换第一个终端
            newTerCode = getIntent().getStringExtra("newTerCode");// 拿到新的终端注册码
            // The token input for mode 11 is built from the old and new codes. For example, old
            // code X and new code Y give "hzxfAppoldTerCodeXnewTerCodeY".
            String md5String = "hzxfAppoldTerCode"
                    + oldTerminal.screens.get(0).terCode +
                    "newTerCode" + newTerCode;
            String token = TokenUtil.createToken(md5String);
            // 系统前缀 + 旧终端注册码 + 新终端注册码
            Log.i("wjm", "md5" + token);
            url = "updateTerminal?" + "&token=" + token + "&oldTerCode="
                    + oldTerminal.screens.get(0).terCode + "&newTerCode=" + newTerCode;

        }
        if (infoType == 12) {// 更换第二个终端
            newTerCode = getIntent().getStringExtra("newTerCode");
            // This is the same scheme as mode 11, but the old code comes from screens.get(1).
            String md5String = "hzxfAppoldTerCode"
                    + oldTerminal.screens.get(1).terCode +
                    "newTerCode" + newTerCode;
            String token = TokenUtil.createToken(md5String);
            // 系统前缀 + 旧终端注册码 + 新终端注册码
            Log.i("wjm", "md5" + token);
            url = "updateTerminal?" + "&token=" + token + "&oldTerCode="
                    + oldTerminal.screens.get(1).terCode + "&newTerCode=" + newTerCode;

        }
        Log.i("wjm", "getterminal message4");
        Log.i("wjm", "传送的url" + url);
        // No body is sent. REQUEST_CHANGE labels this call, but onSuccess does not check reqCode.
        postJson(url, null, REQUEST_CHANGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Subscribe
    public void onFinishEvent(CloseEvent event) {
        finish();
    }

    @Subscribe
    public void onRegistEvent(ValueHolder values) {

    }

    @Override
    protected void onDestroy() {
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onSuccess(String result, int reqCode) {//解析返回的Json
        super.onSuccess(result, reqCode);
        Log.i("wjm", result);
        // The result code is compared as a string. Only "1" counts as success, and any value not
        // listed falls through to the generic failure toast.
        String resultCode = ResponseParser.parseResultCode(result);
        if (resultCode.equals("0")) {
            // A code of "0" is a plain failure.
            AdCloudApplication.showToast("失败");
        } else if (resultCode.equals("1")) {
            AdCloudApplication.showToast("更换成功");
            // After a successful swap the app opens MainActivity2 and closes this screen.
            Intent resultIntent = new Intent(TerminalInfoActivity.this,
                    MainActivity2.class);
            startActivity(resultIntent);
            finish();

        } else if (resultCode.equals("2")) {
            // A code of "2" means the new terminal or iBeacon is already registered.
            AdCloudApplication.showToast("更换失败，该终端或者ibeacon 已被注册");
        } else if (resultCode.equals("-1")) {
            // A code of "-1" is a parameter error.
            AdCloudApplication.showToast("参数错误");
        } else if (resultCode.equals("-2")) {
            // A code of "-2" means the login has timed out, so the app opens LoginActivity.
            AdCloudApplication.showToast("登录超时，请重新登录");
            Intent resultIntent = new Intent(TerminalInfoActivity.this,
                    LoginActivity.class);
            startActivity(resultIntent);
            // The CloseEvent finishes this activity and every other activity here that is
            // subscribed to it, so only the login screen remains.
            EventBus.getDefault().post(new CloseEvent());
        } else if (resultCode.equals("-3")) {
            // A code of "-3" is reported as expired.
            AdCloudApplication.showToast("失效");
        } else {
            AdCloudApplication.showToast("请求失败");
        }

    }

}
