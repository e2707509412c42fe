/*
 * Shows one material image with buttons to pass, reject or delete it, driven by extras from the
 * launching intent. A non-zero type hides pass and reject, leaving only delete. Each button first
 * checks a permission flag on the user info, then asks for confirmation and posts a signed
 * request. The request id of that post tells onSuccess which action replied. A reply that parses
 * to "1" ends the screen with RESULT_OK.
 */
package com.taldavio.adcloudcp.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.taldavio.adcloudcp.AdCloudApplication;
import com.taldavio.adcloudcp.R;
import com.taldavio.adcloudcp.callback.ConfirmCallback;
import com.taldavio.adcloudcp.util.DialogUtils;
import com.taldavio.adcloudcp.util.ImageLoaderUtil;
import com.taldavio.adcloudcp.util.ResponseParser;
import com.taldavio.adcloudcp.util.TokenUtil;

/**
 * 审核通过，审核不过，删除<br>
 * <br>
 */
public class MaterialAuditActivity extends BaseViewActivity implements
		View.OnClickListener {
	/** 审核通过 **/
	private LinearLayout passedLayout;
	/** 直接可删 删除图片 **/
	private LinearLayout deleteLayout;
	/** 审核不通过 **/
	private LinearLayout rejectLayout;
	/** 素材图片 **/
	private ImageView materialImage;
	/** 审核通过图标 **/
	private ImageView passedImage;
	/** 审核不过图标 **/
	private ImageView rejectImage;
	/** 删除图标 **/
	private ImageView deleteImage;
	/**
	 * Path relative to the user's imageServerUrl; the full address is built only when loading.
	 */
	private String imgUrl;
	/**
	 * Material id from the "imgId" extra, defaulting to 0; it goes into both the token and the
	 * resId parameter.
	 */
	private int imgId;
	/**
	 * From the "type" extra, defaulting to 0; only 0 keeps the pass and reject buttons visible.
	 */
	private int type;
	/**
	 * These three ids tell onSuccess which action's response has arrived.
	 */
	public static final int REQUEST_CHECK_PASS = 100;
	public static final int REQUEST_CHECK_REJECT = 101;
	public static final int REQUEST_DELETE = 102;

	@Override
	protected int getTitleType() {
		return 6;
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_materialaudit;
	}

	@Override
	protected void initViews() {

		Intent intent = getIntent();
		setTitleText(intent.getStringExtra("imgName"));
		type = intent.getIntExtra("type", 0);
		imgId = intent.getIntExtra("imgId", 0);
		imgUrl = intent.getStringExtra("imgUrl");
		Log.i("wjm", imgUrl);
		deleteLayout = (LinearLayout) findViewById(R.id.material_audit_delet_lay);
		passedLayout = (LinearLayout) findViewById(R.id.material_audit_passed_lay);
		rejectLayout = (LinearLayout) findViewById(R.id.material_audit_unpassed_lay);
		materialImage = (ImageView) findViewById(R.id.material_audit_img);
		passedImage = (ImageView) findViewById(R.id.material_audit_passed_img);
		deleteImage = (ImageView) findViewById(R.id.material_audit_delet_img);
		rejectImage = (ImageView) findViewById(R.id.material_audit_unpassed_img);
		rejectImage.setOnClickListener(this);
		deleteImage.setOnClickListener(this);
		passedImage.setOnClickListener(this);
		// With any non-zero type only the delete action stays reachable.
		if (type != 0) {
			rejectLayout.setVisibility(View.GONE);

			passedLayout.setVisibility(View.GONE);

		}
		Log.i("wjm", AdCloudApplication.getInstance().getUserInfo().imageServerUrl
				+ imgUrl);

		// An empty path skips loading; otherwise the image server base and the relative path are
		// joined by plain concatenation.
		if (!imgUrl.isEmpty())
			ImageLoaderUtil.displayImageWithResource(AdCloudApplication
					.getInstance().getUserInfo().imageServerUrl + imgUrl, materialImage,
					R.mipmap.sucaishenhe_gray);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.material_audit_passed_img:
			// An auditForbidden of 1 blocks auditing; any other value allows it. The same rule guards
			// reject.
			if (AdCloudApplication.getInstance().getUserInfo().auditForbidden == 1) {
				AdCloudApplication.showToast("无审核权限");
			} else {
				DialogUtils.showConfirmDialog(this, "提示", "确认审核通过该素材吗？",
						new ConfirmCallback() {

							@Override
							public void onCancel() {

							}

							@Override
							public void onConfirm() {
								// The signed string repeats the resId and statu values that go
								// into the query, so the token matches the parameters; statu is 1
								// here for pass.
								String token = "hzxfAppresId" + imgId
										+ "statu1";
								String url = "checkMaterial?&token="
										+ TokenUtil.createToken(token) + "&resId="
										+ imgId + "&statu=1";
								postJson(url, null, REQUEST_CHECK_PASS);
							}
						});

			}

			break;

		case R.id.material_audit_unpassed_img:
			if (AdCloudApplication.getInstance().getUserInfo().auditForbidden == 1) {
				AdCloudApplication.showToast("无审核权限");
			} else {
				DialogUtils.showConfirmDialog(this, "提示", "确认审核不通过该素材吗？",
						new ConfirmCallback() {

							@Override
							public void onCancel() {

							}

							@Override
							public void onConfirm() {
								// Same as pass but with statu 2 in both the signed string and the
								// query.
								String token = "hzxfAppresId" + imgId
										+ "statu2";
								String url = "checkMaterial?&token="
										+ TokenUtil.createToken(token) + "&resId="
										+ imgId + "&statu=2";
								postJson(url, null, REQUEST_CHECK_REJECT);

							}
						});

			}

			break;

		case R.id.material_audit_delet_img:
			// A deleteForbidden of 1 blocks deletion; any other value allows it.
			if (AdCloudApplication.getInstance().getUserInfo().deleteForbidden == 1) {
				AdCloudApplication.showToast("无删除权限");
			} else {
				DialogUtils.showConfirmDialog(this, "提示", "确认删除此素材吗？",
						new ConfirmCallback() {

							@Override
							public void onCancel() {

							}

							@Override
							public void onConfirm() {
								// The delete token covers only the resId, since this call has no
								// statu parameter.
								String token = "hzxfAppresId" + imgId;
								String url = "delMaterial?&token="
										+ TokenUtil.createToken(token) + "&resId="
										+ imgId;
								postJson(url, null, REQUEST_DELETE);

							}
						});

			}

			break;
		}

	}

	@Override
	public void onSuccess(String result, int requestId) {
		super.onSuccess(result, requestId);
		Log.i("wjm", result);
		switch (requestId) {
		case REQUEST_CHECK_PASS:
			// Only a parsed result of "1" closes the screen; any other value leaves it open so the
			// user can retry. The same rule applies to the two cases below.
			if (ResponseParser.parseMaterialResult(result, this).equals("1")) {
				setResult(RESULT_OK);
				finish();
			}
			break;
		case REQUEST_CHECK_REJECT:
			if (ResponseParser.parseMaterialResult(result, this).equals("1")) {
				setResult(RESULT_OK);
				finish();
			}
			break;
		case REQUEST_DELETE:
			if (ResponseParser.parseMaterialResult(result, this).equals("1")) {
				setResult(RESULT_OK);
				finish();
			}
			break;

		}
	}
}
