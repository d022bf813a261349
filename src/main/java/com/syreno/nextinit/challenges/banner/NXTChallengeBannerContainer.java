/*
 * Drives a horizontal banner that pages through challenges, one NXTPagerChallengeBannerFragment
 * per challenge, with a circle page indicator. The views are loaded either by inflating a layout
 * (loadFromId) or from an existing parent (fromViews); both paths end in loadViewsFromRoot, and
 * one of them must run before setItems or setBannerVisibility. setItems creates the pager adapter
 * on the first call and reuses it after that. A single tap opens the detail for the current page,
 * and while the pager is dragged the optional grid routes its touches to the pager. A handler and
 * a runnable that advance to the next page with wrap-around are held here and torn down by
 * deinitiliaze.
 */
package com.syreno.nextinit.challenges.banner;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.framework.library.view.NXTGridView;
import com.framework.library.view.NXTViewPager;
import com.syreno.nextinit.R;
import com.syreno.nextinit.adapter.NXTPageAdapter;
import com.syreno.nextinit.helpers.IntentHelper;
import com.syreno.nextinit.model.ChallengeDetail;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;

public class NXTChallengeBannerContainer {



    public View getRootView() {
        return rootView;
    }

    private View rootView;
    private NXTViewPager pager;
    private NXTGridView gridView;
    public void setBannerVisibility(int visibility) {
        bannerRoot.setVisibility(visibility);
    }

    public void setGridView(NXTGridView gridView) {
        this.gridView = gridView;
    }


    public void loadFromId(Context context, int resourceId) {
        // Inflated without a parent, so the caller must add getRootView() to its own hierarchy.
        rootView = LayoutInflater.from(context).inflate(resourceId,null);
        bannerRoot = rootView.findViewById(R.id.banner_root);
        loadViewsFromRoot();
    }
    private void loadViews(View parentView) {
        rootView = parentView.findViewById(R.id.challengebannercontainer);
        bannerRoot = rootView.findViewById(R.id.banner_root);
        loadViewsFromRoot();

    }

