/*
 * Collects a terminal's name, usage scenario, city area and street address, checks them together
 * with the registration codes from the intent, and posts a signed registerTerminal request. The
 * type extra chooses single-screen mode (0) or two-screen mode. That choice decides whether code2
 * is read and checked and whether names are capped at 20 or 17 characters. Scenario and location
 * are picked in UseScenarioActivity and LocationSearchActivity and arrive through
 * onActivityResult, and an optional Beainfo adds beacon fields. The next button is disabled while
 * a submission runs and re-enabled on every check failure and on each callback for the register
 * request.
 */
package com.taldavio.adcloudcp.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldavio.adcloudcp.AdCloudApplication;
import com.taldavio.adcloudcp.R;
import com.taldavio.adcloudcp.event.CloseEvent;
import com.taldavio.adcloudcp.event.ValueHolder;
import com.taldavio.adcloudcp.model.Beainfo;
import com.taldavio.adcloudcp.model.PIOInfo;
import com.taldavio.adcloudcp.model.RegistEntity;
import com.taldavio.adcloudcp.model.UseScenarioEntity;
import com.taldavio.adcloudcp.util.EmojiChecker;
import com.taldavio.adcloudcp.util.LogUtil;
import com.taldavio.adcloudcp.util.ResponseParser;
import com.taldavio.adcloudcp.util.TokenUtil;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.HashMap;
import java.util.Map;

/**
 * 终端信息完善界面
 */
