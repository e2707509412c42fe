/*
 * Operations a title bar exposes to its screen: setting the title, the back button's visibility,
 * the right-hand text, icon and click listener, and showing or hiding a bottom layout.
 */
package com.taldavio.adcloudcp.listener;

import android.view.View;

/**
 * 标题栏的操作接口，由标题栏 View 实现（见 BaseTitleView.getOnTitleListener）
 */
public interface OnTitleListener {

    void setTitle(CharSequence title);

    void setGobackVisibility(int visibility);

    void setRightText(CharSequence rightValue);

    /** 右边文字加左侧图标；iconId 为 0 时只换文字 */
    void setRightTextWithIcon(CharSequence rightValue, int iconId);

    void setRightClickListener(View.OnClickListener onClickListener);

    void showBottomLayout();

    void hideBottomLayout();
}
