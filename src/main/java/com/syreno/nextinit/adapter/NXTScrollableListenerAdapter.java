package com.syreno.nextinit.adapter;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;

/**
 * This class incorporates a OnScrollListener that will notify descendants [isScrolling] with the owner list state
 *
 */
public abstract class NXTScrollableListenerAdapter extends BaseAdapter {

    /**
     * The current state of the list to which this adapter is attached to
     */
    private boolean scrolling;

    private OnScrollListener scrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(final AbsListView view, final int scrollState) {
            // Any non-idle state counts as scrolling, including a fling.
            setScrolling(scrollState != OnScrollListener.SCROLL_STATE_IDLE);
        }

        @Override
        public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
                final int totalItemCount) {

        }
    };

    protected boolean isScrolling() {
        return scrolling;
    }

    private void setScrolling(final boolean scrolling) {
        this.scrolling = scrolling;
    }

    /**
     * Retrieves a simple OnScrollListener that controls the scroll of this list and ensures can be accessed
     * from descendants
     *
     * @return
     *          OnScrollListener associated to the list as if it were defined by the user
     */
    public OnScrollListener getDefaultScrollListener() {
        return scrollListener;
    }
}
