/*
 * Shows the company the user works under and how many terminals it may still register, and opens
 * terminal registration, CaptureActivity or the company-selection dialog. onCreateView issues the
 * company-list request, and its reply in onSuccess sets selectedCompany and the labels. Later
 * CompanyEvent and ValueHolder events on the default EventBus overwrite the selection or its
 * remaining count. Bus registration spans onAttach to onDetach, so events can arrive at any time
 * while the fragment is attached, and each handler writes to views that exist only after
 * onCreateView.
 */
package com.taldavio.adcloudcp.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldavio.adcloudcp.AdCloudApplication;
import com.taldavio.adcloudcp.R;
import com.taldavio.adcloudcp.activity.CaptureActivity;
import com.taldavio.adcloudcp.activity.SelectTerminalTypeActivity;
import com.taldavio.adcloudcp.event.CloseEvent;
import com.taldavio.adcloudcp.event.CompanyEvent;
import com.taldavio.adcloudcp.event.ValueHolder;
import com.taldavio.adcloudcp.model.CompanyEntity;
import com.taldavio.adcloudcp.model.UserInfo;
import com.taldavio.adcloudcp.util.DialogUtils;
import com.taldavio.adcloudcp.util.LogUtil;
import com.taldavio.adcloudcp.util.ResponseParser;
import com.taldavio.adcloudcp.util.TokenUtil;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;

public class MainFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Request code passed to request() and matched in onSuccess to recognise the company-list
	 * reply.
	 */
	public static final int REQUEST_COMPANY_LIST = 1010;


	public TextView selectCompanyTextView;
	public TextView companyNameTextView;
	public TextView terminalAmountTextView;
	public ImageView addUserImageView;
	public ImageView changeUserImageView;

	/**
	 * Null until the list reply or a CompanyEvent arrives; the add-terminal click and the
	 * remaining-count handler both check it for null.
	 */
	public CompanyEntity selectedCompany;

	private FragmentManager fragmentManager;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// 注册
		EventBus eventBus=EventBus.getDefault();
		// The isRegistered check keeps a repeated attach from registering the same subscriber
		// twice.
		if(!eventBus.isRegistered(this)){
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_main, null);
		selectCompanyTextView = (TextView) view
				.findViewById(R.id.select_company_tv);
		companyNameTextView = (TextView) view
				.findViewById(R.id.main_company_name_tv);
		terminalAmountTextView = (TextView) view
				.findViewById(R.id.terminal_terAmount_tv);

		addUserImageView = (ImageView) view.findViewById(R.id.add_user_image);
		changeUserImageView = (ImageView) view
				.findViewById(R.id.change_user_image);
		changeUserImageView.setOnClickListener(this);

		addUserImageView.setOnClickListener(this);
		selectCompanyTextView.setOnClickListener(this);

		Log.i("AdCloud", "url111111111111");

		// Issued on every view creation, so recreating the view reloads the list and reapplies the
		// selection.
		requestCompanyList();

		return view;
	}

	private void requestCompanyList() {
		// TokenUtil derives the token from a fixed prefix joined to the current userId, and the
		// same userId is also sent as its own parameter.
		String api = "findCropList?&token="
				+ TokenUtil.createToken("YOUR_TOKEN_SALTuserId" + AdCloudApplication.getInstance().getUserInfo().userId) + "&userId="
				+ AdCloudApplication.getInstance().getUserInfo().userId;
		Log.i("AdCloud", api + "22222222222");
		request(api, null, REQUEST_COMPANY_LIST);
	}

	@Subscribe
	public void onCompanySelected(CompanyEvent event) {
		if (event != null) {
			selectedCompany = event.getCompany();
			LogUtil.logError("AdCloudDebug", "已选公司名称：" + selectedCompany.cropName);
			companyNameTextView.setText(selectedCompany.cropName);
			terminalAmountTextView.setText("剩余可注册终端：" + selectedCompany.terminalAmount
					+ "台");
		}
	}


	@Subscribe
	public void onCloseEvent(CloseEvent event) {

	}

	@Subscribe
	public void onRemainingTerminalChanged(ValueHolder holder) {
		if (selectedCompany != null) {
			selectedCompany.terminalAmount = holder.getValue();
			terminalAmountTextView.setText("剩余可注册终端：" + selectedCompany.terminalAmount
					+ "台");
		}

	}

	/**
	 * Changes only the label, not selectedCompany.terminalAmount, so the add-terminal check still
	 * uses the stored amount.
	 */
	public void showRemainingTerminals(int amount) {
		this.terminalAmountTextView.setText("可注册终端：" + amount + "台");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_company_tv:
			fragmentManager=getActivity().getSupportFragmentManager();
			DialogUtils.showDialog(fragmentManager,"CompanySelectDialog", CompanySelectDialog
					.newInstance());
			break;

		case R.id.add_user_image:
			// 增加终端
			if (selectedCompany != null && selectedCompany.terminalAmount > 0) {
				Intent intent = new Intent(getActivity(),
						SelectTerminalTypeActivity.class);
				intent.putExtra("amount", selectedCompany.terminalAmount);
				startActivity(intent);
			} else {
				AdCloudApplication.showToast("抱歉，你已经超出授权数量,无法注册新终端");
			}
			break;
		case R.id.change_user_image:
			Intent intent = new Intent(getActivity(),
					CaptureActivity.class);
			intent.putExtra("type", 4);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onSuccess(String result, int reqType) {
		super.onSuccess(result, reqType);
		Log.i("AdCloud","fragment"+result);
		switch (reqType) {
		case REQUEST_COMPANY_LIST:
			ArrayList<CompanyEntity> list = ResponseParser.parseCompanyList(
					result, getActivity());

			// The company stored in UserInfo (else the first) becomes the selection, and its id,
			// status and name are saved in UserInfo. PersonalCenterFragment reads these for its
			// requests and authorization gate. A null or empty list leaves the previous selection
			// and labels in place.
			if (list != null && list.size() > 0) {
				selectedCompany = list.get(0);
				UserInfo userInfo = AdCloudApplication.getInstance()
						.getUserInfo();
				// The loop has no break, so with duplicate ids the last match wins. For example,
				// ids [5, 7] with stored id 7 select the second entry, and a stored id of 9 keeps
				// the first.
				for (CompanyEntity company : list) {
					if (company.cropId == userInfo.cropId) {
						selectedCompany = company;
					}
				}
				userInfo.cropId = selectedCompany.cropId;
				userInfo.cropStatus = selectedCompany.status;
				userInfo.cropName = selectedCompany.cropName;

				AdCloudApplication.getInstance().saveUserInfo(userInfo);

				companyNameTextView.setText(selectedCompany.cropName);
				Log.i("AdCloud","公司的名称："+selectedCompany.cropName);
				terminalAmountTextView.setText("可注册终端："
						+ selectedCompany.terminalAmount + "台");
			}
			break;
		}
	}


	@Override
	public void onDetach() {
		super.onDetach();
		// Mirrors onAttach so the bus stops delivering events once the fragment is detached.
		if(EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}
}
