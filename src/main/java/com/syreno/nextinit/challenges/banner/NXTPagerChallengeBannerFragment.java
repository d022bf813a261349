/*
 * Renders one challenge as a banner page: title, photo, number of ideas, days left with an
 * animated ring, and the proposer when one is set. The challenge arrives as a serialized argument
 * under "extra_challenge", which the banner container writes. onCreateView binds every view at
 * once, and animate can be called again from outside to replay the ring when the page is selected.
 */
package com.syreno.nextinit.challenges.banner;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.framework.library.view.AnimatedCircledView;
import com.framework.library.view.AspectRatioManagedImageView;
import com.framework.library.view.CircledView;
import com.framework.library.view.ManagedImageView;
import com.framework.library.view.TwoSizedSpannableTextView;
import com.syreno.nextinit.R;
import com.syreno.nextinit.model.ChallengeDetail;
import com.syreno.nextinit.util.NFunctions;
import com.syreno.nextinit.util.Utils;
import com.syreno.nextinit.util.layout.ColorManager;

import java.util.Date;

public class NXTPagerChallengeBannerFragment extends Fragment {
    ChallengeDetail challenge;
    AnimatedCircledView animatedCircleView;
    Drawable drawableDefault;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle incExtras = getArguments();
        // getArguments() must be non-null and hold a ChallengeDetail under this key, or the cast
        // or later calls on challenge fail.
        this.challenge = (ChallengeDetail) incExtras.getSerializable("extra_challenge");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with attachToRoot false, so at this point the layout's root view has no parent.
        View v = inflater.inflate(R.layout.fragment_challenge_banner_pagerelem,  container, false);

        Resources res = inflater.getContext().getResources();

        final int VERY_LIGHT_GRAY = res.getColor(R.color.chall_very_light_gray);
        final int DARK_GRAY_TRANS = res.getColor(R.color.chall_banner_transparent_gray);
        final Date curDate = new Date();


        Drawable defaultDrawable = res.getDrawable(R.drawable.bg_idea_list);

        TextView challengeTitle = (TextView)v.findViewById(R.id.challenge_title);
        TwoSizedSpannableTextView numIdeas = (TwoSizedSpannableTextView)v.findViewById(R.id.challenge_num_ideas);

        AspectRatioManagedImageView challengeImage =(AspectRatioManagedImageView) v.findViewById(R.id.challenge_image);

        CircledView circleView = (CircledView)v.findViewById(R.id.challenge_circled_view);
        animatedCircleView = (AnimatedCircledView)v.findViewById(R.id.challenge_animated_circled_view);
        TwoSizedSpannableTextView challengeDaysLeft = (TwoSizedSpannableTextView) v.findViewById(R.id.challenge_days_left);

        View sponsorContainerView = v.findViewById(R.id.challenge_sponsor);
        ManagedImageView proposerImage = (ManagedImageView) v.findViewById(R.id.challenge_person_image);
        ManagedImageView proposerImageBG = (ManagedImageView) v.findViewById(R.id.challenge_person_image_bg);

        TwoSizedSpannableTextView proposerName = (TwoSizedSpannableTextView)v.findViewById(R.id.challenge_person_name_desc);

        circleView.setBgColor(DARK_GRAY_TRANS);
        animatedCircleView.setBgColor(DARK_GRAY_TRANS);
        animatedCircleView.setMainColor(VERY_LIGHT_GRAY);
        animatedCircleView.setStrokeWidth(10.0f);

        challengeDaysLeft.setLineSpacing(-1,1);
        // Lets the days-left text draw outside its parents' bounds. The walk stops at the inflated
        // root, because that root is not attached yet.
        disableClipOnParents(challengeDaysLeft);
        // animatedCircleView is already bound here, so this starts the ring; the same call is made
        // again directly further down.
        animate();
        challengeTitle.setText(challenge.getName());
        challengeImage.setScrolling(true);
        // NFunctions.getUrl is given the main photo and 250; defaultDrawable is the fallback
        // image.
        challengeImage.download(NFunctions.getUrl(challenge.getMainPhoto(),250),defaultDrawable,false);

