/*
 * Gives a ViewPager one ChallengeDetailFragment per challenge in the list. Each fragment gets its
 * challenge and its position as the transition index in its arguments. A tracking event is
 * recorded each time a different challenge becomes the primary page.
 */
package com.syreno.nextinit.challenges.detail;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.syreno.nextinit.managers.TrackingManager;
import com.syreno.nextinit.model.ChallengeDetail;

import java.util.List;

public class ChallengeDetailPagerAdapter extends FragmentPagerAdapter {

	private ChallengeDetail lastChallenge;
	private List<ChallengeDetail> challenges;

	public ChallengeDetailPagerAdapter(FragmentManager fm, List<ChallengeDetail> challenges) {
		super(fm);
		this.challenges = challenges;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = new ChallengeDetailFragment();
		Bundle args = new Bundle();
		args.putSerializable("extra_challenge", challenges.get(position));
		// The position becomes the transition index that ChallengeDetailFragment passes to its
		// first pager image.
		args.putInt("NXT_extra_transition_index", position);
		fragment.setArguments(args);
		
		return fragment;
	}

	@Override
	public int getCount() {
		return challenges.size();
	}
	
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		ChallengeDetail challenge = null;
		if ( object!=null && object.getClass().isAssignableFrom(ChallengeDetailFragment.class)) {
			challenge = ((ChallengeDetailFragment) object).getChallenge();
		}

		// setPrimaryItem is called repeatedly for the same page, and comparing with lastChallenge
		// limits tracking to one TrackChallengeDetail event per change of challenge.
		if (challenge != null && !challenge.equals(lastChallenge)) {
			Context applicationContext = ((Fragment) object).getActivity().getApplicationContext();
			TrackingManager.trackView("TrackChallengeDetail", applicationContext);
		}
		lastChallenge = ((ChallengeDetailFragment) object).getChallenge();
		super.setPrimaryItem(container, position, object);
	}
}
