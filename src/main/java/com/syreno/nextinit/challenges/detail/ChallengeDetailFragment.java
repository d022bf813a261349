/*
 * Shows the detail screen for one challenge. onCreate reads the ChallengeDetail from the arguments
 * and creates a ChallengeDetailController with a UI callback. onCreateView inflates the layout and
 * fills it at once, unless the challenge has no name yet; in that case it asks the controller to
 * fetch the challenge by id. The callback switches between a loader and the main layout, and on
 * success it takes the controller's fuller ChallengeDetail and runs configureView on the same
 * stored layout. configureView fills the image pager, the proposer and sponsor rows, the dates,
 * the idea count, the texts, the reward and the benefit multipliers, and it sets the click
 * listeners that open the video, the idea list or a user profile.
 */
package com.syreno.nextinit.challenges.detail;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.framework.library.controller.Controller;
import com.framework.library.util.Constants;
import com.framework.library.util.Functions;
import com.framework.library.view.ManagedImageView;
import com.framework.library.view.TwoSizedSpannableTextView;
import com.syreno.nextinit.NextinitBaseFragment;
import com.syreno.nextinit.R;
import com.syreno.nextinit.adapter.NXTPageAdapter;
import com.syreno.nextinit.adapter.SimplePagerBaseImageFragment;
import com.syreno.nextinit.helpers.IntentHelper;
import com.syreno.nextinit.helpers.NXTTransitionHelper;
import com.syreno.nextinit.ideas.detail.IdeaDetailActivity;
import com.syreno.nextinit.model.ChallengeDetail;
import com.syreno.nextinit.model.FileInfo;
import com.syreno.nextinit.model.Idea;
import com.syreno.nextinit.model.Ideas;
import com.syreno.nextinit.util.NextinitHtmlTagHandler;
import com.syreno.nextinit.util.Utils;
import com.syreno.nextinit.util.layout.ColorManager;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class ChallengeDetailFragment extends NextinitBaseFragment {
    /**
     * These two indices keep the proposer and sponsor profile transitions apart, so each profile
     * launch builds a transition name that matches the image it starts from.
     */
    private static final int TRANSITION_PROPOSER_PROFILE_INDEX=0;
    private static final int TRANSITION_SPONSOR_PROFILE_INDEX=1;
    private ChallengeDetailController controller;
    /**
     * Placeholder passed to the reward image download in configureView.
     */
    private Drawable drawableDefault;

    private ChallengeDetail challenge;
    private View loader;
    private View challenge_detail_main_layout;
    private View layout;

    private View proposer;
    private View sponsor;

    public ChallengeDetail getChallenge() {
        return challenge;
    }

    /**
     * A null name means only the id is known, so a fetch is started. Returning true tells
     * onCreateView to skip configureView; the view is then filled in onDownloadOK once the
     * controller has the full data.
     */
    private boolean handleNeedsLoadInfo() {
        boolean loading = false;
        if (getChallenge().getName() == null) {
            controller.getChallengeFromId(getChallenge().getIdent());
            loading = true;
        }

        return loading;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = getArguments();
        controller = new ChallengeDetailController(this, getChallengeDetailListener());
        // The arguments must hold "extra_challenge"; ChallengeDetailPagerAdapter.getItem puts it
        // there together with the transition index.
        challenge = (ChallengeDetail) b.getSerializable("extra_challenge");
        drawableDefault = ContextCompat.getDrawable(getContext(), R.drawable.bg_idea_list);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The root view is kept in a field because onDownloadOK calls configureView on it after
        // the fetch ends.
        layout = inflater.inflate(R.layout.fragment_challenge_detail, null, false);
        loadErrorView(layout);
        challenge_detail_main_layout = layout.findViewById(R.id.challenge_detail_main_layout);
        loader = layout.findViewById(R.id.container_loader);

        // The fetch is started only after layout, loader and the main layout are assigned, which
        // the controller callbacks rely on.
        if (!handleNeedsLoadInfo()) {
            configureView(layout);
        }

        return layout;
    }

    /**
     * This runs either straight from onCreateView or from onDownloadOK after a fetch. Each section
     * decides its own visibility from the challenge fields, so it can be called again on the same
     * views with newer data.
     */
    private void configureView(View v) {
        TextView title = (TextView) v.findViewById(R.id.challenge_title);
        Button videoButton = (Button) v.findViewById(R.id.challenge_view_button);

        proposer = v.findViewById(R.id.challenge_proposer);
        ManagedImageView proposerImage = (ManagedImageView) proposer.findViewById(R.id.challenge_person_image);
        ManagedImageView proposerImageBG = (ManagedImageView) proposer.findViewById(R.id.challenge_person_image_bg);
        TwoSizedSpannableTextView proposerDesc = (TwoSizedSpannableTextView) proposer.findViewById(R.id.challenge_person_name_desc);

        sponsor = v.findViewById(R.id.challenge_sponsor);
        ManagedImageView sponsorImage = (ManagedImageView) sponsor.findViewById(R.id.challenge_person_image);
        ManagedImageView sponsorImageBG = (ManagedImageView) sponsor.findViewById(R.id.challenge_person_image_bg);
        TwoSizedSpannableTextView sponsorDesc = (TwoSizedSpannableTextView) sponsor.findViewById(R.id.challenge_person_name_desc);

        View challengeInfoViewContainer = v.findViewById(R.id.challenge_detail_info_container);

        TwoSizedSpannableTextView daysLeft = (TwoSizedSpannableTextView) v.findViewById(R.id.challenge_info_days_left);
        TwoSizedSpannableTextView ends = (TwoSizedSpannableTextView) v.findViewById(R.id.challenge_info_ends);

        View ideasInfoLayout = v.findViewById(R.id.challenge_ideas_info_linear_layout);
        TwoSizedSpannableTextView numIdeas = (TwoSizedSpannableTextView) v.findViewById(R.id.challenge_info_num_ideas);
        Button viewIdeasButton = (Button) v.findViewById(R.id.challenge_view_ideas_button);

        View importanceLayout = v.findViewById(R.id.challenge_important_layout);
        TextView importanceTitle = (TextView) importanceLayout.findViewById(R.id.title_textview);
        TextView importanceDescription = (TextView) importanceLayout.findViewById(R.id.subtitle_textview);
        View importanceSeparator = v.findViewById(R.id.challenge_important_separator);

        View descriptionLayout = v.findViewById(R.id.challenge_description_layout);
        TextView descriptionTitle = (TextView) descriptionLayout.findViewById(R.id.title_textview);
        TextView descriptionDescription = (TextView) descriptionLayout.findViewById(R.id.subtitle_textview);

        ManagedImageView rewardImage = (ManagedImageView) v.findViewById(R.id.reward_image);

        View whoGetsRewardLayout = v.findViewById(R.id.challenge_reward_layout);
        TextView whoGetsRewardTitle = (TextView) whoGetsRewardLayout.findViewById(R.id.title_textview);
        TextView whogetsRewardDescription = (TextView) whoGetsRewardLayout.findViewById(R.id.subtitle_textview);

        TextView reward = (TextView) v.findViewById(R.id.reward_label);

        //benefits section
        View benefitsContainer = v.findViewById(R.id.challenge_detail_benefits_container);
        TextView benefits = (TextView) v.findViewById(R.id.benefits_label);
        TwoSizedSpannableTextView benefitsSupported = (TwoSizedSpannableTextView) v.findViewById(R.id.challenge_benefits_supported_textview);
        TwoSizedSpannableTextView benefitsApproved = (TwoSizedSpannableTextView) v.findViewById(R.id.challenge_benefits_approved_textview);
        TwoSizedSpannableTextView benefitsImplemented = (TwoSizedSpannableTextView) v.findViewById(R.id.challenge_benefits_implemented_textview);

        ViewPager pager = (ViewPager) v.findViewById(R.id.challenge_pager);
        CirclePageIndicator pageIndicator = (CirclePageIndicator) v.findViewById(R.id.challenge_page_indicator);


        // The pager is filled before the predraw listener is added, so the transition runs once
        // the first page is laid out.
        configurePagerWithChallenge(pager, pageIndicator, challenge);
        NXTTransitionHelper.addPredrawListenerToViewAndExecuteTransition(pager);

        Resources res = getResources();
        int VERY_LIGHT_GRAY = ContextCompat.getColor(getContext(), R.color.chall_very_light_gray);
        Date curDate = new Date();
        // A proposed challenge hides both the info container and the benefits container further
        // down.
        boolean proposed = challenge.getStatus() == ChallengeDetail.Status.PROPOSED;

        title.setText(challenge.getName());

        videoButton.setText(res.getString(R.string._challenge_view_video_btn));
        String videoURL = challenge.getVideoURL();
        // A null URL is treated as empty, so the video button is hidden instead of failing on
        // length().
        if (videoURL == null){
            videoURL="";
        }
        videoButton.setVisibility(videoURL.length() == 0 ? View.GONE : View.VISIBLE);
        videoButton.setOnClickListener(showVideoListener);

        // Two configurations feed each two-part label: sponsorConfig is the large bold part and
        // idemConfig the smaller normal part. The same objects are reused for the proposer and
        // sponsor rows, and only their text changes between the rows.
        TwoSizedSpannableTextView.Configuration sponsorConfig = new TwoSizedSpannableTextView.Configuration();
        TwoSizedSpannableTextView.Configuration idemConfig = new TwoSizedSpannableTextView.Configuration();
        idemConfig.fontColor = VERY_LIGHT_GRAY;
        sponsorConfig.fontColor = VERY_LIGHT_GRAY;
        sponsorConfig.fontSizeMult = 1.2f;
        idemConfig.fontSizeMult = 0.9f;
        sponsorConfig.fontTypeFace = Typeface.BOLD;
        idemConfig.fontTypeFace = Typeface.NORMAL;

        // The proposer row is shown only when an email exists, because the profile click listener
        // needs that email to open the profile.
        proposer.setVisibility(challenge.getProposerEmail() == null ? View.GONE : View.VISIBLE);
        NXTTransitionHelper.configureViewTransition(getActivity(), proposerImage, NXTTransitionHelper.NXTTransition.RANKING_TO_USER_PROFILE, 0, TRANSITION_PROPOSER_PROFILE_INDEX);
        proposer.setOnClickListener(showProfileClickListener);
        // Image tint, photo download and name text are set only for a visible row.
        if (proposer.getVisibility() != View.GONE) {
            ColorManager.setImageTintDrawable(proposerImageBG, proposerImage, context, ColorManager.TintedImage.USER_GENERICO);
            proposerImage.downloadWithTintedBg(challenge.getProposerPhoto(), proposerImageBG);
            sponsorConfig.text = challenge.getProposerName();
            idemConfig.text = res.getString(R.string._proposer_subtitle_text);
            proposerDesc.setTwoSizeText(sponsorConfig, idemConfig);
        }

        // The sponsor row follows the same rule, based on the sponsor email.
        sponsor.setVisibility(challenge.getSponsorEmail() == null ? View.GONE : View.VISIBLE);
        NXTTransitionHelper.configureViewTransition(getActivity(), sponsorImage, NXTTransitionHelper.NXTTransition.RANKING_TO_USER_PROFILE, 1, 0);
        NXTTransitionHelper.configureViewTransition(getActivity(), sponsorImage, NXTTransitionHelper.NXTTransition.IDEA_LIST_TO_DETAIL_IMAGE, transitionIndex, TRANSITION_SPONSOR_PROFILE_INDEX);
        sponsor.setOnClickListener(showProfileClickListener);
        if (sponsor.getVisibility() != View.GONE) {
            ColorManager.setImageTintDrawable(sponsorImageBG, sponsorImage, context, ColorManager.TintedImage.USER_GENERICO);
            sponsorImage.downloadWithTintedBg(challenge.getSponsorPhoto(), sponsorImageBG);
            sponsorConfig.text = challenge.getSponsorName();
            idemConfig.text = res.getString(R.string._sponsor_subtitle_text);
            sponsorDesc.setTwoSizeText(sponsorConfig, idemConfig);
        }



        // setLineSpacing adds -1 pixel of extra spacing with a multiplier of 1, which tightens the
        // number and the unit by one pixel.
        daysLeft.setLineSpacing(-1,1);
        // Fresh configurations stop the 1.2 and 0.9 size multipliers of the person rows from
        // carrying into the date labels.
        sponsorConfig = new TwoSizedSpannableTextView.Configuration();
        idemConfig = new TwoSizedSpannableTextView.Configuration();
        idemConfig.fontColor = VERY_LIGHT_GRAY;
        sponsorConfig.fontColor = VERY_LIGHT_GRAY;
        sponsorConfig.fontSizeMult = 1f;
        sponsorConfig.fontTypeFace = Typeface.BOLD;
        idemConfig.fontSizeMult = .75f;
        int numDays;
        if (challenge.getEnds() != null){
            // One day is added to the day difference, and the result is clamped at zero. For
            // example, a difference of 2 shows 3 days, and a past end date that gives -5 becomes
            // -4, which is clamped to 0.
            numDays=Math.max(0,Utils.DaysBeetweenDates(curDate, challenge.getEnds())+1);
            sponsorConfig.text = String.valueOf(numDays);
            idemConfig.text = res.getQuantityString(R.plurals.days,numDays);
            daysLeft.setTwoSizeText(sponsorConfig, idemConfig);
            sponsorConfig.text = Functions.formatDateWithDefaultFormat(challenge.getEnds(), Utils.currentLocale(getActivity()));
            idemConfig.text = res.getString(R.string._challenge_ends_text);
            // The arguments are passed in swapped order, so the small "ends" text comes before the
            // formatted date.
            ends.setTwoSizeText(idemConfig, sponsorConfig);
        }

        //ideas section
        int numIdeasNumber = challenge.getIdeasNumber();
        // With zero ideas the section is hidden and no listener is set on the view-ideas button.
        ideasInfoLayout.setVisibility(numIdeasNumber==0 ? View.GONE : View.VISIBLE);
        if (numIdeasNumber != 0) {
            // These labels keep the 1 and 0.75 size multipliers set for the date section.
            sponsorConfig.text = String.valueOf(numIdeasNumber);
            idemConfig.text = res.getQuantityString(R.plurals.ideas, numIdeasNumber);
            numIdeas.setTwoSizeText(sponsorConfig, idemConfig);
            viewIdeasButton.setText(res.getString(R.string._view_all_ideas_text));
            viewIdeasButton.setOnClickListener(showIdeasListener);
        }

        challengeInfoViewContainer.setVisibility( proposed ? View.GONE : View.VISIBLE);

        String importance = challenge.getImportance();
        importanceLayout.setVisibility(importance == null || importance.length() == 0 ? View.GONE : View.VISIBLE);
        // The separator copies the importance layout's visibility, so it disappears together with
        // that layout.
        importanceSeparator.setVisibility(importanceLayout.getVisibility());
        if (importance != null) {
            importanceTitle.setText(res.getString(R.string._challenge_why_is_important_title));
            importanceDescription.setText(importance);
        }
        String description = challenge.getDesc();
        descriptionTitle.setText(res.getText(R.string._challenge_description_title));
        // No image getter is given, so img tags are not loaded. NextinitHtmlTagHandler receives
        // the tags that Html does not handle itself.
        CharSequence html = Html.fromHtml(description,null,new NextinitHtmlTagHandler());
        descriptionDescription.setLinkTextColor(ColorManager.getCorporateColor(context));
        // LinkMovementMethod makes links in the converted HTML clickable, and they use the
        // corporate color.
        descriptionDescription.setMovementMethod(LinkMovementMethod.getInstance());
        Utils.setTextViewHTMLAlreadyConverted(descriptionDescription, html);

        FileInfo rewardImageFile = challenge.getRewardImage();
        rewardImage.setVisibility(rewardImageFile==null ? View.GONE : View.VISIBLE);
        if ( rewardImageFile!=null ) {
            rewardImage.download(rewardImageFile.getUrl(), drawableDefault);
        }

        // A null result, which comes from a challenge without a reward type, hides both the title
        // and the description of the reward block.
        String rewardFor = getRewardDescForChallenge(res, challenge);
        whoGetsRewardTitle.setVisibility(rewardFor==null ? View.GONE : View.VISIBLE);
        whogetsRewardDescription.setVisibility(rewardFor==null ? View.GONE : View.VISIBLE);
        if (rewardFor!=null) {
            whoGetsRewardTitle.setText(res.getString(R.string._challenge_who_gets_reward_title));
            whoGetsRewardTitle.setTextColor(VERY_LIGHT_GRAY);
            whogetsRewardDescription.setText(rewardFor);
            whogetsRewardDescription.setTextColor(VERY_LIGHT_GRAY);
        }

        String rewardText = challenge.getRewardDesc();
        reward.setVisibility( rewardText==null ? View.GONE : View.VISIBLE);
        if (rewardText!=null) {
            reward.setText(rewardText);
        }

        //benefits section
        if (!proposed) {
            benefits.setText(res.getText(R.string._challenge_benefits_title_text));
            // The same configurations are enlarged for the benefit rows. Each row puts the
            // formatted multiplier from the multiplier format string in the large part and its
            // label in the small part.
            sponsorConfig.fontSizeMult = 1.5f;
            idemConfig.fontSizeMult = 0.85f;
            String decimalFormat = res.getString(R.string._challenge_decimal_format);
            // formatFloat applies the decimal pattern taken from resources first; the result is
            // then placed into the multiplier format string.
            sponsorConfig.text =
                    String.format(
                            res.getString(R.string._challenge_benefit_mult_format),
                            Functions.formatFloat(challenge.getSupportMult(), decimalFormat));
            idemConfig.text = res.getString(R.string._challenge_supported_benefit_text);
            benefitsSupported.setTwoSizeText(sponsorConfig, idemConfig);
            sponsorConfig.text =
                    String.format(
                            res.getString(R.string._challenge_benefit_mult_format),
                            Functions.formatFloat(challenge.getApproveMult(), decimalFormat));
            idemConfig.text = res.getString(R.string._challenge_approved_benefit_text);
            benefitsApproved.setTwoSizeText(sponsorConfig, idemConfig);
            sponsorConfig.text =
                    String.format(
                            res.getString(R.string._challenge_benefit_mult_format),
                            Functions.formatFloat(challenge.getImplementMult(), decimalFormat));
            idemConfig.text = res.getString(R.string._challenge_implemented_benefit_text);
            benefitsImplemented.setTwoSizeText(sponsorConfig, idemConfig);
        }

        // Benefits stay hidden for a proposed challenge, and in that case their texts are not set
        // either.
        benefitsContainer.setVisibility( proposed ? View.GONE : View.VISIBLE);
    }

    /**
     * The four known RewardFor values map to fixed resource strings. Any other value uses the free
     * text from getRewardOther, and a null type gives null.
     */
    private String getRewardDescForChallenge(Resources res, ChallengeDetail chall) {
        String rewardFor;

        ChallengeDetail.RewardFor type = chall.getRewardFor();
        if(type == null) {
            rewardFor = null;
        } else {
            switch (type) {
                case TEAM_ON_ALL_IDEAS:
                    rewardFor = res.getString(R.string._challenge_reward_team_on_all_ideas);
                    break;
                case TEAM_ON_ALL_IDEAS_FUNDED:
                    rewardFor = res.getString(R.string._challenge_reward_team_on_all_ideas_funded);
                    break;
                case TEAM_ON_IDEA_MORE_FUNDED:
                    rewardFor = res.getString(R.string._challenge_reward_team_on_idea_more_funded);
                    break;
                case TEAM_ON_IDEAS_PILOTED:
                    rewardFor = res.getString(R.string._challenge_reward_team_on_ideas_piloted);
                    break;
                default:
                    rewardFor = chall.getRewardOther(); break;
            }
        }

        return rewardFor;
    }

    private void configurePagerWithChallenge(ViewPager pager, CirclePageIndicator pageIndicator, ChallengeDetail chall) {
        // The array is copied into an ArrayList because the list from Arrays.asList has a fixed
        // size and does not support the remove and add calls below.
        List<FileInfo> imageList=new ArrayList<>(Arrays.asList(chall.getImages()));
        String mainImage = chall.getMainPhoto();
        // move the main photo to the first page
        if (imageList.size() > 1) {
            for (FileInfo image: imageList) {
                if ( image.getUrl().equalsIgnoreCase(mainImage) ) {
                    // Example: with [A, B, C] and C as the main photo, remove gives [A, B], set(0,
                    // C) gives [C, B] and returns A, and add gives [C, B, A]. The break is needed
                    // because the list changes while the for-each loop is running over it.
                    imageList.remove(image);
                    FileInfo elem = imageList.set(0, image);
                    imageList.add(elem);
                    break;
                }
            }
        }
        NXTPageAdapter<FileInfo,SimplePagerBaseImageFragment> adapter = new NXTPageAdapter<FileInfo,SimplePagerBaseImageFragment>(getChildFragmentManager(),
                imageList, SimplePagerBaseImageFragment.class, getConfigurator(imageList));
        pager.setAdapter(adapter);
        // The dot indicator is shown only when there is more than one page to switch between.
        if (imageList!=null && imageList.size()>1) {
            pageIndicator.setViewPager(pager, 0);
        } else {
            pageIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Each page fragment gets its image URL. Only the first item, compared by reference, also gets
     * transitionIndex, so only the main image takes part in the shared-element transition.
     */
    private NXTPageAdapter.NXTPageFragmentConfigurator<FileInfo> getConfigurator(final List<FileInfo> imageList){
        return new NXTPageAdapter.NXTPageFragmentConfigurator<FileInfo>(){

            @Override
            public void addConfigurationToItem(FileInfo item, Bundle args) {
                if (item == imageList.get(0)) {
                    args.putInt("NXT_extra_transition_index", transitionIndex);
                }
                args.putSerializable("extra_image_url", item.getUrl());
            }
        };
    }

    /**
     * The loader and the main content are always shown opposite each other.
     */
    private void setLoadingShown(boolean shown) {
        loader.setVisibility(shown ? View.VISIBLE:View.GONE);
        challenge_detail_main_layout.setVisibility(shown ? View.GONE:View.VISIBLE);
    }

    private ChallengeDetailController.UI getChallengeDetailListener() {
        return new ChallengeDetailController.UI() {
            @Override
            public void loading() {
                setLoadingShown(true);
            }

            @Override
            public void onDownloadError(String msg) {
                setLoadingShown(false);
                ChallengeDetailFragment.this.showErrorView(msg);
            }

            @Override
            public void onDownloadOK() {
                // The download can finish after the fragment has left its activity; in that case
                // the views are not reconfigured.
                if (getActivity()!=null) {
                    hideErrorView();
                    setLoadingShown(false);
                    // The controller's copy holds the fields that were missing when the challenge
                    // arrived with only an id.
                    challenge = controller.getChallengeDetail();//update challenge info because we have more challenge info now
                    configureView(layout);
                }
            }

        };
    }



    private View.OnClickListener showIdeasListener =  new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // All ideas of the challenge are passed wrapped in Ideas, and the detail screen opens
            // at position 0.
            Idea [] ideas = challenge.getIdeas();

            //create the intent
            Intent intentDetail = new Intent(getActivity(), IdeaDetailActivity.class);

            //put the ideas in the intent
            intentDetail.putExtra("extra_ideas", new Ideas(ideas));

            //start at the first idea
            intentDetail.putExtra("extra_item_position", 0);

            //put the flag to show the idea detail
            intentDetail.putExtra("extra_show_detail", true);

            //launch activity
            startActivity(intentDetail);
        }
    };

    private View.OnClickListener showVideoListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Bundle bExt = new Bundle();
            // The raw URL is passed on; the button is visible only when this value is non-empty.
            bExt.putString("extra_uri", challenge.getVideoURL());
            Controller.openApp(getActivity(),  Constants.AppType.BROWSER, bExt, getActivity(), null);
        }
    };

    private View.OnClickListener showProfileClickListener= new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (context != null) {
                String email = null;
                // The index defaults to the sponsor and switches to the proposer index when the
                // proposer row was tapped. Any other view leaves email null and nothing is
                // launched.
                int INDEX = TRANSITION_SPONSOR_PROFILE_INDEX;
                if (v.equals(sponsor)) {
                    email = challenge.getSponsorEmail();
                }else if (v.equals(proposer)) {
                    email = challenge.getProposerEmail();
                    INDEX = TRANSITION_PROPOSER_PROFILE_INDEX;
                }
                if (email != null) {
                    ManagedImageView img = (ManagedImageView) v.findViewById(R.id.challenge_person_image);
                    Activity activity = getActivity();
                    // The name is built with the same transition, index and 0 as
                    // configureViewTransition on the next line, so the shared image matches in the
                    // profile activity.
                    String transitionName = NXTTransitionHelper.getViewTransitionName(activity, NXTTransitionHelper.NXTTransition.RANKING_TO_USER_PROFILE, INDEX, 0);
                    NXTTransitionHelper.configureViewTransition(activity, img, NXTTransitionHelper.NXTTransition.RANKING_TO_USER_PROFILE, INDEX, 0);
                    IntentHelper.launchActivityFromViewWithTransition(activity, img, transitionName, IntentHelper.getIntentForLaunchUserProfileActivity(getActivity(), email, img.getUrl(), null, INDEX));
                }
            }
        }
    };
}