        // These two styles are reused for the idea count, the days left and the proposer: the
        // first part is bold at full size, the second is at 0.75 size, and only their text changes
        // between uses.
        TwoSizedSpannableTextView.Configuration config1 = new TwoSizedSpannableTextView.Configuration();
        TwoSizedSpannableTextView.Configuration config2 = new TwoSizedSpannableTextView.Configuration();

        config1.fontSizeMult = 1.0f;
        config1.fontTypeFace = Typeface.BOLD;
        config2.fontSizeMult = 0.75f;

        int challNumIdeas = challenge.getIdeasNumber();
        config1.text = String.valueOf(challNumIdeas);
        // The plural form follows the count; for example, 1 picks the singular ideas string and 5
        // picks the plural.
        config2.text =  res.getQuantityString(R.plurals.ideas,challNumIdeas);
        numIdeas.setTwoSizeText(config1,config2);


        float percentTimeLeft =  Utils.getNormalizedPercentRemainingBetweenDates(challenge.getStarts(),challenge.getEnds(),curDate);
        // The ring runs toward one minus the helper's value: if it returns 0.25 for the time
        // remaining, the ring is drawn to 0.75.
        animatedCircleView.startAnimation(1,(1.0f-percentTimeLeft));

        // One is added to the helper's day count and the result is clamped at zero. For example, 2
        // shows 3 days, and -5 for an ended challenge shows 0.
        int numDays = Math.max(0,Utils.DaysBeetweenDates(curDate,challenge.getEnds()) + 1);

        config1.text =String.valueOf(numDays) ;
        config2.text =  res.getQuantityString(R.plurals.days,numDays);


        challengeDaysLeft.setTwoSizeText(config1, config2);
        animatedCircleView.setVisibility(View.VISIBLE);
        // A non-empty proposer email decides whether the sponsor block is used at all; without
        // one, the block becomes INVISIBLE and keeps its space.
        if(!TextUtils.isEmpty(challenge.getProposerEmail())) {
            ColorManager.setImageTintDrawable(proposerImageBG, proposerImage, inflater.getContext(), ColorManager.TintedImage.USER_GENERICO);
            // Challenges in PROPOSED status get the tinted placeholder only. Their photo, name and
            // visibility are not set here, so the sponsor block keeps its layout default.
            if(challenge.getStatus()!= ChallengeDetail.Status.PROPOSED){
                proposerImage.setScrolling(true);
                proposerImage.downloadWithTintedBg(challenge.getProposerPhoto(),proposerImageBG);

                config1.text = challenge.getProposerName();
                config2.text =  res.getString(R.string._proposer_subtitle_text);
                proposerName.setTwoSizeText(config1,config2);
                sponsorContainerView.setVisibility(View.VISIBLE);
            }
        } else {
            sponsorContainerView.setVisibility(View.INVISIBLE);
        }
        ((ViewGroup)sponsorContainerView.getParent()).setBackgroundColor(DARK_GRAY_TRANS);
        return v;
    }

    public void animate() {
        // Safe to call before onCreateView or after the view is gone: it does nothing until both
        // the challenge and the ring view are set.
        if(challenge!=null && animatedCircleView!=null){
            float percentTimeLeft =  Utils.getNormalizedPercentRemainingBetweenDates(challenge.getStarts(),challenge.getEnds(),new Date());
            animatedCircleView.startAnimation(1,(1.0f-percentTimeLeft));

        }

    }
    /**
     * Recursive: clears clipChildren on v if it is a ViewGroup, then on each ancestor in turn,
     * until it reaches a view with no parent.
     */
    public  void disableClipOnParents(View v) {
        if (v.getParent() == null) {
            return;
        }

        if (v instanceof ViewGroup) {
            ((ViewGroup)v).setClipChildren(false);
        }

        if (v.getParent() instanceof View) {
            disableClipOnParents((View)v.getParent());
        }
    }


}
