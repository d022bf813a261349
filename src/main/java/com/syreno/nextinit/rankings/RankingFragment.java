/*
 * Shows one ranking page as a list inside the pager fragment that hosts it. The page index and its
 * first Rankings arrive through the arguments bundle in onCreate. onCreateView builds the list
 * adapter from them, and later batches are pushed in through updateData. A pull-to-refresh is
 * handed up to the parent pager fragment, which reloads the current page. A row click opens either
 * the idea detail screen with the whole list or the user profile with a shared-element transition.
 */
package com.syreno.nextinit.rankings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.framework.library.view.ManagedImageView;
import com.syreno.nextinit.NXTPullToRefreshFragment;
import com.syreno.nextinit.R;
import com.syreno.nextinit.helpers.IntentHelper;
import com.syreno.nextinit.helpers.NXTTransitionHelper;
import com.syreno.nextinit.ideas.detail.IdeaDetailActivity;
import com.syreno.nextinit.model.Idea;
import com.syreno.nextinit.model.Ideas;
import com.syreno.nextinit.model.RankingData;
import com.syreno.nextinit.model.Rankings;
import com.syreno.nextinit.model.User.User;
import com.syreno.nextinit.util.Constants;

public class RankingFragment extends NXTPullToRefreshFragment {

    private ListView listView;
    private RankingFragmentAdapter mAdapter;
    /**
     * Page index set by the pager adapter; the list adapter uses it to pick which amount and
     * description each row shows.
     */
    private int title;
    /**
     * The click handler reads this list, so list positions index straight into its items.
     */
    private Rankings data;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHidesDefaultLoading(true);
        Bundle bundle = getArguments();
        // These keys must match the ones written by RankingPagerAdapter.getItem.
        title = bundle.getInt("extra_ranking_title");
        data = (Rankings) bundle.getSerializable("extra_ranking_data");
    }

    /**
     * Called by the pager adapter after onCreateView has made mAdapter; the new Rankings holds
     * every item loaded so far, not just the last batch.
     */
    public void updateData(Rankings newData) {
        hideErrorView();
        this.data = newData;
        // Pull-to-refresh stays on only when the item count is a whole number of batches. Were the
        // batch size 20, 40 items give 0 and enable it, while 37 give 17 and disable it; an empty
        // list also gives 0.
        togglePullToRefresh(this.data.getItems().size() % Constants.RANKING_BATCH_SIZE == 0);
        mAdapter.setRanking(this.data);
        onDataRefreshed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ranking, container, false);
        loadPullToRefreshLayoutFromRootView(rootView);
        listView = (ListView) rootView.findViewById(R.id.listview);
        mAdapter = new RankingFragmentAdapter(inflater, this.data, title, getActivity());

        // The adapter's scroll listener asks for the next batch when the end of the list nears.
        listView.setOnScrollListener(mAdapter.getScrollListener());
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(getItemClickListener());
        loadErrorView(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void showErrorView(String error) {
        super.showErrorView(error);
    }

    @Override
    public void onRefresh() {
        // The cast needs this fragment to be a child of RankingPagerFragment, which then forces a
        // reload of its current page.
        super.onRefresh();
        ((RankingPagerFragment) getParentFragment()).onRefresh();
    }

    private AdapterView.OnItemClickListener getItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int clickedPosition, long arg3) {
                // The clicked position indexes the data items directly; an item that is neither an
                // Idea nor a User does nothing.
                RankingData clickedRankingData = data.getItems().get(clickedPosition);

                if(clickedRankingData instanceof Idea)
                    navigateToIdea(clickedPosition);
                else if(clickedRankingData instanceof User) {
                    navigateToUser(view, (User) clickedRankingData, clickedPosition);
                }
            }
        };
    }

    private void navigateToUser(View view, User clickedRankingData, int clickedPosition) {
        // The adapter's render named these two views with indexes 0 and 1 for this position, and
        // the same order is kept in the array below.
        ManagedImageView icon = (ManagedImageView) view.findViewById(R.id.ranking_owner_icon);
        View tv = view.findViewById(R.id.ranking_name);

        View[] views = new View[]{icon, tv};
        Pair<View,String> pair[] = NXTTransitionHelper.getViewsTransitionName(getActivity(), NXTTransitionHelper.NXTTransition.RANKING_TO_USER_PROFILE,clickedPosition, views, null);
        // The icon's current URL goes with the intent so the profile screen can show the same
        // picture.
        IntentHelper.launchActivityFromViewWithTransition(getActivity(), pair, getIntentProfile(clickedRankingData, icon.getUrl(), clickedPosition));
    }

    private Intent getIntentProfile(User clickedRankingData, String url, int position) {
        return IntentHelper.getIntentForLaunchUserProfileActivity(getActivity(), clickedRankingData.getEmail(), url, clickedRankingData.getFullname(), position);
    }

    private void navigateToIdea(int position) {
        int dataSize = data.getItems().size();
        // Every item is cast to Idea, so the detail screen gets the full list and opens at the
        // clicked position.
        Idea[] modelArray = new Idea[dataSize];
        for(int i=0; i<dataSize; i++)
            modelArray[i] = (Idea)data.getItems().get(i);
        Intent intent = new Intent(getActivity(), IdeaDetailActivity.class);
        intent.putExtra("extra_ideas", new Ideas(modelArray));
        intent.putExtra("extra_item_position", position);
        intent.putExtra("extra_show_detail", false);
        startActivity(intent);
    }
}