public class TerminalRegistrationActivity extends BaseViewActivity implements
        View.OnClickListener {

    /**
     * tTypeText is shown only in two-screen mode.
     */
    private TextView tTypeText, scenarioText, cityText;// T型屏

    private EditText nameEdit, addressEdit;

    private TextView nextText;

    private UseScenarioEntity useScenario;// 应用场景类
    private PIOInfo pioInfo;// 城市类信息
    private LinearLayout cityLayout;

    /**
     * REQUEST_CODE_REGISTER tags the network call, while the other two are activity request codes.
     */
    private static final int REQUEST_CODE_SCENARIO = 222;// 请求码

    private static final int REQUEST_CODE_CITY = 555;
    private static final int REQUEST_CODE_REGISTER = 666;
    /**
     * 0 means a single screen. Any other value means a two-screen terminal.
     */
    private int registType = 0;// 0 为单屏，否则为上下屏

    /**
     * Both are replaced in initViews by intent extras. code2 is read only in two-screen mode.
     */
    private String code1 = "", code2 = "";

    /**
     * Enforced by the TextWatcher below rather than by a layout attribute, so it can change with
     * the mode.
     */
    private int maxNameLength = 20;

    private Beainfo beainfo;

    @Override
    protected int getTitleType() {
        return 5;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_terminal_registration;
    }

    @Override
    protected void initViews() {
        this.setTitleText("完善终端信息");
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Defaults to 0 when no type extra is given, which means a single screen.
        registType = getIntent().getIntExtra("type",0); //传过来的信息code
        nextText = (TextView) findViewById(R.id.next_tv);
        scenarioText = (TextView) findViewById(R.id.select_use_scenario_tv);
        cityLayout = (LinearLayout) findViewById(R.id.city_layout);
        tTypeText = (TextView) findViewById(R.id.is_T_type_tv);
        cityText = (TextView) findViewById(R.id.city_tv);
        nameEdit = (EditText) findViewById(R.id.edit_terminal_name);
        addressEdit = (EditText) findViewById(R.id.edit_terminal_address);
        // 获得注册码
        code1 = getIntent().getStringExtra("code1");
        // Stays null when no beacon was scanned, which leaves the beacon fields out of the
        // request.
        beainfo =getIntent().getParcelableExtra("ibeacon");
        Log.i("wjm", "ter_code1" + code1);
        if (registType == 0) {
            tTypeText.setVisibility(View.GONE);
            maxNameLength = 20;
            nameEdit.setHint("请输入1-20个字符");
        } else {
            tTypeText.setVisibility(View.VISIBLE);
            code2 = getIntent().getStringExtra("code2");
            Log.i("wjm", "ter_code2" + code2);
            maxNameLength = 17;
            nameEdit.setHint("请输入1-17个字符");
        }

        nameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable edit) {
                // Extra characters are cut from the end. For example, pasting 25 characters with a
                // limit of 20 removes positions 20 to 24. The replace starts this callback again,
                // but then the length equals the limit and nothing more happens.
                if (edit.length() > maxNameLength) {
                    edit.replace(maxNameLength, edit.length(), "");
                }
            }
        });
        nextText.setOnClickListener(this);
        scenarioText.setOnClickListener(this);
        cityLayout.setOnClickListener(this);
        cityText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_tv:
                // Disabling first stops repeat taps from sending duplicate requests. Every early
                // return below enables it again.
                nextText.setEnabled(false);
                String terminalName = nameEdit.getText().toString().trim();
                String terminalAddress = addressEdit.getText().toString()
                        .trim();
                 Log.i("wjm", terminalName);
                 // The name is checked after trimming, so a name made only of spaces counts as
                 // empty.
                 if (TextUtils.isEmpty(terminalName)
                         || terminalName.indexOf("-") != -1
                         || terminalName.indexOf("-") != -1) {
                     AdCloudApplication.showToast("终端名不能为空且不能包含“-”");
                     nextText.setEnabled(true);
                     return;
                 }
                if (EmojiChecker.containsEmoji(terminalName)) {
                    AdCloudApplication.showToast("终端名称中不能含emoji表情");
                    nextText.setEnabled(true);
                    return;
                }
                // Checks run in order: scenario, then city, then address. Only the first missing
                // one is reported.
                if (null == useScenario) {
                    AdCloudApplication.showToast("应用场景不能为空");
                    nextText.setEnabled(true);
                    return;
                } else if (pioInfo == null) {
                    AdCloudApplication.showToast("城市区域不能为空");
                    nextText.setEnabled(true);
                    return;
                } else if (TextUtils.isEmpty(terminalAddress)) {
                    AdCloudApplication.showToast("详细地址不能为空");
                    nextText.setEnabled(true);
                    return;
                } else {
                    
                    // Only lengths of 19 or 23 are accepted. For example, a 20-character code is
                    // rejected before any parameters are built.
                    if ((code1.length() != 19&&code1.length() != 23)) {
                        AdCloudApplication.showToast("注册码必须为19或23位");
                        nextText.setEnabled(true);
                        return;
                    } else {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("ter_code1", code1);
                        params.put("ter_name", terminalName);
                        // The numeric fields are turned into strings by concatenating them with an
                        // empty string.
                        params.put("scenario", useScenario.id + "");
                        params.put("longitude", pioInfo.longitude + "");
                        params.put("latitude", pioInfo.latitude + "");
                        params.put("province_name", pioInfo.province);
                        params.put("city_name", pioInfo.city);
                        params.put("district_name", pioInfo.district);
                        params.put("detail_addr", terminalAddress);
                        if (registType != 0) {//不是单屏
                            // The second code is checked only in two-screen mode. It must also
                            // have a valid length and differ from code1.
                            if (code2.length() != 19&&code2.length() != 23) {//不是19和23位不能注册
                                AdCloudApplication.showToast("注册码必须为19或23位");
                                nextText.setEnabled(true);
                                return;
                            } else if (code2.equals(code1)) {
                                nextText.setEnabled(true);
                                AdCloudApplication.showToast("上屏和下屏的注册码一样");
                                return;
                            } else {
                                params.put("ter_code2", code2);
                            }
                        }
                        if (beainfo != null) {
                            // The uuid is a fixed value rather than one taken from beainfo. Only
                            // major, minor and externalId come from the scan.
                            params.put("uuid", "FDA50693-A4E2-4FB1-AFCF-C6EB07647825");
                            params.put("major", beainfo.major);
                            params.put("minor", beainfo.minor);
                            params.put("extenalId", beainfo.externalId);
                        }
                        // The token is computed from the whole parameter map, so any parameter
                        // must be added before this line. The sign string is passed through
                        // createToken before it is posted.
                        String signString =  TokenUtil.buildSignString(params);//由参数生成token
                        LogUtil.logInfo("zj", signString);
                        // The url starts with registerTerminal. REQUEST_CODE_REGISTER routes the
                        // reply to the callbacks below.
                        postMap("registerTerminal?", TokenUtil.createToken(signString), params, REQUEST_CODE_REGISTER); //请求网络
                    }
                }
                break;
            case R.id.select_use_scenario_tv:// 选择应用场景
                Intent scenarioIntent = new Intent(
                        TerminalRegistrationActivity.this,
                        UseScenarioActivity.class);
                // Sends the current scenario id to the chooser, or 0 when none has been picked
                // yet.
                if (useScenario != null) {
                    scenarioIntent.putExtra("UseScenarioId", useScenario.id);
                } else {
                    scenarioIntent.putExtra("UseScenarioId", 0);
                }
                startActivityForResult(scenarioIntent, REQUEST_CODE_SCENARIO);
                break;
            case R.id.city_layout:
            // The row and its text both open the same location search.
            case R.id.city_tv:
                // 进入城市选择，地址也能选
                Intent locationIntent = new Intent(
                        TerminalRegistrationActivity.this,
                        LocationSearchActivity.class);
                startActivityForResult(locationIntent, REQUEST_CODE_CITY);
                break;
        }
    }

    @Override
    public void onFailure(String result, int reqCode) {
        super.onFailure(result, reqCode);
        switch (reqCode) {
            // Only the register request is handled. Re-enabling the button lets the user retry
            // after a network failure.
            case REQUEST_CODE_REGISTER:
                nextText.setEnabled(true);
                AdCloudApplication.showToast("网络异常，稍后再试");
                break;
        }

    }

    @Override
    public void onError(String result, int reqCode) {
        super.onError(result, reqCode);
        switch (reqCode) {
            case REQUEST_CODE_REGISTER:
                nextText.setEnabled(true);
                AdCloudApplication.showToast("系统繁忙，稍后再试");
                break;
        }

    }

    @Override
    public void onSuccess(String result, int reqCode) {
        super.onSuccess(result, reqCode);
        switch (reqCode) {
            case REQUEST_CODE_REGISTER://注册终端
                // The button is enabled before parsing so it works again even when parsing fails.
                nextText.setEnabled(true);
                // When the parser returns null, nothing more happens here. The parser is given
                // this activity as well as the response.
                RegistEntity registEntity = ResponseParser.parseRegistResult(result,this);//解析返回的Json
                if (null != registEntity) {
                    AdCloudApplication.showToast("注册成功");
                    ValueHolder holder = new ValueHolder();
                    holder.setValue(registEntity.amount);
                    // The registration amount is posted as a ValueHolder for any subscribers, then
                    // carried to RegisterSuccessActivity.
                    EventBus.getDefault().post(holder);//注册成功之后发送给其他界面
                    Intent intent = new Intent(TerminalRegistrationActivity.this,
                            RegisterSuccessActivity.class);
                    intent.putExtra("amount", registEntity.amount);
                    startActivity(intent);
                    finish();//注册成功之后关闭此页面
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SCENARIO && resultCode == RESULT_OK && data != null) {
            useScenario = data.getParcelableExtra("UseScenarioEntity");
            if (useScenario != null) {
                scenarioText.setText(useScenario.name);
                scenarioText.setTextColor(getResources().getColor(
                        R.color.user_name_color));
            }
        }
        if (requestCode == REQUEST_CODE_CITY && resultCode == RESULT_OK && data != null) {
            // Picking a location fills the address field with its address, which replaces whatever
            // the user had typed there.
            pioInfo = data.getParcelableExtra("PIOInfo");
            cityText.setText(pioInfo.province + pioInfo.city + pioInfo.district);
            cityText.setTextColor(getResources().getColor(
                    R.color.user_name_color));
            addressEdit.setText(pioInfo.address);
        }
    }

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
