/*
 * ViewPager that holds its adapter until it is attached to a window, then sets it and links the
 * page indicator. storeAdapter applies the adapter at once if the view is already attached, or
 * leaves it for onAttachedToWindow. The ordinary setAdapter is ignored. setCircleIndicator must be
 * called before the adapter is applied, since applying it calls the indicator directly.
 */
package com.framework.library.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.viewpagerindicator.CirclePageIndicator;

@SuppressWarnings("unused")
/**
 * Custom view pager that stores the adapter and sets it once attached to the window
 */
public class NXTViewPager extends ViewPager {
    private PagerAdapter mPagerAdapter;
    private CirclePageIndicator circleIndicator;

    /**
     * True once the stored adapter has been applied during the current attachment; cleared on
     * detach so that attaching again applies it again.
     */
    private boolean attachedToWindow = false;

    public NXTViewPager(Context context) {
        super(context);
    }

    public NXTViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (mPagerAdapter != null && ! attachedToWindow) {
            applyStoredAdapter();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        attachedToWindow = false;

        super.onDetachedFromWindow();
    }

    /**
     * Outside calls, including from layout code, have no effect; only applyStoredAdapter sets an
     * adapter, through the superclass.
     */
    @Override
    public void setAdapter(PagerAdapter adapter) {

        //do nothing since I'm calling set adapter from onAttachedToWindow
    }

    public void storeAdapter(PagerAdapter adapter) {
        mPagerAdapter = adapter;
        // A non-null window token means the view is attached. Storing null does not remove an
        // adapter that is already set.
        if (adapter != null && getWindowToken() != null) {
            applyStoredAdapter();
        }
    }

    private void applyStoredAdapter() {
        super.setAdapter(mPagerAdapter);
        circleIndicator.setViewPager(this);

        attachedToWindow = true;
    }

    public void setCircleIndicator(CirclePageIndicator circleIndicator) {
        this.circleIndicator = circleIndicator;
    }

    public CirclePageIndicator getCircleIndicator() {
        return circleIndicator;
    }
}
