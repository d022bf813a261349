/*
 * GridView that measures against a bounded but very large height when its layout height is
 * wrap_content, so it reports the full height of all its rows instead of a scrolling window.
 */
package com.framework.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

@SuppressWarnings("unused")
/**
 * GridView that expands to its full height when its height is wrap_content
 */
public class NXTFullyExpandedGridView extends GridView {

    public NXTFullyExpandedGridView(Context context) {
        super(context);
    }

    public NXTFullyExpandedGridView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public NXTFullyExpandedGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NXTFullyExpandedGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = heightMeasureSpec;

        if (getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
            // The size is shifted right by two because a measure spec stores its mode in the top
            // two bits, so the size has to fit in the remaining bits.
            expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }

        super.onMeasure(widthMeasureSpec, expandSpec);
    }

}
