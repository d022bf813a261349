/*
 * A fragment base that ties a swipe-to-refresh layout to the fragment's loading and error display.
 * After loadPullToRefreshLayoutFromRootView finds the layout and registers this fragment as its
 * refresh listener, showLoading turns the refresh spinner on, while hideLoading, showErrorView and
 * the data-refreshed callbacks turn it off. When hidesDefaultLoading is set, the base class
 * loading indicator is skipped and only the spinner shows.
 */
package com.syreno.nextinit;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.framework.library.util.Functions;
import com.syreno.nextinit.util.layout.ColorManager;

public abstract class NXTPullToRefreshFragment extends NextinitBaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * When true, showLoading and hideLoading skip the base class's loading indicator.
     */
    private boolean hidesDefaultLoading;
    private SwipeRefreshLayout mPullToRefreshLayout;

    public void togglePullToRefresh(boolean enable) {
        if (mPullToRefreshLayout != null) {
            mPullToRefreshLayout.setEnabled(enable);
        }
    }

    /**
     * Must run before setRefreshViewOffset, which uses the layout without a null check; the root
     * view needs a SwipeRefreshLayout with id pull_refresh.
     */
    public void loadPullToRefreshLayoutFromRootView(View rootView) {
        mPullToRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.pull_refresh);
        Context context = getActivity();
        mPullToRefreshLayout.setColorSchemeColors(ColorManager.getCorporateColor(context), ContextCompat.getColor(context, R.color.app_color));
        mPullToRefreshLayout.setOnRefreshListener(this);
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return mPullToRefreshLayout;
    }

    public void setRefreshViewOffset(int startOffset) {
        final Context context = getActivity();
        // Fallback pixel gap when the fragment has no activity; otherwise the dimension resource
        // is used. Example: startOffset 100 with a gap of 40 gives an end offset of 140.
        int separationStartEnd = 40;
        if (context != null) {
            separationStartEnd = context.getResources().getDimensionPixelSize(R.dimen.pull_to_refresh_separation_start_end);
        }
        int endOffset = startOffset + separationStartEnd;
        mPullToRefreshLayout.setProgressViewOffset(false, startOffset, endOffset);
    }

    private void cancelRefreshing() {
        if (mPullToRefreshLayout != null && mPullToRefreshLayout.isRefreshing()) {
            mPullToRefreshLayout.setRefreshing(false);
        }
    }

    public void onDataRefreshed() {
        cancelRefreshing();
    }

    public void onDataRefreshedError() {
        cancelRefreshing();
    }

    @Override
    public void onRefresh() {
        // Only clears a shown error when the user pulls; no data request starts here.
        hideErrorView();
    }

    @Override
    public void showLoading() {
        if (mPullToRefreshLayout != null && !mPullToRefreshLayout.isRefreshing()) {
            mPullToRefreshLayout.setRefreshing(true);
        }
        if (!hidesDefaultLoading) {
            super.showLoading();
        }
    }

    @Override
    public void hideLoading() {
        cancelRefreshing();
        if (!hidesDefaultLoading) {
            super.hideLoading();
        } else if (hideKeyboardOnEndLoading) {
            Functions.hideKeyboard(getActivity(), getView());
        }
    }

    @Override
    public void showErrorView(String error) {
        // Stops the refresh spinner before the base class shows the error.
        onDataRefreshedError();
        super.showErrorView(error);
    }

    public void setHidesDefaultLoading(boolean hidesDefaultLoading) {
        this.hidesDefaultLoading = hidesDefaultLoading;
    }

    public boolean isHidesDefaultLoading() {
        return hidesDefaultLoading;
    }
}
