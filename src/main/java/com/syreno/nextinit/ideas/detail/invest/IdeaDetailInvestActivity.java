/*
 * Hosts IdeaDetailInvestFragment in the activity's content view and records an IdeaInvest view for
 * tracking on every resume.
 */
package com.syreno.nextinit.ideas.detail.invest;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.syreno.nextinit.NextinitActivity;
import com.syreno.nextinit.managers.TrackingManager;

public class IdeaDetailInvestActivity extends NextinitActivity {

	private IdeaDetailInvestFragment fragment;

	@Override
	protected void onResume() {
		super.onResume();
		Bundle extras = getIntent().getExtras();
		fragment = (IdeaDetailInvestFragment) getSupportFragmentManager().findFragmentByTag(
				IdeaDetailInvestFragment.class.getName());
		// The class-name tag lookup keeps repeated resumes from adding a second fragment; the
		// intent extras become its arguments only when it is first created.
		if (fragment == null) {
			fragment = new IdeaDetailInvestFragment();
			// Add the fragment into the activity
			fragment.setArguments(extras);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(android.R.id.content, fragment,
					IdeaDetailInvestFragment.class.getName());
			ft.commit();
		}

		TrackingManager.trackView("IdeaInvest", getApplicationContext());
	}
}
