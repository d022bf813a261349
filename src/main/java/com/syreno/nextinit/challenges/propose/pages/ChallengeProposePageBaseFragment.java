/*
 * Base for the pages of the challenge proposal flow: each page gives its title and detail text and
 * passes what the user enters to the ChallengeProposeHandler held by the ChallengeProposeFragment.
 */
package com.syreno.nextinit.challenges.propose.pages;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.syreno.nextinit.challenges.propose.ChallengeProposeFragment;
import com.syreno.nextinit.challenges.propose.ChallengeProposeHandler;

/**
 * Base class for the propose challenge steps.
 */
public abstract class ChallengeProposePageBaseFragment extends Fragment {

    public abstract String getPageTitle(Context c);
    public abstract String getPageDetail(Context c);

    public abstract void updateFields();

    /**
     *  Internal helpers
     */

    public ChallengeProposeHandler getChallengeHandler() {
        // Needs the ChallengeProposeFragment in the same fragment manager, tagged with its class
        // name; otherwise proposeFragment is null and the next line throws.
        ChallengeProposeFragment proposeFragment = (ChallengeProposeFragment) getFragmentManager().findFragmentByTag(ChallengeProposeFragment.class.getName());
        return proposeFragment.getChallengeHandler();
    }

    /*
    Setters that pass the page data to the challenge handler
     */

    protected void saveTitle(String title) {
        getChallengeHandler().setChallengeTitle(title);
    }

    protected void saveDescription(String description) {
        getChallengeHandler().setChallengeDescription(description);
    }

    protected void saveWhyIsImportant(String whyIsImportant) {
        getChallengeHandler().setWhyIsImportant(whyIsImportant);
    }

}
