/*
 * Abstract base for title bars. The constructors call init, which subclasses extend to build the
 * views, and the public helpers then find those views by id. A back press reaches goBack, which
 * notifies the TitleListener first and then passes the back view to the click listener. Right-side
 * clicks go straight to that same click listener once setOnTitleClickListener hands it on. The
 * style and reset helpers add typeface changes on top of the unstyled setters declared by
 * OnTitleListener.
 */
package com.taldavio.adcloudcp.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldavio.adcloudcp.R;
import com.taldavio.adcloudcp.listener.OnTitleListener;

/**
 * 标题栏基类：竖直的 LinearLayout，子类在 init 中用代码搭出标题栏
 * （返回按钮 R.id.title_back_layout、标题 R.id.titleTextView、右边文字 R.id.title_right_text），
 * BaseViewActivity 再把页面布局加在标题栏下面。
 */
public abstract class BaseTitleView extends LinearLayout implements OnTitleListener {

    /** 标题栏事件的监听 */
    public interface TitleListener {
        /** 点了返回按钮，页面 finish 之前调用 */
        void onGoBack();
    }

    /**
     * Either listener may stay null, and goBack then skips that listener.
     */
    private TitleListener titleListener;
    private OnClickListener titleClickListener;
    /** 带输入框的标题栏由子类赋值；这里的两种标题栏没有输入框 */
    protected EditText editText;

    public BaseTitleView(Context context) {
        super(context);
        init(context);
    }

    public BaseTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @TargetApi(11)
    public BaseTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @TargetApi(21)
    public BaseTitleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * 构造时调用。子类先调 super.init 再搭自己的视图。注意这时子类的构造函数还没执行完，
     * 子类字段不能带初始值，否则会覆盖 init 中的赋值。
     */
    public void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);
    }

    public abstract OnTitleListener getOnTitleListener();

    public void setTitleListener(TitleListener titleListener) {
        this.titleListener = titleListener;
    }

    /**
     * 标题栏按钮的点击监听：右边按钮点击时直接收到，返回按钮点击时由 goBack 转给它，
     * 监听方按 View 的 id（R.id.title_back_layout / R.id.title_right_layout /
     * R.id.title_right_text）区分。
     */
    public void setOnTitleClickListener(OnClickListener listener) {
        this.titleClickListener = listener;
        // The listener is also stored for goBack, so a single listener handles both the back and
        // the right-side clicks.
        setRightClickListener(listener);
    }

    /** 返回按钮被点击：通知监听方（之后由子类关闭页面） */
    protected void goBack() {
        // The TitleListener runs first. The click listener then receives the back layout view, so
        // it can tell this click apart from right-side clicks by id.
        if (titleListener != null) {
            titleListener.onGoBack();
        }
        if (titleClickListener != null) {
            titleClickListener.onClick(findViewById(R.id.title_back_layout));
        }
    }

    /** 设置标题及字体样式，type 为 Typeface.NORMAL / BOLD / ITALIC / BOLD_ITALIC */
    public void setTitle(CharSequence title, int type) {
        // A null family with a style makes TextView use the default typeface in that style. The
        // subclass must have added a view with this id, or the cast call throws
        // NullPointerException.
        setTitle(title);
        ((TextView) findViewById(R.id.titleTextView)).setTypeface(null, type);
    }

    /** 设置右边文字及字体样式，type 同 setTitle(CharSequence, int) */
    public void setRightText(CharSequence rightValue, int type) {
        setRightText(rightValue);
        ((TextView) findViewById(R.id.title_right_text)).setTypeface(null, type);
    }

    /** 恢复标题栏初始状态：标题和右边文字清空、常规字体，显示返回按钮 */
    public void resetTitle() {
        setTitle("", Typeface.NORMAL);
        setRightText("", Typeface.NORMAL);
        setGobackVisibility(View.VISIBLE);
    }

    public void setEditTextEditable(boolean editable) {
        // editText stays null unless a subclass assigns it, so both edit-text helpers do nothing
        // on bars without an input box.
        if (editText != null) {
            editText.setEnabled(editable);
            // When re-enabling, setFocusable(true) alone does not make the box focusable on touch,
            // so the third call is needed as well.
            editText.setFocusable(editable);
            editText.setFocusableInTouchMode(editable);
        }
    }

    public void resetEditText() {
        if (editText != null) {
            editText.setText("");
        }
    }
}
