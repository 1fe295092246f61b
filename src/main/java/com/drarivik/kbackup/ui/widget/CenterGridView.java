package com.drarivik.kbackup.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.GridView;

/**
 * GridView with its cells centred that is as tall as all its rows, so it can sit inside a list
 * or a scrolling layout without scrolling itself.
 */
public class CenterGridView extends GridView {

    public CenterGridView(Context context) {
        this(context, null);
    }

    public CenterGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CenterGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setGravity(Gravity.CENTER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
