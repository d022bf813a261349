/*
 * Hosts the ranking tabs: a TabLayout linked to a ViewPager whose pages are RankingFragments, with
 * a loader overlay and a footer button for creating an idea. The controller does the downloads and
 * calls back through the UI listener. The first successful download creates the pager adapter, and
 * later ones push the updated list into the page that is showing. childPosition, mirrored in the
 * arguments bundle, tracks the shown page across page changes and resumes. Each resume registers
 * on the bus and reloads that page from the start, and load-more events from the page lists arrive
 * through the bus while the fragment is resumed.
 */
package com.syreno.nextinit.rankings;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.framework.library.view.ButtonStates;
import com.squareup.otto.Subscribe;
import com.syreno.nextinit.NextinitBaseFragment;
import com.syreno.nextinit.R;
import com.syreno.nextinit.managers.NXTBusManager;
import com.syreno.nextinit.managers.TrackingManager;
import com.syreno.nextinit.model.Rankings;
import com.syreno.nextinit.util.footer.CreateIdeaListener;
import com.syreno.nextinit.util.layout.ColorManager;

import java.util.ArrayList;
import java.util.List;

public class RankingPagerFragment extends NextinitBaseFragment {

    private ViewPager mViewPager;
    private RankingPagerController controller;
    private RankingPagerAdapter mRankingAdapter = null;
    private View loader;
    private TabLayout tabLayout;
    /**
     * The page whose data is loaded and shown; written on each page change and read again from the
     * arguments on each resume.
     */
    private int childPosition = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The UI listener is made here, before any request is sent.
        controller = new RankingPagerController(this, getRankingPagerControllerListener());
        TrackingManager.trackView("Ranking", getActivity().getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ranking_pager, null);
        mViewPager = (ViewPager) rootView.findViewById(R.id.pager);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
        // Tabs are set up before the pager has an adapter; the adapter is set only after the first
        // download finishes.
        configureTabLayout();
        loader = rootView.findViewById(R.id.container_loader);

        ButtonStates newIDea= (ButtonStates) rootView.findViewById(R.id.footer_button);
        newIDea.setOnClickListener(new CreateIdeaListener());
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause limits load-more events to the time the
        // fragment is resumed.
        NXTBusManager.register(this);
        // The tab to show: the row MainActivity put into the arguments, or the page the user
        // changed to.
        childPosition = getArguments().getInt("extra_child_position");
        // Each resume reloads the current tab from its first page.
        onRefresh();
    }

    @Override
    public void onPause() {
        NXTBusManager.unregister(this);
        super.onPause();
    }

    @Subscribe
    public void onWantsRankingEvent(NXTWantsRankingUpdateEvent event) {
        // The shown page maps to a ranking type by index, and more is requested only while that
        // ranking says it can query more.
        Rankings.type rankingType = Rankings.TypeForIndex(mViewPager.getCurrentItem());
        if(controller.getRankings(rankingType).canQueryMore())
            controller.downloadRankings(rankingType);
    }

    public void onRefresh() {
        // A forced reload throws away the stored items of that page before downloading.
        selectPage(childPosition, true);
    }

    private void selectPage(int page, boolean forceReload) {
        controller.onRankingTypeShown(Rankings.TypeForIndex(page), forceReload);
    }

    private void configureTabLayout() {
        int textColor = ContextCompat.getColor(getActivity(), R.color.text_gray);
        int corporateColor = ColorManager.getHeaderBGColor(getActivity());
        tabLayout.setSelectedTabIndicatorColor(corporateColor);
        tabLayout.setTabTextColors(textColor, corporateColor);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // This links tab to pager, and the page change listener added below links pager to
                // tab, so either control moves the other.
                mViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        List<Integer> titles = controller.getRankingListTitle();
        // Tabs are added in the controller's title order, which matches the page order.
        for (Integer resId : titles) {
            tabLayout.addTab(tabLayout.newTab().setText(resId));
        }
    }

    private RankingPagerController.UI getRankingPagerControllerListener() {
        return new RankingPagerController.UI() {
            @Override
            public void loading() {
                // A live page fragment shows its own loading state; the full loader appears only
                // when there is no pager, no adapter or no live fragment at the current page.
                if(mViewPager == null || mRankingAdapter == null || !mRankingAdapter.showLoading(mViewPager.getCurrentItem())) {
                    RankingPagerFragment.this.loader.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void downloadRankingComplete() {
                // The download can finish after the fragment is detached, and then nothing is
                // touched.
                if(getActivity() != null){
                    // Copy of the controller's values in index order, so position i holds the
                    // ranking for TypeForIndex(i).
                    List<Rankings> list = new ArrayList<>(controller.getRankingsAsList());
                    if(mRankingAdapter == null) {
                        // Added together with the adapter, so page changes get this one listener.
                        RankingPagerFragment.this.mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int i, float v, int i1) { }

                            @Override
                            public void onPageSelected(int position) {
                                childPosition = position;
                                // Stored in the arguments so that onResume returns to this page.
                                getArguments().putInt("extra_child_position", position);
                                // Not forced: a page that is already loaded is kept, and one never
                                // loaded is downloaded.
                                selectPage(position, false);
                            }

                            @Override
                            public void onPageScrollStateChanged(int i) { }
                        });
                        mRankingAdapter = new RankingPagerAdapter(getChildFragmentManager(), list);
                        RankingPagerFragment.this.mViewPager.setAdapter(mRankingAdapter);
                    }
                    else {
                        // Later downloads push the new list into the page at childPosition only.
                        mRankingAdapter.setDataAndUpdateFragmentIndex(list, childPosition);
                    }

                    // Keeps the pager on the requested page, including right after the adapter is
                    // first set.
                    RankingPagerFragment.this.mViewPager.setCurrentItem(childPosition);
                    RankingPagerFragment.this.loader.setVisibility(View.GONE);
                }
            }

            @Override
            public void downloadRankingError(String error) {
                if(getActivity() != null) {
                    RankingPagerFragment.this.loader.setVisibility(View.GONE);
                    // Without a live fragment for the current page the error is shown as a toast;
                    // otherwise the page shows it in its own error view.
                    if(mRankingAdapter == null || mRankingAdapter.getItemNoCreate(childPosition) == null)
                        Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                    else {
                        RankingFragment rf = mRankingAdapter.getItemNoCreate(childPosition);
                        rf.showErrorView(error);
                    }

                }
            }
        };
    }
}
