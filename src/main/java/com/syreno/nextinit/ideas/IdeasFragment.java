/*
 * Shows ideas in a grid whose header is a challenge banner holding the search box and the
 * organizations filter button. IdeasController fetches ideas and reports back through this class's
 * UI methods (loading, downloadIdeasComplete, downloadIdeasError), while ChallengesController
 * fills the banner through the listener from getChallengesUIListener. onResume reads the fragment
 * arguments to pick the group (all ideas or the user's own) and a status filter, then either
 * starts a fresh download or refreshes. Typing in the search box, changing the selected
 * organizations, pulling to refresh and scrolling to the end each trigger another download, and
 * intentDetail blocks a second detail launch until the next onResume.
 */
package com.syreno.nextinit.ideas;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrodex.bitmap.util.Utils;
import com.framework.library.util.Functions;
import com.framework.library.view.ButtonStates;
import com.framework.library.view.NXTGridView;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;
import com.syreno.nextinit.NXTPullToRefreshFragment;
import com.syreno.nextinit.R;
import com.syreno.nextinit.challenges.ChallengesController;
import com.syreno.nextinit.challenges.banner.NXTChallengeBannerContainer;
import com.syreno.nextinit.events.NXTLocaleChangedEvent;
import com.syreno.nextinit.helpers.AlertHelper;
import com.syreno.nextinit.helpers.IntentHelper;
import com.syreno.nextinit.helpers.NXTTransitionHelper;
import com.syreno.nextinit.helpers.SharedPreferencesManager;
import com.syreno.nextinit.ideas.detail.IdeaDetailActivity;
import com.syreno.nextinit.managers.TrackingManager;
import com.syreno.nextinit.model.ApiObjectModel;
import com.syreno.nextinit.model.ChallengeDetail;
import com.syreno.nextinit.model.Idea;
import com.syreno.nextinit.model.Ideas;
import com.syreno.nextinit.organizations.model.Organization;
import com.syreno.nextinit.organizations.view.OrganizationsDialog;
import com.syreno.nextinit.util.NXTEndlessScrollListener;
import com.syreno.nextinit.util.footer.CreateIdeaListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IdeasFragment extends NXTPullToRefreshFragment implements IdeasController.UI {

    private static final int IDEA_DETAIL_ACTIVITY_REQUESTCODE = 20;
    /**
     * Searches of one or two characters trigger no download; an empty box does, so clearing the
     * search reloads the unfiltered list.
     */
    private static final int IDEA_SEARCH_MIN_CHARACTERS = 3;
    /**
     * Pixel height of one grid cell, read in onCreate; it is also used as the cell width when
     * columns are computed as grid width divided by this value.
     */
    private int mRowSize;

    /**
     * 0 means all ideas and 1 means the user's own ideas; for any other value onRefresh downloads
     * nothing and a tapped cell gets no idea array.
     */
    private int groupPosition;
    /**
     * GridView element.
     */
    private NXTGridView gridView;
    /**
     * Adapter to show the data in gridView.
     */
    private IdeasAdapter mAdapter;
    /**
     * Controller to manage data and all the operations in this screen
     **/
    private IdeasController controller;
    /**
     * Loads the active challenges shown in the banner header.
     */
    private ChallengesController chalController;
    /**
     * Box to filter ideas
     **/
    private EditText searchBox;
    /**
     * Button to filter ideas
     **/
    private LinearLayout organizationsButton;
    /**
     * Filter to retrieve ideas
     **/
    private String filter;

    /**
     * Its root view is added as the grid header and contains the search box and organizations
     * button, so it must be loaded before those views are looked up.
     */
    private NXTChallengeBannerContainer challengeContainer;


    /**
     * Intent for Idea detail.
     */
    private Intent intentDetail;

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i,
                                long l) {
            // A non-null intent means a detail launch is already under way; onResume sets it back
            // to null, so repeated taps before returning are ignored.
            if (!(intentDetail != null)) {
                Idea[] incoming = null;
                int offset = i;

                // The array passed to the detail screen must be the same one the grid shows, so it
                // is chosen by the current group.
                if (groupPosition == 0) {
                    //si esta en todas las ideas
                    incoming = controller.getIdeas();
                } else if (groupPosition == 1) {
                    //Ideas mias
                    incoming = controller.getMyIdeas().getMines();
                }

                // The header row occupies the first numColumns positions
                offset -= gridView.getNumColumns();

                intentDetail = new Intent(getActivity(), IdeaDetailActivity.class);

                // The whole list is sent along with the tapped index so the detail screen can page
                // through the other ideas.
                intentDetail.putExtra("extra_ideas", new Ideas(incoming));

                intentDetail.putExtra("extra_item_position", offset);
                intentDetail.putExtra("extra_show_detail", true);

                View imageView = view.findViewById(R.id.idea_image);
                View avatarView = view.findViewById(R.id.idea_owner_icon);

                View[] views = new View[]{imageView, avatarView};

                // The image and avatar views are paired with transition names built from the
                // index, giving a shared-element animation into the detail screen.
                Pair<View, String>[] pairs = NXTTransitionHelper.getViewsTransitionName(getActivity(), NXTTransitionHelper.NXTTransition.IDEA_LIST_TO_DETAIL_IMAGE, offset, views, null);

                IntentHelper.launchActivityFromViewWithTransition(getActivity(), pairs, intentDetail);
            }
        }
    };

    private NXTEndlessScrollListener scrollListener = new NXTEndlessScrollListener(
            0) {

        @Override
        public void onScrollNotif(AbsListView view, int firstVisibleItem,
                                  int visibleItemCount, int totalItemCount) {

        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Any scroll movement hides the soft keyboard opened by the search box.
            if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                Functions.hideKeyboard(view.getContext(), view);
            }
            // The adapter is told whether the grid is moving, and told again with false once it
            // settles.
            if (mAdapter != null)
                mAdapter.setScrolling(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        }

        @Override
        public void onLoadMore(int page, int totalItemsCount) {
            // Triggered only when new data needs to be appended to the list
            if (controller != null) {
                // Unlike the text watcher and onRefresh, this does not call resetOffset first, so
                // the controller carries on from its current offset with the same search text and
                // stored organizations.
                controller.downloadIdeas(searchBox.getText().toString(), SharedPreferencesManager.getString("nxt_user_organizations"));
            }
        }
    };

    public class OnSearchFilterListener implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String sequence = s.toString();

            boolean empty = sequence.isEmpty();

            // Example: "ab" does nothing, "abc" and "" both start a download; the single |
            // evaluates both sides, which gives the same result as || here.
            if (sequence.length() >= IDEA_SEARCH_MIN_CHARACTERS | empty) {

                // Keeps the keyboard open while the user is still typing; downloadIdeasComplete
                // turns this back to true.
                setHideKeyboardOnEndLoading(false);
                // A new query must start from the first page rather than continue the previous
                // result's offset.
                controller.resetOffset();
                controller.downloadIdeas(s.toString(), SharedPreferencesManager.getString("nxt_user_organizations"));
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read once here, before any layout, so the global layout listener can compute the column
        // count.
        this.mRowSize = getResources().getDimensionPixelSize(
                R.dimen.ideas_gridview_row_height);

        String domain = SharedPreferencesManager.getDomainDetailsNS();

        // Tracking is only set up when a domain has been stored.
        if (!TextUtils.isEmpty(domain)) {
            TrackingManager.setInstanceName(domain);
            TrackingManager.trackView("Home", getActivity().getApplicationContext());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_ideas, container, false);

        // These base-class loaders bind the error, loading and pull-to-refresh views from this
        // layout and must run before any show or hide calls on them.
        loadErrorView(view);
        loadLoader(view);
        loadPullToRefreshLayoutFromRootView(view);

        challengeContainer = new NXTChallengeBannerContainer(getChildFragmentManager());
        challengeContainer.loadFromId(context, R.layout.layout_challenge_banner);

        gridView = (NXTGridView) view.findViewById(R.id.listview);
        // Adding the banner as a header is what shifts item positions by one row, which the click
        // listener corrects for.
        gridView.addHeaderView(challengeContainer.getRootView());

        // Found inside the header, not the fragment layout.
        searchBox = (EditText) challengeContainer.getRootView().findViewById(R.id.search_box);

        organizationsButton = (LinearLayout) challengeContainer.getRootView().findViewById(R.id.organizations_layout);
        // Parses the stored JSON array of organizations into Organization objects with Gson and
        // shows them in a dialog; a change of selection re-downloads with the current search text
        // and the updated stored organizations.
        organizationsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    List<Organization> organizationsInSelectedNextInit = new ArrayList<>();

                    JSONArray organizationsActives = new JSONArray(SharedPreferencesManager.getString("nxt_organizations"));

                    for (int i = 0; i < organizationsActives.length(); i++) {

                        JSONObject organizationJson = organizationsActives.getJSONObject(i);
                        Organization org = new Gson().fromJson(organizationJson.toString(), Organization.class);
                        organizationsInSelectedNextInit.add(org);

                    }

                    OrganizationsDialog dialog = new OrganizationsDialog(getContext(), organizationsInSelectedNextInit, new OrganizationsDialog.OrganizationsFilterListener() {
                        @Override
                        public void onSelectedOrganizationsChanged() {

                            controller.downloadIdeas(searchBox.getText().toString(), SharedPreferencesManager.getString("nxt_user_organizations"), true);

                        }

                    });

                    dialog.show();
                } catch (Exception organizationsException) {
                    // Any failure, such as a missing or malformed stored array, is logged and the
                    // button hidden; onResume may show it again if the stored flag is still true.
                    Log.e("ORGANIZATIONS", String.valueOf(organizationsException));
                    organizationsButton.setVisibility(View.GONE);
                }
            }
        });

        // Moves the pull-to-refresh indicator by a dimension resource.
        setRefreshViewOffset(inflater.getContext().getResources().getDimensionPixelSize(R.dimen.pull_to_refresh_separation_start_end));

        searchBox.addTextChangedListener(new OnSearchFilterListener());


        // The controllers are created here, so onResume, which uses them, depends on onCreateView
        // having run first.
        controller = new IdeasController(this);

        chalController = new ChallengesController(this, getChallengesUIListener());

        ButtonStates newIDea = (ButtonStates) view.findViewById(R.id.footer_button);
        newIDea.setOnClickListener(new CreateIdeaListener());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        Bundle bundle = this.getArguments();

        // The button's visibility follows a stored flag; its title is the stored organization
        // name, or the default string when that name is empty.
        if (SharedPreferencesManager.getBoolean("nxt_domain_user_organizations_actives")) {

            organizationsButton.setVisibility(View.VISIBLE);

            String organizationName = SharedPreferencesManager.getString("nxt_domain_user_organizations_name").isEmpty() ? getResources().getString(R.string.organizations) : SharedPreferencesManager.getString("nxt_domain_user_organizations_name");

            TextView organizationButtonTitle = (TextView) organizationsButton.findViewById(R.id.organizationsButtonTitle);
            organizationButtonTitle.setText(organizationName);

        } else {
            organizationsButton.setVisibility(View.GONE);
        }

        loadTexts();

        // Taken before setFilter so a change of status filter can be detected below.
        String lastFilter = controller.getFilter();

        Bundle b = getArguments();

        if (b != null) {
            // bundle and b both come from getArguments, so the null check on b also covers bundle.
            groupPosition = bundle.getInt("extra_group_position");
        }

        filter = "";

        // Maps the child position from the arguments to a status filter; 0, missing arguments or
        // any unknown position leave the filter empty, meaning no status filter.
        switch (b != null ? bundle.getInt("extra_child_position") : 0) {
            case 0:
                filter = "";
                break;
            case 1:
                filter = "PENDING_SUPPORT";
                break;
            case 2:
                filter = "SUPPORTED";
                break;
            case 3:
                filter = "ROUND_CLOSED";
                break;
            case 4:
                filter = "APPROVED_BY_IT";
                break;
            case 5:
                filter = "PILOT_ACTIVE";
                break;
            case 6:
                filter = "IMPLEMENTED";
                break;
            case 7:
                filter = "DISCARDED";
                break;
            default:
                break;
        }

        controller.setFilter(filter);

        // A full reload, scrolled to the top with the scroll listener reset, happens when nothing
        // is loaded and no request is running, or when the filter changed; otherwise the current
        // list is refreshed.
        if ((!controller.hasIdeas() && !controller.isPerformingIdeasRequest()) || !lastFilter.equals(controller.getFilter())) {
            gridView.setSelection(0);
            scrollListener.reset(0, 0);
            boolean loading = controller.downloadIdeas(searchBox.getText().toString(), SharedPreferencesManager.getString("nxt_user_organizations"));

            // The loading view is shown only when the controller reports that it actually started
            // a request.
            if (loading) {
                super.showLoading();
            }
        } else {
            onRefresh();
        }

        // Challenges are requested only for the unfiltered list with no real search and an empty
        // banner, matching the rule in showOrHideChallengeBanner.
        if (controller.getFilter().equals("") && challengeContainer.hasItems() == false) {
            String query = searchBox.getText().toString();

            if (TextUtils.isEmpty(query) || query.length() < IDEA_SEARCH_MIN_CHARACTERS) {
                chalController.getChallengesWithStatus(ChallengeDetail.Status.ACTIVE);
            }
        }

        // Re-enables item clicks after returning from the detail screen.
        intentDetail = null;
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The banner container is released before the fragment goes away.
        if (this.challengeContainer != null)
            this.challengeContainer.deinitiliaze();

        super.onDestroy();
    }

    @Override
    public void onRefresh() {

        if (groupPosition == 0) {
            // Clearing the adapter makes downloadIdeasComplete build a new one instead of
            // appending the fresh first page to the old items.
            mAdapter = null;

            controller.resetOffset();

            String query = searchBox.getText().toString();
            controller.downloadIdeas(query, SharedPreferencesManager.getString("nxt_user_organizations"));

            if (controller.getFilter().equals("")) {
                if (TextUtils.isEmpty(query) || query.length() < IDEA_SEARCH_MIN_CHARACTERS) {
                    chalController.getChallengesWithStatus(ChallengeDetail.Status.ACTIVE);
                }
            }

        } else if (groupPosition == 1) {
            // Own ideas are downloaded as a whole, without the offset or search text.
            controller.downloadMyIdeas();
        }

        // Resets the endless-scroll counters so load-more starts over after the refresh.
        scrollListener.reset(0, 0);

        super.onRefresh();
    }

    @Override
    public void loading() {
        hideErrorView();
    }

    @Override
    public void downloadIdeasComplete() {

        // The banner is updated first, so it follows the current filter and query even when no
        // ideas came back.
        showOrHideChallengeBanner();

        hideLoading();
        // Restores keyboard hiding that the search watcher turned off while typing.
        setHideKeyboardOnEndLoading(true);
        hideErrorView();
        setHidesDefaultLoading(true);

        Idea[] incoming = null;

        ApiObjectModel<Idea> incomingPaginated = controller.getPaginatedObject();


        // For all ideas the incoming array stays null and the paginated model feeds the adapter;
        // for own ideas the plain array is used.
        if (groupPosition == 0) {
            //si esta en todas las ideas

        } else if (groupPosition == 1) {
            //Ideas mias
            incoming = controller.getMyIdeas().getMines();
        }


        // Empty means an own-ideas array of length 0, or a paginated model whose item list is null
        // or empty; the user is alerted and an adapter is still set so the grid reflects the empty
        // result, but click, scroll and column listeners are not attached in this branch.
        if (getActivity() != null && (incoming != null && incoming.length == 0 || (incomingPaginated != null && (incomingPaginated.getItems() == null || incomingPaginated.getItems().size() == 0)))) {
            AlertHelper.showAlert(getActivity(), getResources().getString(R.string._no_ideas));

            mAdapter = new IdeasAdapter(getActivity().getLayoutInflater(),
                    incoming, searchBox, getActivity());

            if (incomingPaginated != null)
                mAdapter.setModel(incomingPaginated);

            gridView.setAdapter(mAdapter);
            gridView.setSwipeRefreshLayout(getSwipeRefreshLayout());

            challengeContainer.setGridView(gridView);

        } else if (getActivity() != null) {


            // A new adapter is built for own ideas, after a refresh or first load cleared
            // mAdapter, or when no paginated model exists; otherwise the existing adapter receives
            // the model so a load-more page is added without resetting the grid.
            if ((groupPosition != 0) || (groupPosition == 0 && mAdapter == null) || incomingPaginated == null) {

                mAdapter = new IdeasAdapter(getActivity().getLayoutInflater(),
                        incoming, searchBox, getActivity());

                if (incomingPaginated != null)
                    mAdapter.setModel(incomingPaginated);

                gridView.setAdapter(mAdapter);
                gridView.setSwipeRefreshLayout(getSwipeRefreshLayout());

                challengeContainer.setGridView(gridView);

            } else {
                mAdapter.setModel(incomingPaginated);
            }


            // Columns can only be computed once the grid has a width. Example: width 1080 and row
            // size 350 give 1080 / 350 = 3 with integer division before floor; the listener
            // removes itself only after a count above 0 is set, so it keeps waiting while the
            // width is still 0.
            gridView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (mAdapter != null && mAdapter.getNumColumns() == 0) {
                                int numColumns = (int) Math.floor(gridView.getWidth()
                                        / mRowSize);
                                if (numColumns > 0) {
                                    mAdapter.setNumColumns(numColumns);
                                    mAdapter.setItemHeight(mRowSize);
                                    // The removal method was renamed in Jelly Bean, so the older
                                    // name is used on earlier versions.
                                    if (Utils.hasJellyBean()) {
                                        gridView.getViewTreeObserver()
                                                .removeOnGlobalLayoutListener(this);
                                    } else {
                                        gridView.getViewTreeObserver()
                                                .removeGlobalOnLayoutListener(this);
                                    }
                                }
                            }
                        }
                    });

            // Attached on every successful load, replacing any previous listeners.
            gridView.setOnItemClickListener(itemClickListener);
            gridView.setOnScrollListener(scrollListener);

        }
    }

    @Override
    public void downloadIdeasError(String pErrorCode) {
        // Skipped when the fragment is detached, since the views and resources need an activity.
        if (getActivity() != null) {
            showOrHideChallengeBanner();
            hideLoading();

            showErrorView(pErrorCode);
        }
    }


    public void showOrHideChallengeBanner() {
        String query = searchBox.getText().toString();
        boolean showChallenge = false;

        // The banner shows only for the unfiltered list when the query is empty or shorter than
        // the search minimum; otherwise it is cleared with null.
        if (controller.getFilter().equals("") && (TextUtils.isEmpty(query) || query.length() < IDEA_SEARCH_MIN_CHARACTERS)) {
            showChallenge = true;
        }

        if (showChallenge) {
            challengeContainer.setItems(chalController.getChallenges());
        } else {
            challengeContainer.setItems(null);
        }
    }

    /**
     * Called through the Otto event bus when the app locale changes, so the visible texts are
     * reloaded.
     */
    @Subscribe
    public void onLocaleChanged(NXTLocaleChangedEvent event) {
        loadTexts();
    }

    //region TEXTS

    private void loadTexts() {
        loadCreateButtonText();
        loadSearchBoxHint();
    }

    private void loadSearchBoxHint() {
        if (challengeContainer != null && challengeContainer.getRootView() != null) {
            // Looked up again from the header rather than using the field, so it also works before
            // onCreateView set the field.
            EditText searchBox = (EditText) challengeContainer.getRootView().findViewById(R.id.search_box);

            if (searchBox != null)
                searchBox.setHint(R.string.search_box_hint);
        }
    }

    private void loadCreateButtonText() {

        // getView is null before onCreateView and after the view is destroyed, so the button is
        // only updated while the view exists.
        if (this.getView() != null) {
            ButtonStates newIdeaButton = (ButtonStates) this.getView().findViewById(R.id.footer_button);

            if (newIdeaButton != null) {
                newIdeaButton.setText(R.string.button_start);
            }
        }
    }

    //endregion

    //region Challenges Controller

    private ChallengesController.UI getChallengesUIListener() {
        return new ChallengesController.UI() {
            @Override
            public void loading() {
                IdeasFragment.this.hideErrorView();
            }

            @Override
            public void downloadChallengesComplete() {
                // invalidateViews redraws the grid so the header shows the new challenges.
                IdeasFragment.this.challengeContainer.setItems(IdeasFragment.this.chalController.getChallenges());
                if (IdeasFragment.this.gridView != null)
                    IdeasFragment.this.gridView.invalidateViews();
            }

            @Override
            public void downloadChallengesError(String error) {
                // On failure the banner is emptied rather than left with stale challenges.
                IdeasFragment.this.challengeContainer.setItems(null);
                if (IdeasFragment.this.gridView != null)
                    IdeasFragment.this.gridView.invalidateViews();
            }
        };
    }

    //endregion
}
