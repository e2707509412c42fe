/*
 * Lets the user pick T-type or single terminal registration. amount comes from the "amount" extra
 * and is replaced by any non-null ValueHolder posted on the default EventBus. T-type needs at
 * least 2 and hands off to T_ScanSelectTpeyActivity, finishing this screen. Single opens
 * D_ScanSelectTpeyActivity for a result, and its "CODE" extra goes to TerminalRegistrationActivity
 * as "code1". A CloseEvent finishes the screen.
 */
package com.taldavio.adcloudcp.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.taldavio.adcloudcp.AdCloudApplication;
import com.taldavio.adcloudcp.R;
import com.taldavio.adcloudcp.event.CloseEvent;
import com.taldavio.adcloudcp.event.ValueHolder;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

/**
 * @Description: 类型选择
 */
public class SelectTerminalTypeActivity extends BaseViewActivity implements View.OnClickListener {
    private LinearLayout tTypeLayout;
    private LinearLayout singleTypeLayout;
    /**
     * The authorized terminal count; 0 when the extra is missing.
     */
    private int amount = 0;
    /**
     * Matched in onActivityResult to pick out the single-terminal scan result.
     */
    private static final int REQUEST_SCAN_DEVICE = 111;

    @Override
    protected int getTitleType() {
        return 5;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_select_terminal_type;
    }
    @Override
    protected void initViews() {
        setTitleText("终端类型");
        amount = getIntent().getIntExtra("amount",0);
        try{
            EventBus.getDefault().register(this);
        } catch (Exception e){
            e.printStackTrace();
        }
        tTypeLayout = (LinearLayout) findViewById(R.id.T_terminal_type);
        singleTypeLayout = (LinearLayout) findViewById(R.id.dan_terminal_type);

        tTypeLayout.setOnClickListener(this);
        singleTypeLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.T_terminal_type:
                // Example: amount 1 only shows the toast and stays on this screen. Amount 2 opens
                // the T-type flow and finishes this screen.
                if (amount >= 2) {
                    startActivity(new Intent(SelectTerminalTypeActivity.this,T_ScanSelectTpeyActivity.class));
                    finish();
                } else {
                    AdCloudApplication.showToast("当前授权终端少于2台，不可注册T型屏");
                }

                break;
            case R.id.dan_terminal_type:
                Intent intent = new Intent(this, D_ScanSelectTpeyActivity.class);
                intent.putExtra("type", 0);
                // This screen is not finished here, because it must stay alive to receive the scan
                // result.
                startActivityForResult(intent, REQUEST_SCAN_DEVICE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_SCAN_DEVICE: {
                // A cancelled scan or a result without data does nothing.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Intent intent = new Intent(this, TerminalRegistrationActivity.class);
                    intent.putExtra("type", 0);
                    // Passed on as is. If the extra is absent, "code1" is null.
                    String snNumber = data.getStringExtra("CODE");
                    intent.putExtra("code1", snNumber);
                    startActivity(intent);
                }
                break;
            }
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
