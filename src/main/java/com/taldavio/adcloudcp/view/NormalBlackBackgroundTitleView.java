/*
 * Builds a title bar entirely in code and provides setters that screens call to fill it. init
 * stacks three children in this vertical LinearLayout: a RelativeLayout bar, a one-pixel divider,
 * and an empty bottom container that starts hidden. The bar holds a back arrow on the left, a
 * text-and-icon action on the right and a centered scrolling title between them. init stores each
 * child in a field, so the setters and show/hide methods work only after init has run. Tapping the
 * back area runs goBack() and then finishes the hosting Activity.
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
public class NormalBlackBackgroundTitleView extends BaseTitleView {

	/**
	 * These child views are created in init, and each setter writes straight to one of them, so
	 * they are null until init runs.
	 */
	private TextView titleView;
	private TextView rightTextView;
	private LinearLayout backLayout;
	private LinearLayout bottomLayout;

	private LinearLayout rightLayout;
	private Context context;

	/**
	 * Pixel sizes are computed once in init from dp values multiplied by AdCloudApplication.scale.
	 */
	private int titleBarHeight;
	private int arrowMarginLeft;

	public NormalBlackBackgroundTitleView(Context context) {
		super(context);
	}

	public NormalBlackBackgroundTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@TargetApi(11)
	public NormalBlackBackgroundTitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@TargetApi(21)
	public NormalBlackBackgroundTitleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	public void init(Context context) {
		super.init(context);
		this.context = context;

		setBackgroundColor(ContextCompat.getColor(context, R.color.normal_white_body_bg_color));
		setOrientation(LinearLayout.VERTICAL);
		// Each size is dpToPx times the app-wide scale, truncated by the int cast. For example, if
		// dpToPx gives 96 for 48 dp and scale is 0.9, then 86.4 becomes an 86 px bar height.
		int titleBackWidth = (int) (DensityUtil.dpToPx(context, 40) * AdCloudApplication.scale);
		titleBarHeight = (int) (DensityUtil.dpToPx(context, 48) * AdCloudApplication.scale);
		arrowMarginLeft = (int) (DensityUtil.dpToPx(context, 16) * AdCloudApplication.scale);
		int rightTextviewMarginRight = (int) (DensityUtil.dpToPx(context, 8) * AdCloudApplication.scale);
		int drawablePadding = (int) (DensityUtil.dpToPx(context, 4) * AdCloudApplication.scale);
		int titleMargin = (int) (DensityUtil.dpToPx(context, 60) * AdCloudApplication.scale);

		// This one params variable is reused for each LinearLayout child, but each use assigns a
		// fresh object, so no two views share margins.
		LinearLayout.LayoutParams params = null;

		// 父容器LinearLayout
		this.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		RelativeLayout relativeLayout = new RelativeLayout(context);
		relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, titleBarHeight));
		relativeLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.normal_white_title_bg_color));

		// 添加关于后退的按钮布局
		backLayout = new LinearLayout(context);
		// BlackBackClickListener checks for this id, and a click from a view with any other id
		// does nothing.
		backLayout.setId(R.id.title_back_layout);
		// The back area is 40 dp (scaled) wide and as tall as the bar, pinned to the left edge.
		RelativeLayout.LayoutParams backLayoutParams = new RelativeLayout.LayoutParams(
				titleBackWidth, titleBarHeight);
		backLayout.setLayoutParams(backLayoutParams);
		backLayout.setOrientation(LinearLayout.VERTICAL);
		backLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		backLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		backLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		backLayout.setOnClickListener(new BlackBackClickListener(context));

		ImageView backArrow = new ImageView(context);
		params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		backArrow.setLayoutParams(params);
		// The margin is set after setLayoutParams, but on the same params object, so the arrow is
		// still inset by arrowMarginLeft.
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
		// setTextSize takes sp here; for example, a scale of 1.2 gives 16.8 sp.
		rightTextView.setTextSize((float) (14 * AdCloudApplication.scale));
		params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rightTextView.setLayoutParams(params);
		rightTextView.setId(R.id.title_right_text);
		rightTextView.setTextColor(ContextCompat.getColor(context, R.color.title_bg_color));
		params.setMargins(0, 0, rightTextviewMarginRight, 0);
		rightLayout.addView(rightTextView);

		// 添加头部标题
		titleView = new TextView(context);
		titleView.setTextSize((float) (17 * AdCloudApplication.scale));
		RelativeLayout.LayoutParams titleViewParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		titleView.setLayoutParams(titleViewParams);
		titleView.setId(R.id.titleTextView);
		titleView.setGravity(Gravity.CENTER);
		// Marquee scrolling needs single-line text and focus. With a repeat limit of -1, a long
		// title keeps scrolling instead of stopping after a few passes.
		titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		titleView.setSingleLine(true);
		titleView.setFocusable(true);
		titleView.setFocusableInTouchMode(true);
		titleView.setMarqueeRepeatLimit(-1);
		titleView.setTextColor(ContextCompat.getColor(context, R.color.white));
		// Margins of 60 dp on both sides keep the centered text clear of the 40 dp back area.
		titleViewParams.setMargins(titleMargin, 0, titleMargin, 0);
		titleViewParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		relativeLayout.addView(titleView);
		////////////////// 头部布局加载完毕 ////////////////////////////
		View view = new View(context);
		// The divider is exactly 1 px high and is not multiplied by scale.
		params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		view.setBackgroundColor(ContextCompat.getColor(context, R.color.normal_white_title_bg_color));
		view.setLayoutParams(params);

		// Adding the bar before the divider and bottom container fixes their top-to-bottom order
		// in this vertical layout.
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
		// Clearing the compound drawables removes any icon left by an earlier setRightTextWithIcon
		// call.
		rightTextView.setCompoundDrawables(null, null, null, null);
	}

	@Override
	public void setRightTextWithIcon(CharSequence rightValue, int iconId) {
		rightTextView.setText(rightValue);
		// An iconId of 0 only updates the text and leaves any earlier icon in place.
		if (iconId != 0) {
			Drawable rightDraw = ContextCompat.getDrawable(rightTextView.getContext(), iconId);
			// setCompoundDrawables draws with the drawable's own bounds, so the bounds are set to
			// its minimum size first.
			rightDraw.setBounds(0, 0,
					rightDraw.getMinimumWidth(), rightDraw.getMinimumHeight());
			// The icon goes left of the text, with a 10 dp gap that, unlike the sizes in init,
			// ignores AdCloudApplication.scale.
			rightTextView.setCompoundDrawables(rightDraw, null, null, null);
			rightTextView.setCompoundDrawablePadding(DensityUtil.dpToPx(titleView.getContext(), 10));
		}
	}

	@Override
	public void setRightClickListener(OnClickListener onClickListener) {
		// A null listener is ignored, so any earlier listener stays attached.
		if (onClickListener != null) {
			// Both the container and the text get the listener, so a tap anywhere in the right
			// area triggers it.
			rightLayout.setOnClickListener(onClickListener);
			rightTextView.setOnClickListener(onClickListener);
		}
	}

	@Override
	public OnTitleListener getOnTitleListener() {
		// Callers receive the view itself, so calls made through the listener reach these setters.
		return this;
	}

	@Override
	public void showBottomLayout() {
		// Only GONE turns VISIBLE; an INVISIBLE bottom container is left as it is.
		if (bottomLayout.getVisibility() == View.GONE) {
			bottomLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void hideBottomLayout() {
		// Only VISIBLE becomes GONE; INVISIBLE is left unchanged.
		if (bottomLayout.getVisibility() == View.VISIBLE) {
			bottomLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Handles back taps. It holds the context passed to init, which must be an Activity, or the
	 * cast in onClick throws ClassCastException.
	 */
	class BlackBackClickListener implements OnClickListener {

		Context context;

		public BlackBackClickListener(Context context) {
			this.context = context;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_back_layout:
				// goBack() runs before finish(), while the Activity is still alive.
				goBack();
				((Activity) context).finish();
				break;
			default:
				break;
			}
		}
	}

}
