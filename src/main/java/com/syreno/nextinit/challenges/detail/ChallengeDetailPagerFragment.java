/*
 * Shows a list of challenges in a swipeable pager that opens at the position passed in the
 * arguments. The footer button opens idea creation for whichever challenge is on screen, but only
 * when the user is allowed to post to that challenge's group.
 */
package com.syreno.nextinit.challenges.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.syreno.nextinit.NextinitBaseFragment;
import com.syreno.nextinit.R;
import com.syreno.nextinit.createIdea.CreateIdeaActivity;
import com.syreno.nextinit.helpers.AlertHelper;
import com.syreno.nextinit.helpers.SharedPreferencesManager;
import com.syreno.nextinit.model.ApiObjectModel;
import com.syreno.nextinit.model.ChallengeDetail;

import java.util.ArrayList;

public class ChallengeDetailPagerFragment extends NextinitBaseFragment {
    private ViewPager mViewPager;
    private ApiObjectModel<ChallengeDetail> challenge;
    private int position;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // The arguments must hold the serialized challenge list under "extra_challenges"; the cast
        // is unchecked, so any other payload fails only when the list is used.
        challenge = (ApiObjectModel<ChallengeDetail>) bundle.getSerializable("extra_challenges");
        position = bundle.getInt("extra_item_position");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_challenges_detail_pager, null,
                false);
        mViewPager = (ViewPager) rootView.findViewById(R.id.pager);

        loadErrorView(rootView);

        Button newIdeaButton = (Button) rootView.findViewById(R.id.footer_button);
        newIdeaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pager index maps straight onto the list index because the adapter below is
                // built from the same challenge.getItems() list.
                ChallengeDetail challengeDetail = challenge.getItems().get(mViewPager.getCurrentItem());
                ArrayList<String> userGroups = SharedPreferencesManager.getUserGroupList();
                String challengeGroup = challengeDetail.getGroupId();
                // A challenge with no group id is open to everyone; otherwise the user's stored
                // groups must contain it, and a null group list falls through to the alert.
                if(TextUtils.isEmpty(challengeGroup) || (userGroups != null && userGroups.contains(challengeGroup))) {
                    Intent intentDetail = new Intent(getActivity(), CreateIdeaActivity.class);
                    intentDetail.putExtra("com.syreno.nextinit.CHALLENGE_SELECTED", challengeDetail.getIdent());
                    getActivity().startActivity(intentDetail);
                }
                else {
                    AlertHelper.showAlert( getActivity(), getString(R.string._challenge_idea_not_same_group_than_user));
                }
            }
        });

        // The adapter has to be set before setCurrentItem, so the pager has pages to move to the
        // requested position.
        mViewPager.setAdapter(new ChallengeDetailPagerAdapter(getChildFragmentManager(), challenge.getItems()));
        mViewPager.setCurrentItem(position);
        return rootView;
    }
}
