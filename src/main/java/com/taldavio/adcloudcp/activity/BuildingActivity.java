/*
 * Shows activity_buiilding under the black-background title bar, titled by the Intent's "title"
 * extra, which is null when absent.
 */
package com.taldavio.adcloudcp.activity;

import com.taldavio.adcloudcp.R;

public class BuildingActivity extends BaseViewActivity {

    @Override
    protected int getTitleType() {
        return 6;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_buiilding;
    }

    @Override
    protected void initViews() {
        String title = getIntent().getStringExtra("title");
        setTitleText(title);
    }
}
