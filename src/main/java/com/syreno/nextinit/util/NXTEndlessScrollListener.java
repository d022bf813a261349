package com.syreno.nextinit.util;

import android.widget.AbsListView;

/**
 * Asks for the next page when the list has been scrolled to within visibleThreshold items of its
 * end. After asking it waits until the list has grown before it can ask again; reset starts the
 * counting over, e.g. after a refresh.
 */
public abstract class NXTEndlessScrollListener implements AbsListView.OnScrollListener {

    private int visibleThreshold = 5;
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    /**
     * Starting in the loading state makes the first non-empty onScroll count as page 1 arriving
     * instead of asking for more.
     */
    private boolean loading = true;

    public NXTEndlessScrollListener() {
    }

    public NXTEndlessScrollListener(int visibleThreshold) {
        this.visibleThreshold = visibleThreshold;
    }

    /**
     * Sets the page and item count already loaded, and waits for the list to grow past them.
     */
    public void reset(int page, int totalItemCount) {
        this.currentPage = page;
        this.previousTotalItemCount = totalItemCount;
        this.loading = true;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        onScrollNotif(view, firstVisibleItem, visibleItemCount, totalItemCount);

        // The list shrank, e.g. its data was replaced: count again from the start.
        if (totalItemCount < previousTotalItemCount) {
            currentPage = 0;
            previousTotalItemCount = totalItemCount;
            // A list that shrinks to zero waits for its first items. A list that shrinks but is
            // not empty can ask for page 1 straight away.
            loading = totalItemCount == 0;
        }
        // The requested page has arrived.
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
            currentPage++;
        }
        // For example, with threshold 5, first visible item 10, 6 visible and 20 in total: 10 + 6
        // + 5 = 21 >= 20, so the next page is requested.
        if (!loading && firstVisibleItem + visibleItemCount + visibleThreshold >= totalItemCount) {
            // This is set before the callback so that scrolls arriving before the page loads do
            // not ask again.
            loading = true;
            onLoadMore(currentPage + 1, totalItemCount);
        }
    }

    /**
     * Called on every scroll, before the check for more items.
     */
    public abstract void onScrollNotif(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

    public abstract void onLoadMore(int page, int totalItemsCount);
}
