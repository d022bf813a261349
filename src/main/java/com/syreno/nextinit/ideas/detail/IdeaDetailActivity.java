package com.syreno.nextinit.ideas.detail;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.syreno.nextinit.NextinitActivity;
import com.syreno.nextinit.helpers.NXTTransitionHelper;

/**
 * Hosts an IdeaDetailPagerFragment that receives this activity's intent extras ("extra_ideas",
 * "extra_item_position", "extra_show_detail", "NXT_EXTRA_NOTIFICATION_TYPE") as its arguments.
 */
public class IdeaDetailActivity extends NextinitActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The pager starts the postponed transition once it is about to be drawn.
		NXTTransitionHelper.postponeTransition(this);

		// After a recreation the fragment manager has already restored the fragment.
		IdeaDetailPagerFragment fragment = (IdeaDetailPagerFragment) getSupportFragmentManager().findFragmentByTag(IdeaDetailPagerFragment.class.getName());
		if (fragment == null) {
			fragment = new IdeaDetailPagerFragment();
			fragment.setArguments(getIntent().getExtras());

			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			// The tag must match the lookup above, or a recreation would add a second pager.
			ft.add(android.R.id.content, fragment, IdeaDetailPagerFragment.class.getName());
			ft.commit();
		}

		// Runs for a restored fragment too, so the error fragment is set again after every
		// recreation.
		setErrorFragment(fragment);
	}

}
