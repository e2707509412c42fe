/*
 * Confirmation screen after terminal registration, offering to register more terminals or go home.
 * amount starts from the "amount" intent extra and is replaced by any non-null ValueHolder posted
 * on the default EventBus. Continuing goes to terminal type selection only when amount is
 * positive; otherwise it shows a toast and goes home. A CloseEvent finishes the screen.
 */
package com.taldavio.adcloudcp.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.taldavio.adcloudcp.AdCloudApplication;
import com.taldavio.adcloudcp.R;
import com.taldavio.adcloudcp.event.CloseEvent;
import com.taldavio.adcloudcp.event.ValueHolder;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

/**
 * 功能描述: 终端注册成功
 */

public class RegisterSuccessActivity extends BaseViewActivity implements View.OnClickListener {

    private TextView backHomeText;
    private TextView goOnText;
    /**
     * The registration count still available; 0 when the extra is missing.
     */
    private int amount = 0;

    @Override
    protected int getTitleType() {
        return 5;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_register_success;
    }

    @Override
    protected void initViews() {
        setTitleText("注册成功");
        try{
            EventBus.getDefault().register(this);
        } catch (Exception e){
            e.printStackTrace();
        }
        amount = getIntent().getIntExtra("amount",0);
        backHomeText = (TextView) findViewById(R.id.back_home_tv);
        goOnText = (TextView) findViewById(R.id.go_on_tv);

        backHomeText.setOnClickListener(this);
        goOnText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_on_tv:
                // Example: amount 3 opens type selection carrying 3. Amount 0 shows the toast and
                // opens the main screen. Both paths then finish this screen.
                if (amount > 0) {
                    Intent intent = new Intent(this, SelectTerminalTypeActivity.class);
                    intent.putExtra("amount", amount);
                    // CLEAR_TOP finishes any activities above an existing instance of the target
                    // in the task before delivering the intent.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    AdCloudApplication.showToast("无注册数量，为你跳转到首页");
                    Intent intent = new Intent(this, MainActivity2.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                finish();
                break;
            case R.id.back_home_tv:
                Intent intent = new Intent(this, MainActivity2.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onCloseEvent(CloseEvent event){
        finish();
    }

    @Subscribe
    public void onAmountEvent(ValueHolder holder) {
        if (holder != null){
            amount = holder.getValue();
        }
    }

    @Override
    protected void onDestroy() {
        try{
            EventBus.getDefault().unregister(this);
        } catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
