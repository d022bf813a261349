/*
 * Drives the challenge proposal wizard: a three-page pager (title and description, why it is
 * important, images and videos), action bar buttons for next, back and publish, and a loader
 * overlay. When the activity is created, a draft is requested through the controller unless a
 * restored handler already holds a challenge. Publishing first uploads the media elements through
 * the upload controller and then submits the text through the controller. Success swaps the form
 * for a confirmation view whose buttons finish the activity with a result code. The handler's
 * state decides whether publish is shown, and both the handler and the page index survive
 * recreation through the saved-instance bundle.
 */
package com.syreno.nextinit.challenges.propose;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.framework.library.util.Functions;
import com.syreno.nextinit.NextinitActivity;
import com.syreno.nextinit.NextinitBaseFragment;
import com.syreno.nextinit.R;
import com.syreno.nextinit.adapter.NXTPageFragmentAdapter;
import com.syreno.nextinit.challenges.propose.pages.ChallengeProposePageBaseFragment;
import com.syreno.nextinit.challenges.propose.pages.ImageVideoChallengeProposePageFragment;
import com.syreno.nextinit.challenges.propose.pages.TitleDescriptionChallengeProposePageFragment;
import com.syreno.nextinit.challenges.propose.pages.WhyIsImportantChallengeProposePageFragment;
import com.syreno.nextinit.helpers.AlertHelper;
import com.syreno.nextinit.helpers.EventTrackingHelper;
import com.syreno.nextinit.managers.TrackingManager;
import com.syreno.nextinit.util.layout.ColorManager;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * This fragment manage all the challenge propose process
 */
public class ChallengeProposeFragment extends NextinitBaseFragment implements  ChallengeProposeHandler.ChallengeProposeHandlerStateListener, EventTrackingHelper.NXTEventTrackerConfiguratorProtocol{
	/**
	 * Bundle key for the current pager index, read back in onActivityCreated.
	 */
	private static final String CHALL_PROPOSE_SAVE_PAGE_INDEX = "CHALL_PROPOSE_SAVE_PAGE_INDEX";

	/** The controoler that make communications with the API */
	private ChallengeProposeController controller;

	/**
	 * Once set, goBack finishes the activity instead of moving to the previous page.
	 */
	private boolean challengeWasProposed = false;

    /**
     * On each page change: hide the keyboard, show the page's own title and detail, refresh its
     * fields if it is on screen, and recompute the buttons. Next is hidden only on the last page,
     * and publish is shown only on the last page when the handler is READY.
     */
    private ViewPager.OnPageChangeListener viewPagerOnChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            Functions.hideKeyboard(getActivity(), viewPager);
            ChallengeProposePageBaseFragment f = (ChallengeProposePageBaseFragment) adapter.getItem(position);
            detail.setText(f.getPageDetail(context));
            title.setText(f.getPageTitle(context));
            if (f.isVisible() && f.isAdded()) {
                f.updateFields();
            }

