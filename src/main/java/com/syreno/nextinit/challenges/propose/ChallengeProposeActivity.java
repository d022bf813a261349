/*
 * Hosts the challenge proposal fragment and keeps the same fragment instance across recreation.
 * Back presses go to the fragment first, and the activity only closes when the fragment says so.
 * The fragment finishes the activity with the result codes declared here.
 */
package com.syreno.nextinit.challenges.propose;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.framework.library.view.ManagedImageView;
import com.syreno.nextinit.NextinitBaseFragment;
import com.syreno.nextinit.NextinitPhotoEventNotifierBaseActivity;
import com.syreno.nextinit.managers.TrackingManager;

/**
 * Challenge proposition activity
 */
public class ChallengeProposeActivity extends NextinitPhotoEventNotifierBaseActivity {
	/**
	 * Result codes the proposal fragment sets before finishing, telling the caller whether to go
	 * home or to the challenge list.
	 */
	public static final int RESULT_GO_TO_HOME_PAGE = 2;
	public static final int RESULT_GO_TO_CHALLENGES = 3;

	/**
	 * Bundle key for the fragment reference saved by putFragment and read back by getFragment.
	 */
	private static final String FRAGMENT_SAVED_INSTANCE_NAME = ChallengeProposeFragment.class.getName();
	private static final String ACTIVITY_STOPPED_NAME = "activity_stopped";

	/** The fragment */
	NextinitBaseFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ManagedImageView.enableCache(this, "thumbs");

		Bundle bundle = getIntent().getExtras();
		// On a fresh start the fragment is created with the intent extras as arguments; after
		// recreation the existing instance is looked up instead, so no duplicate is added.
		if (savedInstanceState == null) {
			fragment = new ChallengeProposeFragment();
			fragment.setArguments(bundle);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(android.R.id.content, fragment, ChallengeProposeFragment.class.getName());
			TrackingManager.trackView("ChallengePropose", getApplicationContext());
			ft.commit();
		} else {
			fragment = (NextinitBaseFragment) getSupportFragmentManager().getFragment(savedInstanceState, FRAGMENT_SAVED_INSTANCE_NAME);
			isStopped = savedInstanceState.getBoolean(ACTIVITY_STOPPED_NAME);
		}
		setErrorFragment(fragment);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		getSupportFragmentManager().putFragment(outState, FRAGMENT_SAVED_INSTANCE_NAME, fragment);
		// The stored flag is always true, so a recreated activity always starts with isStopped
		// set.
		outState.putBoolean(ACTIVITY_STOPPED_NAME, true);
	}

	@Override
	public void onBackPressed() {
		// The default back action (finishing) only runs when goBack returns true, which happens on
		// the first page or after a successful proposal; otherwise goBack just moves the pager
		// back one page.
		if (fragment != null && ((ChallengeProposeFragment) fragment).goBack()) {
			super.onBackPressed();
		}
	}
}
