/*
 * Hosts two tabs, terminal registration (MainFragment) and the personal center, inside one
 * container. Both fragments are added once and switched with show/hide, and updateTabs restyles
 * the tab icons and labels to match. A broadcast receiver writes the total message count into a
 * badge view taken from the personal fragment. onCreate also starts MqttService. onSuccess handles
 * a REQUEST_COMPANY reply: it stores the first company's cropId and hands its terminal quota to
 * the terminal fragment. Each onStart asks the personal fragment to check materials for the stored
 * cropId.
 */
package com.taldavio.adcloudcp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldavio.adcloudcp.AdCloudApplication;
import com.taldavio.adcloudcp.R;
import com.taldavio.adcloudcp.fragment.MainFragment;
import com.taldavio.adcloudcp.fragment.PersonalCenterFragment;
import com.taldavio.adcloudcp.model.CompanyEntity;
import com.taldavio.adcloudcp.model.UserInfo;
import com.taldavio.adcloudcp.mqtt.MqttService;
import com.taldavio.adcloudcp.util.ResponseParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面(包含注册终端和个人中心)<br>
 * <br>
 */
public class MainActivity2 extends BaseNetAccessActivity implements
		View.OnClickListener {

	/*** 获取可注册终端数 **/
	public static final int REQUEST_COMPANY = 1001;
	
	/** 标签栏的两个按钮 **/
	private LinearLayout terminalLayout, personalLayout;
	/** 按钮文字 **/
	private TextView terminalText, personalText;
	/** 按钮图标 **/
	private ImageView terminalIcon, personalIcon;
	
	/** 个人中心图标上的提示标签 **/
	private TextView messageBadgeView;

	/**
	 * Created and registered in initViews and unregistered in onDestroy, so it lives for the whole
	 * activity.
	 */
	public MessageCountReceiver receiver;
	/** 消息总数变更广播 **/
	public static final String ACTION_MESSAGE_CHANGE =  "action.message.change";
	
	

	/**
	 * Tags under which the two fragments are added to the fragment manager.
	 */
	private static final String TERMINAL_REGISTER_TAG = "terminalRegisterFragment";
	private static final String PERSONAL_CENTER_TAG = "personalCenterFragment";

	/*** 当前公司 **/
	private CompanyEntity company;

	private List<LinearLayout> tabLayouts = new ArrayList<>();
	private PersonalCenterFragment personalFragment;
	private MainFragment terminalFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main2);
		// Order matters: updateTabs needs the views that initViews binds, and onStart needs
		// personalFragment from initFragments.
		initViews();
		initFragments();
		updateTabs(R.id.zhuchezhongduan_lay);
		MqttService.start(this);
	}

	/**
	 * 初始化Fragment页面
	 */
	private void initFragments() {

		personalFragment = new PersonalCenterFragment();
		terminalFragment = new MainFragment();

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// Both fragments share one container and are toggled instead of replaced, so each keeps
		// its views and state across tab switches.
		transaction.add(R.id.fragment_content, terminalFragment,
				TERMINAL_REGISTER_TAG);
		transaction.add(R.id.fragment_content, personalFragment,
				PERSONAL_CENTER_TAG);
		transaction.show(terminalFragment);
		transaction.hide(personalFragment);
		transaction.commit();

	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every onStart, so the material check repeats each time the screen comes back. It
		// uses the stored cropId, which onSuccess may have replaced.
		personalFragment.requestMaterialCheck(AdCloudApplication
				.getInstance().getUserInfo().cropId);
	}

	/**
	 * 更新按钮状态
	 * 
	 * @param viewId
	 */
	public void updateTabs(int viewId) {
		// Any other id leaves both tabs' styling unchanged.
		switch (viewId) {
		case R.id.zhuchezhongduan_lay:// 注册终端

			terminalIcon.setImageResource(R.mipmap.zhucezhongduan_green);
			terminalText.setTextColor(ContextCompat.getColor(this,
					R.color.main_tab_color_check));
			personalIcon.setImageResource(R.mipmap.gerenzhongxin_gray);
			personalText.setTextColor(ContextCompat.getColor(this,
					R.color.main_tab_color_normal));

			break;
		case R.id.gerenzhongxin_lay:// 个人中心
			terminalIcon.setImageResource(R.mipmap.zhucezhongduan);
			terminalText.setTextColor(ContextCompat.getColor(this,
					R.color.main_tab_color_normal));
			personalIcon.setImageResource(R.mipmap.gerenzhongxin);
			personalText.setTextColor(ContextCompat.getColor(this,
					R.color.main_tab_color_check));

			break;
		default:
		}
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {

		terminalLayout = (LinearLayout) findViewById(R.id.zhuchezhongduan_lay);
		terminalLayout.setOnClickListener(this);

		personalLayout = (LinearLayout) findViewById(R.id.gerenzhongxin_lay);
		personalLayout.setOnClickListener(this);

		tabLayouts.add(terminalLayout);
		tabLayouts.add(personalLayout);
		
		terminalIcon = (ImageView) findViewById(R.id.zhuchezhongduan_iv);
		terminalText = (TextView) findViewById(R.id.zhuchezhongduan_tv);
		personalIcon = (ImageView) findViewById(R.id.gerenzhongxin_iv);
		personalText = (TextView) findViewById(R.id.gerenzhongxin_tv);
		
		
		//通知更新个人中心的消息条数
		receiver = new MessageCountReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_MESSAGE_CHANGE);
		// Registering here means count broadcasts update the badge from creation until onDestroy,
		// even while the activity is in the background.
		registerReceiver(receiver, filter);
	}

	@Override
	public void onClick(View v) {

		// A transaction is begun for every click, but only the two tab cases commit it.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		switch (v.getId()) {
		case R.id.zhuchezhongduan_lay:// 注册终端
			updateTabs(v.getId());
			transaction.show(terminalFragment);
			transaction.hide(personalFragment);
			transaction.commit();
			break;

		case R.id.gerenzhongxin_lay:// 个人中心
			updateTabs(v.getId());
			transaction.show(personalFragment);
			transaction.hide(terminalFragment);
			transaction.commit();
			break;
		default:
		}

	}
	@Override
	public void onSuccess(String result, int requestId) {
		super.onSuccess(result, requestId);
		Log.i("wjm", "result"+result);
		switch (requestId) {
		case REQUEST_COMPANY:
			ArrayList<CompanyEntity> list = ResponseParser.parseCompanyList(
					result, this);
			// A null or empty list leaves the terminal fragment untouched. Otherwise the first
			// company's id is saved, so later reads of cropId use it.
			if (list != null && list.size() > 0) {
				// The first entry is always taken and overwrites the stored cropId, whichever
				// company was stored before.
				company = list.get(0);
				UserInfo userInfo = AdCloudApplication.getInstance()
						.getUserInfo();
				userInfo.cropId = company.cropId;
				AdCloudApplication.getInstance().saveUserInfo(userInfo);
				terminalFragment.showRemainingTerminals(company.terminalAmount);
			}
			break;
		default:
		}
	}
	
	// 重写消息总数Receiver
	public class MessageCountReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null
					&& intent.getAction().equals(ACTION_MESSAGE_CHANGE)) {
				// The badge view is fetched from the fragment on every broadcast, and the count
				// falls back to 0 when the totalCount extra is missing.
				messageBadgeView = personalFragment.getMsgNumTextView();
				messageBadgeView.setText(String.valueOf(intent.getIntExtra("totalCount", 0)));
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only a receiver that initViews created is unregistered.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}
}
