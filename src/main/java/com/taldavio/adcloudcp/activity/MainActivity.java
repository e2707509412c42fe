/*
 * Shows the user's current company and its remaining terminal quota, and offers three actions:
 * opening the company picker, scanning to add a terminal, and scanning to switch. onCreate
 * registers with the EventBus, binds views and calls initViews, which posts the company-list
 * request. onSuccess picks the company that matches the stored cropId and fills the labels. The
 * EventBus subscribers then replace the company, update its count or close the screen, all through
 * the shared company field.
 */
package com.taldavio.adcloudcp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldavio.adcloudcp.AdCloudApplication;
import com.taldavio.adcloudcp.R;
import com.taldavio.adcloudcp.event.CloseEvent;
import com.taldavio.adcloudcp.event.CompanyEvent;
import com.taldavio.adcloudcp.event.ValueHolder;
import com.taldavio.adcloudcp.fragment.CompanySelectDialog;
import com.taldavio.adcloudcp.model.CompanyEntity;
import com.taldavio.adcloudcp.model.UserInfo;
import com.taldavio.adcloudcp.util.DialogUtils;
import com.taldavio.adcloudcp.util.ResponseParser;
import com.taldavio.adcloudcp.util.TokenUtil;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;

public class MainActivity extends BaseNetAccessActivity implements
		View.OnClickListener {
	/**
	 * Request id that routes the company-list response to the REQUEST_COMPANY branch of
	 * onSuccess.
	 */
	private static final int REQUEST_COMPANY = 1001;
	/** 展示公司 */
	private TextView companyNameText;
	/** 剩余可注册终端数*/
	private TextView amountText;
	
	/***切换扫一扫**/
	private ImageView changeUserImage;
	
	/** 新增终端扫一扫 */
	private ImageView addUserImage;

	/**
	 * Null until onSuccess or a CompanyEvent sets it; while it is null, the add-terminal click
	 * only shows the quota toast.
	 */
	private CompanyEntity company;

	/** 展开公司选择框 */
	private TextView selectCompanyText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		try {
			// Registration is paired with the unregister in onDestroy; a failure here is only
			// printed, so the @Subscribe methods would then never fire.
			EventBus.getDefault().register(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		selectCompanyText = (TextView) findViewById(R.id.select_company_tv);
		companyNameText = (TextView) findViewById(R.id.main_company_name_tv);
		amountText = (TextView) findViewById(R.id.terminal_terAmount_tv);
		addUserImage = (ImageView) findViewById(R.id.add_user_image);
		changeUserImage = (ImageView) findViewById(R.id.change_user_image);
		changeUserImage.setOnClickListener(this);
		addUserImage.setOnClickListener(this);
		selectCompanyText.setOnClickListener(this);
		initViews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_company_tv:
			DialogUtils.showDialog(getSupportFragmentManager(), "CompanySelectDialog",
					CompanySelectDialog.newInstance());
			break;
		case R.id.add_user_image:
			// A terminal can be added only once a company is loaded and its quota is positive; for
			// example, a terminalAmount of 0 shows the toast instead of starting
			// SelectTerminalTypeActivity.
			if (company != null && company.terminalAmount > 0) {
				Intent intent = new Intent(MainActivity.this,
						SelectTerminalTypeActivity.class);
				intent.putExtra("amount", company.terminalAmount);
				startActivity(intent);
			} else {
				AdCloudApplication.showToast("抱歉，你已经超出授权数量,无法注册新终端");
			}
			break;
		case R.id.change_user_image:
			Intent intent = new Intent(MainActivity.this, CaptureActivity.class);
			intent.putExtra("type", 4);
			startActivity(intent);
			break;
		default:
		}
	}

	@Override
	public void onSuccess(String result, int requestId) {
		super.onSuccess(result, requestId);
		switch (requestId) {
		case REQUEST_COMPANY:
			ArrayList<CompanyEntity> list = ResponseParser.parseCompanyList(
					result, this);
			// A null or empty list leaves the company and labels unchanged. Otherwise the entry
			// stored in the user info (else the first) becomes current and its cropId is saved.
			if (list != null && list.size() > 0) {
				company = list.get(0);
				UserInfo userInfo = AdCloudApplication.getInstance()
						.getUserInfo();
				// The loop has no break, so among entries with the same cropId the last one wins.
				// Example: stored cropId 7 and list [3, 7] selects 7; stored 9 keeps entry 3, and
				// 3 is then saved.
				for (CompanyEntity entry : list) {
					if (entry.cropId == userInfo.cropId) {
						company = entry;
					}
				}
				userInfo.cropId = company.cropId;
				AdCloudApplication.getInstance().saveUserInfo(userInfo);
				companyNameText.setText(company.cropName);
				amountText.setText("可注册终端："+company.terminalAmount+"台");
			}
			break;
		default:
		}
	}

	/**
	 * 选择公司
	 */
	@Subscribe
	public void onCompanyChanged(CompanyEvent event) {
		if (event != null) {
			company = event.getCompany();
			companyNameText.setText(company.cropName);
			amountText.setText("剩余可注册终端："+company.terminalAmount+"台");
		}
	}

	/**
	 * 结束当前页面事件
	 */
	@Subscribe
	public void onFinishEvent(CloseEvent event) {
		finish();
	}

	/**
	 * 终端数变更
	 */
	@Subscribe
	public void onTerminalCountChanged(ValueHolder event) {
		if (company != null) {
			// The ValueHolder value replaces the count outright; before a company is loaded the
			// event is ignored.
			company.terminalAmount = event.getValue();
			amountText.setText("剩余可注册终端："+company.terminalAmount+"台");
		}
	}

	private void initViews() {
		UserInfo userInfo = AdCloudApplication.getInstance().getUserInfo();// 登录信息
		// The token is built from the userId and passed through TokenUtil.createToken, while the
		// userId itself also goes in the query.
		String token = "hzxfAppuserId" + userInfo.userId;
		String url = "findCropList?&token=" + TokenUtil.createToken(token)
				+ "&userId="
				+ AdCloudApplication.getInstance().getUserInfo().userId;
		// No body is sent; the reply comes back through onSuccess tagged with REQUEST_COMPANY.
		postJson(url, null, REQUEST_COMPANY);
	}

	@Override
	protected void onDestroy() {
		try {
			// Unregistering before super.onDestroy stops any later events from reaching views that
			// are being torn down.
			EventBus.getDefault().unregister(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
