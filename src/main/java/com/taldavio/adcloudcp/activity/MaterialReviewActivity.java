/*
 * Shows materials in three tabs (pending, rejected, approved), each a MaterialReviewFragment built
 * with a status code and paged by a ViewPager. The tab radio buttons and the pager are kept in
 * sync. Swiping a page clicks the matching radio button, and the check listener calls selectTab,
 * which slides the indicator, recolours the labels and sets the page. The starting tab comes from
 * the "type" extra. When any started activity returns, all three lists are refreshed.
 */
package com.taldavio.adcloudcp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.taldavio.adcloudcp.R;
import com.taldavio.adcloudcp.fragment.MaterialReviewFragment;
import com.taldavio.adcloudcp.util.DisplayUtils;
import com.taldavio.adcloudcp.view.NormalWhiteBackgroundTitleView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 素材审核界面
 */
public class MaterialReviewActivity extends AppCompatActivity {

	/**
	 * Status code of the current tab, matching the fragment constructor arguments: 0 pending, 1
	 * approved, 2 rejected; it is first read from the "type" extra.
	 */
	private int selectedTab;

	private ViewPager pager;

	private TabPagerAdapter pagerAdapter;

	/**
	 * 标题
	 */
	private LinearLayout titleContainer;

	/**
	 * Tab按钮组
	 */
	private RadioGroup tabGroup;

	/**
	 * 待审核
	 */
	private RadioButton pendingTab;

	private RadioButton rejectedTab;

	private RadioButton approvedTab;

	/**
	 * 移动动画
	 */
	private float indicatorX;

	private ImageView indicator;

	/**
	 * List order sets the page positions: 0 pending, 1 rejected, 2 approved, matching btn1, btn2
	 * and btn3.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

	private ArrayList<String> titles = new ArrayList<String>();

	private MaterialReviewFragment pendingFragment;

	private MaterialReviewFragment approvedFragment;

	private MaterialReviewFragment rejectedFragment;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_materialreview);
		selectedTab = getIntent().getIntExtra("type", 0);
		initViews();
	}

	@SuppressLint("NewApi")
	private void initViews() {
		pager = (ViewPager) findViewById(R.id.viewPager);
		indicatorX = getIndicatorOffset(1);

		indicator = (ImageView) findViewById(R.id.img1);

		titleContainer = (LinearLayout) findViewById(R.id.line_title);
		NormalWhiteBackgroundTitleView titleView = new NormalWhiteBackgroundTitleView(
				this);
		titleView.setTitle("素材审核");
		titleContainer.addView(titleView);
		tabGroup = (RadioGroup) findViewById(R.id.radioGroup);
		pendingTab = (RadioButton) tabGroup.findViewById(R.id.btn1);
		rejectedTab = (RadioButton) tabGroup.findViewById(R.id.btn2);
		approvedTab = (RadioButton) tabGroup.findViewById(R.id.btn3);
		pendingTab.setText("待审核");
		rejectedTab.setText("审核不通过");
		approvedTab.setText("审核通过");
		indicatorX = getIndicatorOffset(1);
		if (fragments != null) {
			fragments.clear();
		}

		// The arguments are status codes, so the rejected page gets 2 and the approved page gets 1
		// even though they sit at positions 1 and 2.
		pendingFragment = new MaterialReviewFragment(0);
		rejectedFragment = new MaterialReviewFragment(2);
		approvedFragment = new MaterialReviewFragment(1);

		fragments.add(pendingFragment);
		fragments.add(rejectedFragment);
		fragments.add(approvedFragment);

		pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(pagerAdapter);
		tabGroup.setOnCheckedChangeListener(tabCheckListener);
		pager.setOnPageChangeListener(new PageChangeListener());
		// With three pages, a limit of 3 keeps every fragment alive, so switching tabs does not
		// rebuild lists.
		pager.setOffscreenPageLimit(3);
		selectTab(1);
		// The status code maps to a tab: 0 gives tab 1, 1 gives tab 3 (approved), 2 gives tab 2
		// (rejected); any other value stays on tab 1.
		if(selectedTab == 0)
		{
			selectTab(1);
		}
		if(selectedTab == 1)
		{
			selectTab(2);
		}
		if(selectedTab == 2)
		{
			selectTab(3);
		}
		
	}

	/**
	 * Tabs are 1-based and each spans a third of the screen. Example: width 1080 gives 360 per
	 * tab, so tab 3 starts at 720.
	 */
	private float getIndicatorOffset(int tab) {
		int one = DisplayUtils.getScreenWidth(this) / 3;
		float offset = one * (tab - 1);
		return offset;
	}

	private void selectTab(int position) {
		TranslateAnimation animation = null;
		AnimationSet animationSet = new AnimationSet(true);
		// Only the animation moves the indicator; setFillAfter(true) keeps it at the end position,
		// because its layout params leave it at the left edge.
		animation = new TranslateAnimation(indicatorX,
				getIndicatorOffset(position), 0, 0);
		animationSet.addAnimation(animation);
		animationSet.setFillBefore(false);
		animationSet.setFillAfter(true);
		animationSet.setDuration(100);
		switch (position) {
		case 1:
			pendingTab.setTextColor(ContextCompat.getColor(this,
					R.color.dark_text_color));
			rejectedTab.setTextColor(ContextCompat.getColor(this,
					R.color.normal_dark_text_color));
			approvedTab.setTextColor(ContextCompat.getColor(this,
					R.color.normal_dark_text_color));
			break;
		case 2:
			pendingTab.setTextColor(ContextCompat.getColor(this,
					R.color.normal_dark_text_color));
			rejectedTab.setTextColor(ContextCompat.getColor(this,
					R.color.dark_text_color));
			approvedTab.setTextColor(ContextCompat.getColor(this,
					R.color.normal_dark_text_color));
			break;
		case 3:
			pendingTab.setTextColor(ContextCompat.getColor(this,
					R.color.normal_dark_text_color));
			rejectedTab.setTextColor(ContextCompat.getColor(this,
					R.color.normal_dark_text_color));
			approvedTab.setTextColor(ContextCompat.getColor(this,
					R.color.dark_text_color));
			break;
		}
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				DisplayUtils.getScreenWidth(this) / 3, 4);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		indicator.bringToFront();
		indicator.startAnimation(animationSet);
		indicator.setLayoutParams(lp);
		// The tab number is 1-based and the pager index 0-based, hence the minus one.
		pager.setCurrentItem(position - 1);
		indicatorX = getIndicatorOffset(position);
	}

	public class TabPagerAdapter extends FragmentPagerAdapter {

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}

	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// performClick checks the radio button, which fires tabCheckListener, so swipes and
			// taps both go through selectTab.
			switch (position) {
			case 0:
				pendingTab.performClick();
				break;
			case 1:
				rejectedTab.performClick();
				break;
			case 2:
				approvedTab.performClick();
				break;
			}
		}

	}

	RadioGroup.OnCheckedChangeListener tabCheckListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// The ids map to status codes, not tab order: btn3 stores 1 and btn2 stores 2.
			switch (checkedId) {
			case R.id.btn1:
				selectedTab = 0;
				selectTab(1);
				break;
			case R.id.btn3:
				selectedTab = 1;	
				selectTab(3);
				break;
			case R.id.btn2:
				selectedTab = 2;
				selectTab(2);
				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Umeng session tracking, paired with the onPause call below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("wjm11", "requestCode:" + requestCode);

		// All three lists reload whatever the request or result code, since an audit can move a
		// material from one list to another.
		pendingFragment.refresh();
		rejectedFragment.refresh();
		approvedFragment.refresh();

	}
}
