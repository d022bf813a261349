/*
 * Creates one RankingFragment per ranking type and passes its page index and data in the
 * arguments. It keeps weak references to the fragments it made, so later data and loading states
 * can reach a live page without creating a new one.
 */
package com.syreno.nextinit.rankings;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.util.ArrayMap;

import com.syreno.nextinit.model.Rankings;

import java.lang.ref.WeakReference;
import java.util.List;

class RankingPagerAdapter extends FragmentStatePagerAdapter {

    private List<Rankings> data;
    /**
     * Weak references let FragmentStatePagerAdapter drop pages that are off screen; a cleared or
     * absent entry just means there is no live fragment.
     */
    private ArrayMap<Integer, WeakReference<RankingFragment>> fragmentMap = new ArrayMap<>();

    RankingPagerAdapter(FragmentManager fm, List<Rankings> data) {
        super(fm);
        this.data = data;
    }

    /**
     * Returns false when no live fragment is at that page, so the caller can fall back to its own
     * loader.
     */
    boolean showLoading(int page) {
        RankingFragment f = getItemNoCreate(page);
        if(f != null) {
            f.showLoading();
        }
        return f != null;
    }

    void setDataAndUpdateFragmentIndex(List<Rankings> data, int position) {
        // The new list is kept for pages created later; only the fragment at the given position is
        // updated now.
        this.data = data;
        WeakReference<RankingFragment> fragment = fragmentMap.get(position);
        if (fragment != null && fragment.get() != null) {
            fragment.get().updateData(data.get(position));
        }
    }

    @Override
    public RankingFragment getItem(int position) {
        RankingFragment fragment = new RankingFragment();
        Bundle args = new Bundle();
        args.putInt("extra_ranking_title", position);
        args.putSerializable("extra_ranking_data", data.get(position));
        fragment.setArguments(args);
        fragmentMap.put(position,new WeakReference<RankingFragment>(fragment));
        return fragment;
    }

    RankingFragment getItemNoCreate(int position) {
        WeakReference<RankingFragment> rf = fragmentMap.get(position);
        return (rf != null) ? rf.get() : null;
    }

    @Override
    public int getCount() {
        return data == null ?0 : data.size();
    }
}