    private void loadViewsFromRoot() {
        pager = (NXTViewPager) bannerRoot.findViewById(R.id.viewpager);
        pager.setOffscreenPageLimit(0);
        CirclePageIndicator circleIndicator = (CirclePageIndicator) bannerRoot.findViewById(R.id.circlepageindicator);
        pager.setCircleIndicator(circleIndicator);

        // The tap detector only watches the events; the listener returns false so the pager still
        // gets them and swiping keeps working.
        tapGestureDetector =  new GestureDetector(bannerRoot.getContext(),new TapGestureListener());
        pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                tapGestureDetector.onTouchEvent(event);
                return false;
            }
        });
    }

    private FragmentManager fragmentManager;

    private List<ChallengeDetail> challenges;
    private View bannerRoot;

    public NXTChallengeBannerContainer(FragmentManager fragMan) {
        fragmentManager = fragMan;
    }

    public static NXTChallengeBannerContainer fromViews(FragmentManager fragmentManager, View parentView) {
        NXTChallengeBannerContainer instance = new NXTChallengeBannerContainer(fragmentManager);
        instance.loadViews(parentView);
        return instance;
    }



    public boolean hasItems(){
        return challenges!=null  && challenges.size()!=0;
    }

    /**
     * A null list leaves challenges and the adapter as they were, and only hides the banner.
     */
    public void setItems(List<ChallengeDetail> elemList) {
        if (elemList != null) {
            if (pager.getAdapter() == null) {
                //initialize
                this.challenges = elemList;
                NXTPageAdapter<ChallengeDetail, NXTPagerChallengeBannerFragment> adapterIn = new NXTPageAdapter<ChallengeDetail, NXTPagerChallengeBannerFragment>(fragmentManager, elemList, NXTPagerChallengeBannerFragment.class, new NXTPageAdapter.NXTPageFragmentConfigurator<ChallengeDetail>() {
                    @Override
                    public void addConfigurationToItem(ChallengeDetail item, Bundle arguments) {
                        // Each page fragment reads its challenge back from this same
                        // "extra_challenge" argument in its onCreate.
                        arguments.putSerializable("extra_challenge", item);
                    }
                });
                pager.storeAdapter(adapterIn);
                // Saving is turned off, so the pager does not restore a stale page state over the
                // fresh list.
                pager.setSaveEnabled(false);

                // The page-change listener goes on the circle indicator, which sits in front of
                // the pager and forwards page events to it.
                pager.getCircleIndicator().setOnPageChangeListener(onPageChangeListener);
            } else {
                this.challenges = elemList;
                NXTPageAdapter<ChallengeDetail, NXTPagerChallengeBannerFragment> adapterIn = (NXTPageAdapter<ChallengeDetail, NXTPagerChallengeBannerFragment>) pager.getAdapter();
                adapterIn.setItems(challenges);
            }

            if (elemList.size() > 1) {
                if(pager!=null) {
                    clearGoToNextChallenge(true);
                }
            }
        }
        // The banner shows only when there is at least one challenge; a null or empty list hides
        // it with GONE.
        bannerRoot.setVisibility(elemList == null || elemList.size() == 0 ?View.GONE :View.VISIBLE);
    }


    private void clearGoToNextChallenge(boolean addAlso) {

        // Removes every pending callback and message on the handler. Once deinitiliaze has set the
        // handler to null, this does nothing.
        if (goToNextChallengeHandler!=null) {
            goToNextChallengeHandler.removeCallbacksAndMessages(null);

        }

    }

    Handler goToNextChallengeHandler = new Handler();
    Runnable goToNextChallengeRunnable = new Runnable() {
        @Override
        public void run() {
            // Advances only while the pager is attached to a window and the list is non-empty; the
            // size check also keeps the modulo below from dividing by zero.
            if (pager != null && challenges!=null &&   challenges.size() > 0 && goToNextChallengeHandler!=null && pager.isAttachedToWindow() ) {
                int curIndex = pager.getCurrentItem();
                curIndex++;
                // Wraps around: with 3 challenges on index 2, 2 + 1 = 3 and 3 % 3 = 0 goes back to
                // the first page.
                curIndex %= challenges.size();

                pager.setCurrentItem(curIndex, true);
                clearGoToNextChallenge(true);
            }
        }
    };

    class TapGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            int index = pager.getCurrentItem();
            // The bounds check covers a list that was replaced with a shorter one while the pager
            // still points at a later page.
            if(index<challenges.size()) {
                Context context = getRootView().getContext();
                if (context != null) {
                    IntentHelper.launchChallengeDetailWithChallengeId(challenges.get(index).getIdent(), context);
                }
            }
            return false;
        }
    }
    GestureDetector tapGestureDetector;
    View mTouchTarget;
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {
            // The grid's touches are handed to the pager only when a drag starts from rest, so the
            // grid cannot take over a horizontal swipe halfway through.
            if (mPreviousState == ViewPager.SCROLL_STATE_IDLE && state == ViewPager.SCROLL_STATE_DRAGGING) {
                if(gridView!=null){
                    gridView.setTouchTarget(pager);
                }
                clearGoToNextChallenge(false);
            }

            mPreviousState = state;

            // When the pager settles, the grid takes its own touches back and pending callbacks
            // are cleared again.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                if(gridView!=null){
                    gridView.setTouchTarget(null);
                }
                clearGoToNextChallenge(true);
            }
        }

        @Override
        public void onPageSelected(int position) {
            NXTPageAdapter<ChallengeDetail,NXTPagerChallengeBannerFragment> adapter = (NXTPageAdapter<ChallengeDetail,NXTPagerChallengeBannerFragment>) pager.getAdapter();
            if(adapter!=null){
                // Replays the time-left ring animation for the page that has just become current.
                NXTPagerChallengeBannerFragment frag = (NXTPagerChallengeBannerFragment) adapter.getItem(position);
                if(frag!=null && frag instanceof NXTPagerChallengeBannerFragment){
                    frag.animate();
                }
            }

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        private int mPreviousState = ViewPager.SCROLL_STATE_IDLE;
    };




    /**
     * Synchronized and final: once the handler and runnable are nulled, the runnable's guard fails
     * and clearing does nothing, so the container cannot move the pager anymore.
     */
    public synchronized void deinitiliaze() {
        clearGoToNextChallenge(false);
        goToNextChallengeHandler = null;
        goToNextChallengeRunnable = null;

    }
}
