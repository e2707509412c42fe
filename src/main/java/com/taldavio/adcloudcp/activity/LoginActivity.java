/*
 * Collects a phone number and a password, rejects empty input and posts a signed login request.
 * The submit button is disabled while a request is in flight and re-enabled on empty input,
 * failure, error or success. A successful response is parsed into UserInfo. A non-null result is
 * saved in the application, MainActivity2 is opened and this screen closes.
 */
package com.taldavio.adcloudcp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.taldavio.adcloudcp.AdCloudApplication;
import com.taldavio.adcloudcp.R;
import com.taldavio.adcloudcp.ServerConfig;
import com.taldavio.adcloudcp.model.UserInfo;
import com.taldavio.adcloudcp.util.LogUtil;
import com.taldavio.adcloudcp.util.ResponseParser;
import com.taldavio.adcloudcp.util.TokenUtil;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseNetAccessActivity implements
        View.OnClickListener {

    private Button submitButton;
    private EditText passwordEdit;
    private EditText phoneEdit;
    /**
     * Request code that routes the network callbacks below to the login handling.
     */
    public static final int REQUEST_LOGIN = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        submitButton = (Button) findViewById(R.id.submit_btn);
        passwordEdit = (EditText) findViewById(R.id.edit_user_pwd);
        phoneEdit = (EditText) findViewById(R.id.edit_user_number);

        submitButton.setEnabled(true);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit_btn:
                // Disabled before validation to block double submission; every exit path below
                // re-enables it or waits for a callback.
                submitButton.setEnabled(false);

                // Input is trimmed, so text made only of spaces counts as empty.
                String userPwd = passwordEdit.getText().toString().trim();
                String userPhone = phoneEdit.getText().toString().trim();


                if (TextUtils.isEmpty(userPhone)) {
                    AdCloudApplication.showToast("手机号不能为空");
                    submitButton.setEnabled(true);
                    break;
                }
                if (TextUtils.isEmpty(userPwd)) {
                    AdCloudApplication.showToast("密码不能为空");
                    submitButton.setEnabled(true);
                    break;
                }

                // The token input is the fixed prefix followed by each parameter name and value,
                // with no separators, e.g. password "abc" and phone "138" give prefix +
                // "loginPassabcloginTelep138".
                String tokenInput = "YOUR_APP_SECRET" + "loginPass" + userPwd + "loginTelep" + userPhone;
                String token = TokenUtil.createToken(tokenInput);
                Map<String, String> loginParams = new HashMap<String, String>();
                loginParams.put("loginPass", userPwd);
                loginParams.put("loginTelep", userPhone);
                postMap("login", token, loginParams, REQUEST_LOGIN);
                // Runs immediately after the post is sent, not when its response arrives.
                AdCloudApplication.syncCookies(ServerConfig.BASE_URL + "login");
                break;

            default:
                break;
        }
    }

    @Override
    public void onFailure(String result, int requestCode) {
        super.onFailure(result, requestCode);

        switch (requestCode) {

            case REQUEST_LOGIN:
                // Re-enabling lets the user retry after a failed login.
                submitButton.setEnabled(true);
                break;

            default:
                break;
        }
    }

    @Override
    public void onError(String result, int requestCode) {
        super.onError(result, requestCode);

        switch (requestCode) {
            case REQUEST_LOGIN:
                // Same retry path for a transport or server error.
                submitButton.setEnabled(true);
                break;

            default:
                break;
        }

    }

    @Override
    public void onSuccess(String result, int requestCode) {
        Log.i("AdCloud", result);
        // The base handler runs first, before the login-specific handling.
        super.onSuccess(result, requestCode);
        switch (requestCode) {
            case REQUEST_LOGIN:
                // The button is re-enabled before parsing, so a response that parses to null
                // leaves the screen usable; this method shows no message in that case.
                submitButton.setEnabled(true);
                LogUtil.logInfo("AdCloud", "result=" + result);
                UserInfo userInfo = ResponseParser.parseUserInfo(result);
                if (userInfo != null) {
                    AdCloudApplication.showToast("登录成功");
                    AdCloudApplication.getInstance()
                            .saveUserInfo(userInfo);
                    startActivity(new Intent(this, MainActivity2.class));
                    // Finishing removes login from the back stack, so back from MainActivity2 does
                    // not return here.
                    finish();
                }
                break;
            default:
                break;
        }
    }

}