            // With three pages, only index 2 counts as last.
            boolean isLastItem = viewPager.getCurrentItem() == adapter.getCount() - 1;
            nextButton.setVisibility(isLastItem ? View.GONE : View.VISIBLE);
            publishChallenge.setVisibility((isLastItem && challengeHandler.currentState() == ChallengeProposeHandler.State.READY) ? View.VISIBLE : View.GONE);
        }
    };

	/** The class that will send the data to the back end */
	private ChallengeProposeUploadElemsController uploadElemsController;

	/**
	 * The ChallengeHandler, hold the information about the challenge proposal
	 */
	private ChallengeProposeHandler challengeHandler;

	/** The pager view */
	private ViewPager viewPager;

	/** The pages adapter */
	private NXTPageFragmentAdapter<ChallengeProposePageBaseFragment> adapter;

	/** The user page indicator */
	private CirclePageIndicator pageIndicator;

	/** The text view that show the title of the page */
	private TextView title;

	/** The text view that show the detail of the page */
	private TextView detail;

	/** The view that show the loading */
	private View loader;

	/** The text view that show the informative of the loader */
	private TextView loaderInfo;

	/** The button that publish the challenge */
	private Button publishChallenge;

	/** Show the next page in the action bar */
	private Button nextButton;

	/** A view that show a message where the challenge was proposed */
	private View challengeProposedContainer;

	/** A view where show the challenge propose form */
	private View proposeContainer;


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without saved state the wizard opens on the first page.
		int pageIndex = 0;
		if (savedInstanceState != null) {
			pageIndex = savedInstanceState.getInt(CHALL_PROPOSE_SAVE_PAGE_INDEX);
			// This key must match the literal used in onSaveInstanceState, because the restored
			// handler carries the draft challenge.
			challengeHandler = savedInstanceState.getParcelable("CHALL_PROPOSE_CHALLENGE_HANDLER");
		} else {
			challengeHandler = new ChallengeProposeHandler();
		}

		// The controller and the fragment share one handler, so a draft stored by the controller
		// is what the pages edit and what publish uploads.
		controller = new ChallengeProposeController(this, getChallengeProposeUI());
		controller.setChallengeHandler(challengeHandler);

		// The list order fixes the page order, and goNext, goBack and the last-page checks all
		// depend on it.
		List<ChallengeProposePageBaseFragment> items = new ArrayList<ChallengeProposePageBaseFragment>();
		items.add(new TitleDescriptionChallengeProposePageFragment());
		items.add(new WhyIsImportantChallengeProposePageFragment());
		ImageVideoChallengeProposePageFragment imgVideoFragment = new ImageVideoChallengeProposePageFragment();
		// Only the image and video page gets the handler directly, so it can build its adapter
		// from the handler's elements.
		imgVideoFragment.setHandlerAndCreateAdapter(LayoutInflater.from(getActivity()), challengeHandler);
		items.add(imgVideoFragment);

		adapter = new NXTPageFragmentAdapter<ChallengeProposePageBaseFragment>(getFragmentManager(), items);
		// The listener is registered before any request starts, so state changes during the draft
		// request already update the publish button.
		challengeHandler.setStateListener(this);
		viewPager.setAdapter(adapter);
        pageIndicator.setOnPageChangeListener(viewPagerOnChangeListener);
        // The page listener is set on the indicator, which forwards pager events, and setViewPager
        // selects the restored page index.
        pageIndicator.setViewPager(viewPager, pageIndex);

		// Create all draft structure
		if (challengeHandler.hasChallenge()) {
			updateDraft();
		} else {
			controller.createDraft();
		}

		// The upload controller is created last, and the publish click relies on it existing.
		uploadElemsController = new ChallengeProposeUploadElemsController(this, getChallengeProposeUploadElemsController());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(CHALL_PROPOSE_SAVE_PAGE_INDEX, viewPager.getCurrentItem());
		// Saved together with the page index so a recreated fragment resumes the same draft on the
		// same page.
		outState.putParcelable("CHALL_PROPOSE_CHALLENGE_HANDLER", challengeHandler);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Tint action bar if we have to
		if (getActivity() instanceof NextinitActivity) {
			NextinitActivity pAct = (NextinitActivity) getActivity();
			pAct.tintActionBar();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_propose_challenge, null, false);
		proposeContainer = v.findViewById(R.id.propose_container);
		viewPager = (ViewPager) v.findViewById(R.id.challenge_propose_pager);
		title = (TextView) v.findViewById(R.id.challenge_propose_page_title);
		detail = (TextView) v.findViewById(R.id.challenge_propose_page_detail);
		pageIndicator = (CirclePageIndicator) v.findViewById(R.id.challenge_propose_page_indicator);
		loader = v.findViewById(R.id.container_loader);
		loaderInfo = (TextView) v.findViewById(R.id.loader_info);
		challengeProposedContainer = v.findViewById(R.id.challenge_proposed_container);

		View goHomeBtn = v.findViewById(R.id.go_home_btn);
		View goChallengeListBtn = v.findViewById(R.id.go_challenge_list_btn);
		goHomeBtn.setOnClickListener(goHomeClickListener);
		goChallengeListBtn.setOnClickListener(goChallengeClickListener);

		loadErrorView(v);

		// Configure the ActionBar
		if (getActivity() instanceof NextinitActivity) {
			View customView = inflater.inflate(R.layout.layout_actionbar_propose_challenge, null, false);
			publishChallenge = (Button) customView.findViewById(R.id.action_publish);
			publishChallenge.setOnClickListener(publishChallengeClickListener);

			nextButton = (Button) customView.findViewById(R.id.action_next);
			nextButton.setOnClickListener(nextClickListener);

			Button backButton = (Button) customView.findViewById(R.id.action_title);
			backButton.setOnClickListener(goBackClickListener);

			NextinitActivity parentActivity = (NextinitActivity) getActivity();
			parentActivity.setActionBar(customView);
			parentActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			parentActivity.tintActionBar();

			ColorManager.updateTextColorForButton(parentActivity, publishChallenge);
			ColorManager.updateTextColorForButton(parentActivity, backButton);
			ColorManager.updateTextColorForButton(parentActivity, nextButton);
		}

		return v;
	}

	/** The listener of the click action of the publish button in the action bar */
	private View.OnClickListener publishChallengeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Publishing starts with the media upload; the controller submission follows only from
			// uploadImageonComplete. Hiding the button stops a second tap, and the error paths
			// show it again through onStateChanged.
			uploadElemsController.uploadElems(challengeHandler, challengeHandler.getIden());
			Functions.hideKeyboard(getActivity(), loader);
			publishChallenge.setVisibility(View.INVISIBLE);
		}
	};

	/** The listener of the click action in the back button */
	private View.OnClickListener goBackClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			goBack();
		}
	};

	private View.OnClickListener goChallengeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Finishes with the challenge-list result so the caller can navigate there.
			setResult(ChallengeProposeActivity.RESULT_GO_TO_CHALLENGES, getActivity());
		}
	};
	private View.OnClickListener goHomeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Finishes with the home result so the caller can navigate home.
			setResult(ChallengeProposeActivity.RESULT_GO_TO_HOME_PAGE, getActivity());
		}
	};

	private View.OnClickListener nextClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			goNext();
		}
	};

	/** Show or hide the loading */
	private void setLoadingVisible(int visibility) {
		// Every show or hide also clears the info line, so callers that want a message must call
		// updateLoaderInfo afterwards, as uploadImageloading does.
		loader.setVisibility(visibility);
		updateLoaderInfo(null);
	}

	/** Configure the text inside the loading */
	private void updateLoaderInfo(String info) {
		// A null or empty message hides the line; a null message also keeps the previous text
		// instead of overwriting it.
		loaderInfo.setVisibility((info == null || info.length() == 0) ? View.GONE : View.VISIBLE);
		if (info != null) {
			loaderInfo.setText(info);
		}
	}

	/** Set the result and finish the activity */
	public void setResult(int resultValue, Activity activity) {
		activity.setResult(resultValue);
		activity.finish();
	}

	@Override
	public void onStateChanged(ChallengeProposeHandler handler) {
		// Same publish rule as the page listener, reapplied whenever the handler reports a new
		// state.
		boolean isLastItem = viewPager.getCurrentItem() == adapter.getCount() - 1;
		publishChallenge.setVisibility((isLastItem && handler.currentState() == ChallengeProposeHandler.State.READY) ? View.VISIBLE : View.GONE);
	}

	/** Return to the previous view of the propose challenge */
	public boolean goBack() {
		// Returns true only when it has finished the activity. For example, on page 0 the index
		// becomes -1, so the result is RESULT_CANCELED and it returns true; on page 2 it moves to
		// page 1 and returns false. With no activity attached it also returns false.
		if (getActivity() != null) {
			int index = viewPager.getCurrentItem() - 1;
			if (challengeWasProposed || index < 0) {
				setResult(Activity.RESULT_CANCELED, getActivity());
				return true;
			}
			viewPager.setCurrentItem(index, true);
		}
		return false;
	}

	/** Move to the next page, if there is one */
	public void goNext() {
		// On the last page the index equals the page count, so nothing happens.
		if (getActivity() != null) {
			int index = viewPager.getCurrentItem() + 1;
			if (index < adapter.getCount()) {
				viewPager.setCurrentItem(index, true);
			}
		}
	}

	@Override
	public TrackingManager.NXTTrackerEventConfiguration getEventConfigurationTrackerEventForEventType(EventTrackingHelper.EventType type) {
		return new TrackingManager.NXTTrackerEventConfigurationBuilder()
				.setCategory(type.getCategory())
				.setAction(type.getAction()).build();
	}

	/**
	 * Listener for the upload of the challenge elements
	 */
	private ChallengeProposeUploadElemsController.ChallengeProposeUploadElemsUI getChallengeProposeUploadElemsController() {
		// Callbacks for the media upload: loading shows the loader with a message, completion
		// moves on to the text submission, and an error hides the loader and re-checks whether
		// publish should show.
		return new ChallengeProposeUploadElemsController.ChallengeProposeUploadElemsUI() {
			@Override
			public void uploadImageloading(String message) {
				setLoadingVisible(View.VISIBLE);
				updateLoaderInfo(message);
			}

			@Override
			public void uploadImageonComplete() {
				// The challenge text is submitted only after every element upload has finished.
				controller.proposeChallenge();
			}

			@Override
			public void uploadImageonError(String message) {
				setLoadingVisible(View.GONE);
				AlertHelper.showAlert(getActivity(), getResources().getString(R.string._challenge_propose_upload_image_video_element_error));
				// Check if publish button has to be show
				onStateChanged(challengeHandler);
			}
		};
	}

	/**
	 * Listener for the challenge edit connections process
	 */
	private ChallengeProposeController.ChallengeProposeUI getChallengeProposeUI() {
		// Callbacks for the draft and submit requests; errors and success both hide the loader,
		// which loading() showed at connection start.
		return new ChallengeProposeController.ChallengeProposeUI() {

			@Override
			public void loading() {
				setLoadingVisible(View.VISIBLE);
			}

			@Override
			public void onDraftResponse() {
				updateDraft();
			}

			@Override
			public void onError(String message) {
				setLoadingVisible(View.GONE);
				AlertHelper.showAlert(getActivity(), message);
				// Check if publish button has to be show
				onStateChanged(challengeHandler);
			}

			@Override
			public void onChallengeProposeOK() {
				setLoadingVisible(View.GONE);
				// Marks the proposal as done so back closes the wizard instead of paging.
				challengeWasProposed = true;
				EventTrackingHelper.trackEvent(EventTrackingHelper.EventType.EventTrackingTypeProposeChallenge, ChallengeProposeFragment.this);
				// Replaces the form with the confirmation view holding the home and challenge-list
				// buttons.
				proposeContainer.setVisibility(View.INVISIBLE);
				challengeProposedContainer.setVisibility(View.VISIBLE);

			}
		};
	}

	/** Set the draft values */
	private void updateDraft() {
		setLoadingVisible(View.GONE);
	}

	public ChallengeProposeHandler getChallengeHandler(){
		return challengeHandler;
	}
}
