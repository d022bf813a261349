/*
 * Shows the list of challenges for one status in a pull-to-refresh grid, with a random quote shown
 * when the list is empty. ChallengesController fetches the challenges and reports back through the
 * UI callbacks built in getUIListener, which toggle the loader, the error view and the quote, then
 * push the results into the adapter. The first fetch happens in onActivityCreated; later fetches
 * come from pull-to-refresh or from loadChallengeStatus. Tapping a cell opens
 * ChallengeDetailActivity with the whole list and the tapped position, using a shared-element
 * transition.
 */
package com.syreno.nextinit.challenges;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.framework.library.view.ButtonStates;
import com.syreno.nextinit.NXTPullToRefreshFragment;
import com.syreno.nextinit.R;
import com.syreno.nextinit.challenges.detail.ChallengeDetailActivity;
import com.syreno.nextinit.helpers.IntentHelper;
import com.syreno.nextinit.helpers.NXTTransitionHelper;
import com.syreno.nextinit.helpers.SharedPreferencesManager;
import com.syreno.nextinit.managers.NXTQuoteManager;
import com.syreno.nextinit.managers.TrackingManager;
import com.syreno.nextinit.model.ApiObjectModel;
import com.syreno.nextinit.model.ChallengeDetail;
import com.syreno.nextinit.model.NXTQuote;

public class ChallengesFragment extends NXTPullToRefreshFragment implements SwipeRefreshLayout.OnRefreshListener {

	private GridView gridView;
	private View emptyView;

	private TextView quoteAuthor;
	private TextView quoteText;

	private NXTQuote getQuote() {
		// Returns a quote only when the adapter holds no items, so the quote fills the empty grid.
		// It reads adapter, so it must run after updateAdapter has created it.
		return adapter.getCount() == 0 ? NXTQuoteManager.getRandomQuote(getActivity(), SharedPreferencesManager.getDomainConfLang()) : null;
	}

	private void setQuote(NXTQuote quote) {
		// INVISIBLE rather than GONE keeps the quote's layout space, so the screen does not shift
		// when a quote appears or disappears.
		final int visibility = quote == null ? View.INVISIBLE : View.VISIBLE;
		quoteAuthor.setVisibility(visibility);
		quoteText.setVisibility(visibility);
		if (quote != null) {
			quoteAuthor.setText(quote.getAuthor());
			quoteText.setText(quote.getQuote());
		}
	}

	private ChallengesController controller;
	private ChallengesAdapter adapter;


	private AdapterView.OnItemClickListener adapterListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Does nothing until the controller has a non-empty list, so taps during a load are
			// ignored.
			if (controller != null && controller.getChallenges() != null && controller.getChallenges().size() != 0) {
				Intent intentDetail = new Intent(getActivity(), ChallengeDetailActivity.class);
				// The whole list is passed with the tapped position, not just the tapped item, so
				// the detail screen can page through every challenge in this list.
				ApiObjectModel<ChallengeDetail> challenges = new ApiObjectModel<>();
				challenges.setItems(controller.getChallenges());
				intentDetail.putExtra("extra_challenges", challenges);
				intentDetail.putExtra("extra_item_position", position);

				View imgView = view.findViewById(R.id.challenge_image);
				View sponsorView = view.findViewById(R.id.challenge_sponsor_image);
				// The challenge image and sponsor image become the shared elements of the
				// transition; their transition names are built from the position in getPair.
				View[] views = new View[] {imgView, sponsorView};
				Pair<View, String> [] pair = getPair(position, views);
				IntentHelper.launchActivityFromViewWithTransition(getActivity(), pair, intentDetail);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TrackingManager.trackView("TrackChallengeList", getActivity().getApplicationContext());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_challenges, container, false);

		loadErrorView(rootView);
		loadLoader(rootView);
		gridView = (GridView) rootView.findViewById(R.id.gridview);
		gridView.setOnItemClickListener(adapterListener);

		emptyView = rootView.findViewById(android.R.id.empty);
		// Hidden at first; it only becomes the grid's empty view in updateAdapter, so it cannot
		// flash on screen before the first result arrives.
		emptyView.setVisibility(View.GONE);

		loadPullToRefreshLayoutFromRootView(rootView);

		// The footer with the propose button shows only when the domain configuration enables
		// proposing challenges.
		final boolean footerVisible = SharedPreferencesManager.isDomainConfChallengeProposeEnabled();
		final View footerLayout = rootView.findViewById(R.id.footer_layout);
		footerLayout.setVisibility(footerVisible ? View.VISIBLE : View.GONE);

		quoteAuthor = (TextView) rootView.findViewById(R.id.quote_author);
		quoteText = (TextView) rootView.findViewById(R.id.quote_text);

		// Created after the quote views are bound because its UI callbacks call setQuote on them.
		// loadChallengeStatus and onRefresh rely on this field, so they must not run before
		// onCreateView.
		controller = new ChallengesController(this, getUIListener());


		ButtonStates proposeChallenge = (ButtonStates) rootView.findViewById(R.id.footer_button);
		proposeChallenge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentHelper.launchProposeChallengeActivity(getActivity());
			}
		});

		return rootView;
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		controller.getChallengesWithStatus(challengeStatus);
		TrackingManager.trackView("TrackChallengeList", getActivity());
	}

	@Override
	public void onRefresh() {
		controller.getChallengesWithStatus(challengeStatus);
	}

	/**
	 * Every fetch reads this status; it starts as ACTIVE and only loadChallengeStatus changes it,
	 * so a refresh reloads whichever status was chosen last.
	 */
	private ChallengeDetail.Status challengeStatus = ChallengeDetail.Status.ACTIVE;

	public void loadChallengeStatus(ChallengeDetail.Status newStatus) {
		challengeStatus = newStatus;
		controller.getChallengesWithStatus(challengeStatus);
		TrackingManager.trackView("TrackChallengeList", getActivity());
	}

	private Pair<View, String>[] getPair(int position, View[] views) {
		final Pair<View, String>[] pair = NXTTransitionHelper.getViewsTransitionName(getActivity(), NXTTransitionHelper.NXTTransition.IDEA_LIST_TO_DETAIL_IMAGE, position, views, null);
		return pair;
	}

	private ChallengesController.UI getUIListener() {
		return new ChallengesController.UI() {
			@Override
			public void loading() {
				setQuote(null);
				showLoading();
			}

			@Override
			public void downloadChallengesComplete() {
				// Results can arrive after the fragment has been detached; without this check, the
				// view updates would run with no activity.
				if (getActivity() != null) {
					hideLoading();
					hideErrorView();
					setHidesDefaultLoading(true);
					// Runs before setQuote(getQuote()), because getQuote reads the adapter's count
					// and would fail while adapter is still null.
					updateAdapter();
					setQuote(getQuote());
				}
			}

			@Override
			public void downloadChallengesError(String error) {
				if (getActivity() != null) {
					hideLoading();
					showErrorView(error);
				}
			}
		};
	}

	private void updateAdapter() {
		// The first result creates the adapter and wires the grid to it. Later results only
		// replace the items, so the scroll listener and empty view are set up once.
		if (adapter == null) {
			adapter = new ChallengesAdapter(controller.getChallenges());
			gridView.setAdapter(adapter);
			gridView.setOnScrollListener(adapter.getDefaultScrollListener());
			gridView.setEmptyView(emptyView);
			gridView.setOnItemClickListener(adapterListener);
		} else {
			adapter.setItems(controller.getChallenges());
		}

	}
}
