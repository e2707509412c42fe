/*
 * Builds each screen inside a title bar. A subclass names a title style and a layout, and onCreate
 * wraps the inflated layout in the matching title view, sets that view as content, then calls
 * initViews. Helper methods forward title text, visibility, styles and click listeners to the
 * title view. onResume and onPause report page activity to the Umeng MobclickAgent.
 */
package com.taldavio.adcloudcp.activity;

import android.os.Bundle;
import android.view.View;

import com.taldavio.adcloudcp.listener.OnTitleListener;
import com.taldavio.adcloudcp.view.BaseTitleView;
import com.taldavio.adcloudcp.view.NormalBlackBackgroundTitleView;
import com.taldavio.adcloudcp.view.NormalWhiteBackgroundTitleView;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseViewActivity extends BaseNetAccessActivity{

    private int titleType = 1;
    private BaseTitleView titleView;
    private OnTitleListener titleHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleType = getTitleType();
        // Only types 5 (white background) and 6 (black background) create a title view, and the
        // following lines and most helpers use titleView, so getTitleType has to return one of
        // these.
        if (titleType == 5)
            titleView = new NormalWhiteBackgroundTitleView(this);
        else if (titleType == 6)
            titleView = new NormalBlackBackgroundTitleView(this);
        titleHandler = titleView.getOnTitleListener();
        // Inflating with titleView as parent but attachToRoot false gives the layout the parent's
        // layout params without adding it; addView then attaches it once.
        View v = getLayoutInflater().inflate(getLayoutResId(),titleView,false);
        if (v!=null)
            titleView.addView(v);
        setContentView(titleView);
        // Runs after setContentView so that findViewById in initViews finds the subclass's views.
        initViews();
    }

    protected abstract int getTitleType();

    protected abstract int getLayoutResId();

    protected abstract void initViews();

    protected void setLeftClickListener(View.OnClickListener listener){
        titleView.setOnTitleClickListener(listener);
    }

    protected void setTitleText(CharSequence text){
        // titleHandler comes from the title view and may be null, so these setters check it while
        // the other helpers call titleView directly.
        if (titleHandler!=null)
            titleHandler.setTitle(text);
    }

    protected void setBackVisibility(int visibility){
        if (titleHandler!=null)
            titleHandler.setGobackVisibility(visibility);
    }
    protected void setRightText(CharSequence text){
        if (titleHandler!=null)
            titleHandler.setRightText(text);
    }

    protected void resetTitleBar(){
        titleView.resetTitle();
    }

    protected void setTitleWithStyle(CharSequence title , int type){
        titleView.setTitle(title,type);
    }
    protected void setRightTextWithStyle(CharSequence text,int type){
        titleView.setRightText(text,type);
    }
    protected void setRightClickListener(View.OnClickListener listener){
        titleView.setOnTitleClickListener(listener);
    }

    protected void setTitleListener(BaseTitleView.TitleListener listener){
        titleView.setTitleListener(listener);
    }

    public void setEditable(boolean flag){
        titleView.setEditTextEditable(flag);
    }

    public void resetEditText(){
        titleView.resetEditText();
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
