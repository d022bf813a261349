package com.syreno.nextinit.challenges.detail;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.syreno.nextinit.NextinitActivity;
import com.syreno.nextinit.helpers.NXTTransitionHelper;
import com.syreno.nextinit.model.ApiObjectModel;
import com.syreno.nextinit.model.ChallengeDetail;

/**
 * Hosts a ChallengeDetailPagerFragment that receives this activity's intent extras unchanged as
 * its arguments.
 */
public class ChallengeDetailActivity extends NextinitActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		NXTTransitionHelper.postponeTransition(this);
		
		//try to load extras
		Bundle bundle = getIntent().getExtras();
        // Reads the challenge under "extra_challenges"; the unchecked cast assumes whatever was
        // stored there is an ApiObjectModel.
        ApiObjectModel<ChallengeDetail> challenge = (ApiObjectModel<ChallengeDetail>) bundle.getSerializable("extra_challenges");
        // finish() does not return, so the fragment below is still created and committed when no
        // challenge was passed.
        if (challenge == null) {
        	//if we don't have a challenge to show, then finish the activity
        	finish();
        }
        
		ChallengeDetailPagerFragment fragment = (ChallengeDetailPagerFragment) getSupportFragmentManager()
				.findFragmentByTag(ChallengeDetailPagerFragment.class.getName());
		if (fragment == null) {
			//create fragment
			fragment = new ChallengeDetailPagerFragment();
			//pass bundle to fragment
			fragment.setArguments(bundle);

			//attach fragment to activity
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			// The class name is used as the tag so the fragment can be looked up later.
			ft.add(android.R.id.content, fragment, ChallengeDetailPagerFragment.class.getName());
			ft.commit();
		}
		
        //set the error fragment
		setErrorFragment(fragment);
	}

}
