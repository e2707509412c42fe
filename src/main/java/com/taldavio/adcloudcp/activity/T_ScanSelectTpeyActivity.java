/*
 * Collects the codes for a terminal's upper and lower screens, and optionally an iBeacon, then
 * passes them on to TerminalRegistrationActivity. Tapping a row starts CaptureActivity with a type
 * extra (1 upper, 2 lower, 3 beacon) and that row's own request code. onActivityResult matches the
 * request code, stores the returned value and recolors the matching label. The next button goes on
 * only when both screen codes are non-empty, so the beacon is optional. The activity is registered
 * with EventBus from initViews until onDestroy, so a posted CloseEvent finishes it.
 */
package com.taldavio.adcloudcp.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldavio.adcloudcp.AdCloudApplication;
import com.taldavio.adcloudcp.R;
import com.taldavio.adcloudcp.event.CloseEvent;
import com.taldavio.adcloudcp.model.Beainfo;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

public class T_ScanSelectTpeyActivity extends BaseViewActivity implements
        View.OnClickListener {

    private Button nextButton;

    private TextView shangCodeText, xiaCodeText, ibeaCodeText;

    private LinearLayout shangLayout, xiaLayout, ibeaLayout;

    /**
     * These start as empty strings rather than null so that the TextUtils.isEmpty checks in
     * onClick treat a screen that has not been scanned as missing.
     */
    private String shangCode = "", xiaCode = "", ibeaconCode = "";

    /**
     * These request codes tell onActivityResult which scan came back, so they only need to differ
     * from each other within this activity.
     */
    private static final int REQUEST_CODE_SHANG = 666;
    private static final int REQUEST_CODE_XIA = 888;
    private static final int REQUEST_CODE_IBEACON = 999;

    /**
     * Holds the beacon details from the beacon scan. It stays null until such a scan succeeds and
     * is attached to the registration intent only when set.
     */
    Beainfo beainfo;

    @Override
    protected int getTitleType() {
        return 5;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_t_sacn_select_view;
    }

    @Override
    protected void initViews() {
        this.setTitleText("扫描上下屏二维码");
        Log.i("wjm", "hahdsafa");
        try {
            // A registration failure is caught and logged so that view setup still runs, and the
            // unregister in onDestroy is guarded the same way.
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            Log.i("wjm", "haha");
            e.printStackTrace();
        }
        Log.i("wjm", "hahdsafasdfa1");
        nextButton = (Button) findViewById(R.id.next_t_bt);
        shangCodeText = (TextView) findViewById(R.id.shangping_code_tv);
        xiaCodeText = (TextView) findViewById(R.id.xiaping_code_tv);
        ibeaCodeText = (TextView) findViewById(R.id.ibea_code_tv);
        Log.i("wjm", "hahdsafasdfa2");
        shangLayout = (LinearLayout) findViewById(R.id.layout_shang);
        xiaLayout = (LinearLayout) findViewById(R.id.layout_xia);
        ibeaLayout = (LinearLayout) findViewById(R.id.layout_ibea);
        Log.i("wjm", "hahdsafasdfa3");
        shangLayout.setOnClickListener(this);
        xiaLayout.setOnClickListener(this);
        ibeaLayout.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        Log.i("wjm", "hahdsafasdfa4");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_t_bt:// 下一步：上下屏都已扫码则进入信息完善页面，否则提示
                // The upper screen is checked first, so when neither screen has been scanned the
                // user sees only the upper-screen message.
                if (TextUtils.isEmpty(shangCode)) {
                    AdCloudApplication.showToast("上屏尚未扫码");
                } else if (TextUtils.isEmpty(xiaCode)) {
                    AdCloudApplication.showToast("下屏尚未扫码");
                }
                else {
                    // 提取注册码在信息完善页面使用
                    Intent registrationIntent = new Intent(T_ScanSelectTpeyActivity.this,
                            TerminalRegistrationActivity.class);
                    // A type of 1 puts TerminalRegistrationActivity into two-screen mode, where it
                    // reads code2 and limits names to 17 characters.
                    registrationIntent.putExtra("type", 1);// 默认上下屏
                    registrationIntent.putExtra("code1", shangCode);
                    registrationIntent.putExtra("code2", xiaCode);
                    registrationIntent.putExtra("code3", ibeaconCode);
                    if (null != beainfo)
                        registrationIntent.putExtra("ibeacon", beainfo);
                    startActivity(registrationIntent);
                    // Finishing here means going back from the registration page skips this
                    // screen.
                    finish();
                }
                break;
            case R.id.layout_shang:
                // 跳转到扫描二维码的界面,获取上屏编码
                Intent upperScanIntent = new Intent(T_ScanSelectTpeyActivity.this,
                        CaptureActivity.class);
                // The type extra tells CaptureActivity which kind of code is being scanned. Type 3
                // is the beacon scan, whose result comes back as a Beainfo parcel instead of a
                // string.
                upperScanIntent.putExtra("type", 1);
                startActivityForResult(upperScanIntent, REQUEST_CODE_SHANG);
                break;
            case R.id.layout_ibea:
                Intent beaconScanIntent = new Intent(T_ScanSelectTpeyActivity.this,
                        CaptureActivity.class);
                beaconScanIntent.putExtra("type", 3);
                startActivityForResult(beaconScanIntent, REQUEST_CODE_IBEACON);
                break;
            case R.id.layout_xia:
                Intent lowerScanIntent = new Intent(T_ScanSelectTpeyActivity.this,
                        CaptureActivity.class);
                lowerScanIntent.putExtra("type", 2);
                startActivityForResult(lowerScanIntent, REQUEST_CODE_XIA);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch needs its own request code, RESULT_OK and non-null data, so a cancelled scan
        // leaves the earlier value and label unchanged.
        if (requestCode == REQUEST_CODE_SHANG && resultCode == RESULT_OK && data != null) {
            shangCode = data.getStringExtra("CODE");
            shangCodeText.setText(shangCode);
            shangCodeText.setTextColor(getResources().getColor(
                    R.color.login_submit_bg));
        }
        if (requestCode == REQUEST_CODE_XIA && resultCode == RESULT_OK && data != null) {
            xiaCode = data.getStringExtra("CODE");
            xiaCodeText.setText(xiaCode);
            xiaCodeText.setTextColor(getResources().getColor(
                    R.color.login_submit_bg));
        }
        if (requestCode == REQUEST_CODE_IBEACON && resultCode == RESULT_OK && data != null) {
            // The beacon scan returns a parcelable under "ibeacon" rather than a "CODE" string,
            // and the label shows its externalId.
            beainfo = data.getParcelableExtra("ibeacon");
            ibeaCodeText.setText(beainfo.externalId);
            ibeaCodeText.setTextColor(getResources().getColor(
                    R.color.login_submit_bg));
        }
    }

    /**
     * Any CloseEvent posted on the default bus closes this screen along with the other subscribed
     * activities.
     */
    @Subscribe
    public void onFinishEvent(CloseEvent event) {
        finish();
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
}
