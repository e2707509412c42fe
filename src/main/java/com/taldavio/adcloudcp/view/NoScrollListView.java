/*
 * A ListView that always measures its height against a very large AT_MOST limit. Inside a scroll
 * container it therefore grows to the height of all its rows and never scrolls by itself.
 */
package com.taldavio.adcloudcp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 不滚动的 ListView：放在 ScrollView 里时按全部条目的高度测量，整张列表都显示出来
 */
public class NoScrollListView extends ListView {

    public NoScrollListView(Context context) {
        super(context);
    }

    public NoScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST 配上足够大的高度，ListView 会把所有条目的高度加起来作为自己的高度
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // Shifting right by 2 keeps the size within the 30 bits MeasureSpec leaves for the size,
        // since the top two bits hold the mode.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
