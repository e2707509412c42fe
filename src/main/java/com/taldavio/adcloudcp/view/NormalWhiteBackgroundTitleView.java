/*
 * Builds the same code-made title bar with a different colour set: the bar and outer background
 * share one colour, the right label and title are white, and the divider uses its own line colour.
 * init creates the bar (back arrow left, action text right, centered marquee title), a one-pixel
 * divider and a hidden bottom container, keeping each in a field. The setters and show/hide
 * methods read those fields, so init must run before any of them. A tap on the back area calls
 * goBack() and finishes the hosting Activity.
 */
package com.taldavio.adcloudcp.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldavio.adcloudcp.AdCloudApplication;
import com.taldavio.adcloudcp.R;
import com.taldavio.adcloudcp.listener.OnTitleListener;
import com.taldavio.adcloudcp.util.DensityUtil;

/**
 * 标题栏布局
 */
public class NormalWhiteBackgroundTitleView extends BaseTitleView {

	/**
	 * These are null until init creates them, and each setter writes directly to one of them.
	 */
	private TextView titleView;
	private TextView rightTextView;
	private LinearLayout backLayout;
	private LinearLayout bottomLayout;

	private LinearLayout rightLayout;
	private Context context;

	/**
	 * These are pixel values from dp times AdCloudApplication.scale, fixed once init has run.
	 */
	private int titleBarHeight;
	private int arrowMarginLeft;

	public NormalWhiteBackgroundTitleView(Context context) {
		super(context);
	}

	public NormalWhiteBackgroundTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@TargetApi(11)
	public NormalWhiteBackgroundTitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@TargetApi(21)
	public NormalWhiteBackgroundTitleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	public void init(Context context) {
		super.init(context);
		this.context = context;

		setBackgroundColor(ContextCompat.getColor(context, R.color.title_bg));
		setOrientation(LinearLayout.VERTICAL);
		// The int cast truncates each scaled size. For example, 40 dp giving 80 px at a scale of
		// 1.1 yields 88 px of back width.
		int titleBackWidth = (int) (DensityUtil.dpToPx(context, 40) * AdCloudApplication.scale);
		titleBarHeight = (int) (DensityUtil.dpToPx(context, 48) * AdCloudApplication.scale);
		arrowMarginLeft = (int) (DensityUtil.dpToPx(context, 16) * AdCloudApplication.scale);
		int rightTextviewMarginRight = (int) (DensityUtil.dpToPx(context, 8) * AdCloudApplication.scale);
		int drawablePadding = (int) (DensityUtil.dpToPx(context, 4) * AdCloudApplication.scale);
		int titleMargin = (int) (DensityUtil.dpToPx(context, 60) * AdCloudApplication.scale);

		// Each assignment below creates a new params object, so margins set for one child never
		// leak to another.
		LinearLayout.LayoutParams params = null;

		// 父容器LinearLayout
		this.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		RelativeLayout relativeLayout = new RelativeLayout(context);
		relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, titleBarHeight));
		relativeLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.title_bg));

		// 添加关于后退的按钮布局
		backLayout = new LinearLayout(context);
		// WhiteBackClickListener matches on this id, so changing it stops the back tap from doing
		// anything.
		backLayout.setId(R.id.title_back_layout);
		RelativeLayout.LayoutParams backLayoutParams = new RelativeLayout.LayoutParams(
				titleBackWidth, titleBarHeight);
		backLayout.setLayoutParams(backLayoutParams);
		backLayout.setOrientation(LinearLayout.VERTICAL);
		backLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		backLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		backLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		backLayout.setOnClickListener(new WhiteBackClickListener(context));

		ImageView backArrow = new ImageView(context);
		params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		backArrow.setLayoutParams(params);
		// The params object is already attached, so setting its margin here still shifts the arrow
		// right by arrowMarginLeft.
		params.setMargins(arrowMarginLeft, 0, 0, 0);
		backArrow.setImageResource(R.mipmap.left_arrow);

		backLayout.addView(backArrow);
		relativeLayout.addView(backLayout);

		// 添加关于右边按钮布局
		rightLayout = new LinearLayout(context);
		rightLayout.setId(R.id.title_right_layout);
		RelativeLayout.LayoutParams rightLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, titleBarHeight);
		rightLayout.setLayoutParams(rightLayoutParams);
		rightLayout.setOrientation(LinearLayout.VERTICAL);
		rightLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		rightLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		relativeLayout.addView(rightLayout);

		// 添加右边按钮
		rightTextView = new TextView(context);
		rightTextView.setTextSize((float) (14 * AdCloudApplication.scale));
		params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rightTextView.setLayoutParams(params);
		rightTextView.setId(R.id.title_right_text);
		rightTextView.setTextColor(ContextCompat.getColor(context, R.color.white));
		params.setMargins(0, 0, rightTextviewMarginRight, 0);
		rightLayout.addView(rightTextView);

		// 添加头部标题
		titleView = new TextView(context);
		// The title is 16 sp times scale; the right label is 14 sp times scale.
		titleView.setTextSize((float) (16 * AdCloudApplication.scale));
		RelativeLayout.LayoutParams titleViewParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		titleView.setLayoutParams(titleViewParams);
		titleView.setId(R.id.titleTextView);
		titleView.setGravity(Gravity.CENTER);
		titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// Single-line mode plus focus is what lets the MARQUEE ellipsize scroll, and -1 makes it
		// repeat without limit.
		titleView.setSingleLine(true);
		titleView.setFocusable(true);
		titleView.setFocusableInTouchMode(true);
		titleView.setMarqueeRepeatLimit(-1);
		titleView.setTextColor(ContextCompat.getColor(context, R.color.white));
		// Equal 60 dp side margins keep the text centered and clear of the 40 dp back area.
		titleViewParams.setMargins(titleMargin, 0, titleMargin, 0);
		titleViewParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		relativeLayout.addView(titleView);
		////////////////// 头部布局加载完毕 ////////////////////////////
		View view = new View(context);
		// The divider stays 1 px regardless of scale.
		params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		view.setBackgroundColor(ContextCompat.getColor(context, R.color.main_bottom_view_divide_line_color));
		view.setLayoutParams(params);

		// The order of these addView calls sets the vertical order: bar, divider, then bottom
		// container.
		this.addView(relativeLayout);
		this.addView(view);

		// The bottom layout sits under the divider, hidden until showBottomLayout.
		bottomLayout = new LinearLayout(context);
		bottomLayout.setVisibility(View.GONE);
		this.addView(bottomLayout);

	}

	@Override
	public void setTitle(CharSequence title) {
		titleView.setText(title);
	}

	@Override
	public void setGobackVisibility(int visibility) {
		backLayout.setVisibility(visibility);
	}

	@Override
	public void setRightText(CharSequence rightValue) {
		rightTextView.setText(rightValue);
		// Any icon from setRightTextWithIcon is removed here, leaving plain text.
		rightTextView.setCompoundDrawables(null, null, null, null);
	}

	@Override
	public void setRightTextWithIcon(CharSequence rightValue, int iconId) {
		rightTextView.setText(rightValue);
		// With an iconId of 0, only the text changes and any previous icon remains.
		if (iconId != 0) {
			Drawable rightDraw = ContextCompat.getDrawable(rightTextView.getContext(), iconId);
			// setCompoundDrawables uses the bounds already on the drawable, so they are set to its
			// minimum width and height before attaching it.
			rightDraw.setBounds(0, 0,
					rightDraw.getMinimumWidth(), rightDraw.getMinimumHeight());
			rightTextView.setCompoundDrawables(rightDraw, null, null, null);
			// The 10 dp padding is converted without AdCloudApplication.scale.
			rightTextView.setCompoundDrawablePadding(DensityUtil.dpToPx(titleView.getContext(), 10));
		}
	}

	@Override
	public void setRightClickListener(OnClickListener onClickListener) {
		// Passing null changes nothing, so an existing listener is kept.
		if (onClickListener != null) {
			// Setting the listener on both views makes taps on the label and on its surrounding
			// area behave the same.
			rightLayout.setOnClickListener(onClickListener);
			rightTextView.setOnClickListener(onClickListener);
		}
	}

	@Override
	public OnTitleListener getOnTitleListener() {
		// The view itself serves as the OnTitleListener.
		return this;
	}

	@Override
	public void showBottomLayout() {
		// This acts only from GONE, so a container set INVISIBLE elsewhere stays invisible.
		if (bottomLayout.getVisibility() == View.GONE){
			bottomLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void hideBottomLayout() {
		// This acts only from VISIBLE, so INVISIBLE is not turned into GONE.
		if (bottomLayout.getVisibility() == View.VISIBLE){
			bottomLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Handles back taps. Its context must be an Activity, since onClick casts it to call finish().
	 */
	class WhiteBackClickListener implements OnClickListener {

		Context context;

		public WhiteBackClickListener(Context context) {
			this.context = context;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_back_layout:
				// goBack() runs first, then the Activity is finished.
				goBack();
				((Activity) context).finish();
				break;
			default:
				break;
			}
		}
	}
}
