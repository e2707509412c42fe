/*
 * Gathers a single-screen terminal code and, optionally, an iBeacon, then hands both to
 * TerminalRegistrationActivity. Each card launches CaptureActivity for a result: type 0 for the
 * terminal code, type 3 for the beacon. onActivityResult stores each value and shows it. The next
 * button requires a terminal code before it starts registration, and then finishes this screen.
 * The activity registers on EventBus so that a CloseEvent can finish it, and it unregisters in
 * onDestroy.
 */
package com.taldavio.adcloudcp.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldavio.adcloudcp.AdCloudApplication;
import com.taldavio.adcloudcp.R;
import com.taldavio.adcloudcp.event.CloseEvent;
import com.taldavio.adcloudcp.model.Beainfo;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

public class D_ScanSelectTpeyActivity extends BaseViewActivity implements View.OnClickListener {

    private LinearLayout cardLayout;

    private LinearLayout ibeaconLayout;

    private String extraText = "";

    private TextView nextView;

    private TextView cardCodeView;

    private TextView ibeaconTextView;

    /**
     * The two request codes let onActivityResult tell a terminal-code scan apart from a beacon
     * scan.
     */
    private static final int REQUEST_CODE_CARD_SCAN = 111;

    private static final int REQUEST_CODE_IBEACON_SCAN = 222;

    /**
     * Empty until a card scan returns; the next button refuses to continue while it is empty.
     */
    private String terminalCode = "";

    /**
     * Stays null if no beacon was scanned, and registration then starts without the "ibeacon"
     * extra.
     */
    private Beainfo ibeacon;

    @Override
    protected int getTitleType() {
        return 5;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_d_sacn_select_view;
    }

    @Override
    protected void initViews() {
        setTitleText("扫描终端二维码");
        // Registration errors are only printed, so the screen still works without the CloseEvent
        // subscription.
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        nextView = (TextView) findViewById(R.id.next_d_tv);
        cardCodeView = (TextView) findViewById(R.id.dan_code_tv);

        cardLayout = (LinearLayout) findViewById(R.id.layout_dan);
        ibeaconTextView = (TextView) findViewById(R.id.ibea_d_tv);
        ibeaconLayout = (LinearLayout) findViewById(R.id.layout_ibea_d);

        ibeaconLayout.setOnClickListener(this);
        cardLayout.setOnClickListener(this);

        nextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_ibea_d:
                Intent intent = new Intent(this, CaptureActivity.class);
                intent.putExtra("type", 3);
                startActivityForResult(intent, REQUEST_CODE_IBEACON_SCAN);
                break;
            case R.id.layout_dan:
                Intent codeScanIntent = new Intent(this, CaptureActivity.class);
                codeScanIntent.putExtra("type", 0);// 单屏二维码
                startActivityForResult(codeScanIntent, REQUEST_CODE_CARD_SCAN);
                break;
            case R.id.next_d_tv:
                // Only the terminal code is required; the beacon is optional.
                if (TextUtils.isEmpty(terminalCode)) {
                    AdCloudApplication.showToast("终端尚未扫码");
                    return;
                }
                // Registration is opened with type 0 and the code as "code1", and this screen
                // finishes so Back does not return to it.
                Intent registrationIntent = new Intent(this,TerminalRegistrationActivity.class);
                registrationIntent.putExtra("type",0);
                registrationIntent.putExtra("code1",terminalCode);
                if(ibeacon != null){
                    registrationIntent.putExtra("ibeacon",ibeacon);
                }
                startActivity(registrationIntent);
                this.finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // CaptureActivity returns the verified terminal code under "CODE", and only after the
        // server accepted it.
        if ((requestCode == REQUEST_CODE_CARD_SCAN) && (resultCode == RESULT_OK)
                && (data != null)) {
            terminalCode = data.getStringExtra("CODE");
            cardCodeView.setText(data.getStringExtra("CODE"));
            cardCodeView.setTextColor(getResources().getColor(R.color.login_submit_bg));
        }

        // A successful beacon scan, or a beacon picked from the device list, always carries a
        // non-null "ibeacon" extra.
        if ((requestCode == REQUEST_CODE_IBEACON_SCAN) && (data != null) && (resultCode == RESULT_OK)) {
            ibeacon = data.getParcelableExtra("ibeacon");
            ibeaconTextView.setText(ibeacon.externalId);
            ibeaconTextView.setTextColor(getResources().getColor(R.color.login_submit_bg));
        }
    }

    @Subscribe
    public void onFinishEvent(CloseEvent event) {
        this.finish();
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
