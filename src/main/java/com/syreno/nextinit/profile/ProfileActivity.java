package com.syreno.nextinit.profile;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.syreno.nextinit.NextinitActivity;

/**
 * Hosts a ProfileFragment that receives this activity's intent extras ("e", the user's e-mail,
 * and the transition index and objects) as its arguments.
 */
public class ProfileActivity extends NextinitActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// After a recreation the fragment manager has already restored the fragment.
		ProfileFragment fragment = (ProfileFragment) getSupportFragmentManager().findFragmentByTag(ProfileFragment.class.getName());
		if (fragment == null) {
			fragment = new ProfileFragment();
			// Intent.getExtras returns null when the intent has no extras, and then the fragment
			// gets no arguments.
			fragment.setArguments(getIntent().getExtras());

			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(android.R.id.content, fragment, ProfileFragment.class.getName());
			ft.commit();
		}

		// This runs on both paths, so a fragment restored after recreation is registered too.
		setErrorFragment(fragment);
	}

}
