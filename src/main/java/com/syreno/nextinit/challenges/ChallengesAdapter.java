/*
 * Binds a list of ChallengeDetail items into list rows. Each row shows an image, the remaining
 * time as an animated ring and a day count, the title, the sponsor or proposer, the idea count and
 * three benefit multipliers. Rows are recycled through a ViewHolder stored as the view tag. The
 * holder remembers the challenge it last showed, and all binding work is skipped when a row gets
 * the same challenge again (compared with equals). Image downloads take their scroll state from
 * the NXTScrollableListenerAdapter base, and setItems swaps the list and asks for a redraw.
 */
package com.syreno.nextinit.challenges;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrodex.chart.PieGraphAnimated;
import com.framework.library.util.Functions;
import com.framework.library.view.AnimatedCircledView;
import com.framework.library.view.CircledView;
import com.framework.library.view.ManagedImageView;
import com.framework.library.view.TwoSizedSpannableTextView;
import com.syreno.nextinit.R;
import com.syreno.nextinit.adapter.NXTScrollableListenerAdapter;
import com.syreno.nextinit.helpers.NXTTransitionHelper;
import com.syreno.nextinit.model.ChallengeDetail;
import com.syreno.nextinit.util.NFunctions;
import com.syreno.nextinit.util.Utils;
import com.syreno.nextinit.util.layout.ColorManager;

import java.util.Date;
import java.util.List;

public class ChallengesAdapter extends NXTScrollableListenerAdapter {
	private List<ChallengeDetail> items;
	/**
	 * Loaded from resources the first time getView runs, then reused for every row.
	 */
	private Drawable defaultDrawable = null;
	private Drawable userDrawable = null;
	
	static class ViewHolder {
		public ManagedImageView challengeImage;
		public TwoSizedSpannableTextView challengeDaysLeft;
		public CircledView challengeCircledView;
		public AnimatedCircledView challengeAnimCircledView;
		public PieGraphAnimated bottomGraph;
		public PieGraphAnimated topGraph;
		public TextView challengeTitle;
		public TextView sponsorName;
		public ManagedImageView sponsorImage;
		public ManagedImageView sponsorImageBG;
		public TextView benefits;
		public TwoSizedSpannableTextView numIdeas;
		/**
		 * The challenge this row last displayed. getView compares it with the incoming item to
		 * decide whether to rebind.
		 */
		public ChallengeDetail challenge;
		public View sponsorContainerView;
		public View bottomLayout;
	}
	
	public ChallengesAdapter(List<ChallengeDetail> items) {
		this.items = items;
	}
	
	public void setItems(List<ChallengeDetail> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// items must not be null; an empty list makes isEmpty return true.
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public boolean isEmpty() {
		return getCount() == 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		Resources res = inflater.getContext().getResources(); 		
		final int DARK_GRAY = res.getColor(R.color.chall_dark_gray);
		final int MEDIUM_GRAY = res.getColor(R.color.chall_medium_gray);
		final int VERY_LIGHT_GRAY =  res.getColor(R.color.chall_very_light_gray);
		
		@SuppressWarnings("unused")
		int color = ColorManager.getCorporateColor(parent.getContext());
				
		if (defaultDrawable == null) {
	        defaultDrawable = parent.getResources().getDrawable(R.drawable.bg_idea_list);
	        userDrawable = parent.getResources().getDrawable(R.drawable.user_generico);
		}
        
		ViewHolder viewHolder;
		if (convertView == null) {
			// Inflating with a null root means the layout_ attributes on the item's root view are
			// not applied; the SuppressLint above silences the lint warning for that.
			convertView = inflater.inflate(R.layout.layout_challenge_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.challengeImage = (ManagedImageView)convertView.findViewById(R.id.challenge_image);
			viewHolder.challengeImage.setGridview(true);
			viewHolder.challengeDaysLeft = (TwoSizedSpannableTextView)convertView.findViewById(R.id.challenge_days_left);
			
			viewHolder.bottomGraph = (PieGraphAnimated)convertView.findViewById(R.id.piegraph_big);
			viewHolder.topGraph = (PieGraphAnimated)convertView.findViewById(R.id.piegraph_small);
			
			viewHolder.challengeTitle = (TextView)convertView.findViewById(R.id.challenge_title);
			viewHolder.challengeCircledView = (CircledView)convertView.findViewById(R.id.challenge_circled_view);
			viewHolder.challengeAnimCircledView = (AnimatedCircledView)convertView.findViewById(R.id.challenge_animated_circled_view);
			viewHolder.sponsorImage = (ManagedImageView)convertView.findViewById(R.id.challenge_sponsor_image);
			viewHolder.sponsorImageBG = (ManagedImageView)convertView.findViewById(R.id.challenge_circle_bg);
			viewHolder.sponsorName = (TextView)convertView.findViewById(R.id.challenge_sponsor_name);
			viewHolder.numIdeas = (TwoSizedSpannableTextView)convertView.findViewById(R.id.challenge_num_ideas);
			viewHolder.benefits= (TextView)convertView.findViewById(R.id.challenge_benefits);
			viewHolder.sponsorContainerView = convertView.findViewById(R.id.challenge_sponsor_container_view);
			viewHolder.bottomLayout = convertView.findViewById(R.id.challenge_bottom_layout);
			convertView.setTag(viewHolder);
			
			// Colours and stroke width are set once, when the row is created, and recycled rows
			// keep them.
			viewHolder.challengeCircledView.setBgColor(DARK_GRAY);
			viewHolder.challengeAnimCircledView.setBgColor(MEDIUM_GRAY);
			viewHolder.challengeAnimCircledView.setMainColor(VERY_LIGHT_GRAY);
			viewHolder.challengeAnimCircledView.setStrokeWidth(10);
			
			// setLineSpacing(add, mult) with -1 and 1 pulls the lines one pixel closer and keeps
			// the normal multiplier.
			viewHolder.challengeDaysLeft.setLineSpacing(-1, 1);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		

		Date curDate = new Date();
		ChallengeDetail challenge = items.get(position);
		
		// When the same challenge is shown again, nothing below runs. The day count and ring,
		// which depend on the current date, therefore keep their earlier values.
		if (!challenge.equals(viewHolder.challenge)) {
			viewHolder.challenge = challenge;
					
			NXTTransitionHelper.configureViewTransition(inflater.getContext(), viewHolder.challengeImage, NXTTransitionHelper.NXTTransition.IDEA_LIST_TO_DETAIL_IMAGE, position, 0);
			NXTTransitionHelper.configureViewTransition(inflater.getContext(), viewHolder.sponsorImage, NXTTransitionHelper.NXTTransition.IDEA_LIST_TO_DETAIL_IMAGE, position, 1);
			
			int imageH = (int)res.getDimension(R.dimen.challenge_image_list_height);
			viewHolder.challengeImage.setScrolling(isScrolling());
			viewHolder.challengeImage.download(NFunctions.getUrl(challenge.getMainPhoto(),imageH), this.defaultDrawable, false);
	
			TwoSizedSpannableTextView.Configuration biggerConfig = new TwoSizedSpannableTextView.Configuration();
			TwoSizedSpannableTextView.Configuration smallerConfig = new TwoSizedSpannableTextView.Configuration();
	
			biggerConfig.fontSizeMult = 1.00f;
			biggerConfig.fontTypeFace = Typeface.BOLD;
			smallerConfig.fontSizeMult = 0.75f;
			
			// The ring is given the complement of the remaining share: with 0.25 of the time
			// remaining, the value passed is 0.75.
			float percentTimeLeft = Utils.getNormalizedPercentRemainingBetweenDates(challenge.getStarts(), challenge.getEnds(), curDate);
			viewHolder.challengeAnimCircledView .startAnimation(1, 1-percentTimeLeft);
			
			// Adds one to the day difference and clamps at zero. A difference of 2 shows 3, and
			// any difference below -1 shows 0.
			int numDays = Math.max(0,Utils.DaysBeetweenDates(curDate, challenge.getEnds())+1);
			biggerConfig.text = String.valueOf(numDays);	
			// The quantity string chooses the singular or plural form of the unit from numDays.
			smallerConfig.text = res.getQuantityString(R.plurals.days, numDays);
			viewHolder.challengeDaysLeft.setTwoSizeText(biggerConfig, smallerConfig);
			
			viewHolder.challengeAnimCircledView.setVisibility(View.VISIBLE);
	
			viewHolder.challengeTitle.setText(challenge.getName());
			
			ColorManager.setImageTintDrawable(viewHolder.sponsorImageBG, viewHolder.sponsorImage,inflater.getContext(), ColorManager.TintedImage.USER_GENERICO);
			
			// Non-proposed challenges show the sponsor and the bottom layout. Proposed ones show
			// the proposer, and GONE removes the bottom layout's space entirely.
			if (challenge.getStatus() != ChallengeDetail.Status.PROPOSED) {
				viewHolder.sponsorImage.setScrolling(isScrolling());
				viewHolder.sponsorImage.downloadWithTintedBg(challenge.getSponsorPhoto(), viewHolder.sponsorImageBG);
				viewHolder.sponsorName.setText(challenge.getSponsorName());
				viewHolder.bottomLayout.setVisibility(View.VISIBLE);
			} else {
				viewHolder.sponsorImage.setScrolling(isScrolling());
				viewHolder.sponsorImage.downloadWithTintedBg(challenge.getProposerPhoto(), viewHolder.sponsorImageBG);
				viewHolder.sponsorName.setText(challenge.getProposerName());
				viewHolder.bottomLayout.setVisibility(View.GONE);
			}
			// The two configs are reused from the day count, so only the text changes; the bold
			// style and size multipliers carry over.
			int numIdeas = challenge.getIdeasNumber();
			biggerConfig.text = String.valueOf(numIdeas);	
			smallerConfig.text = res.getQuantityString(R.plurals.ideas, numIdeas);
			
			viewHolder.numIdeas.setTwoSizeText(biggerConfig, smallerConfig);
			
			// The same format is applied to the support, approve and implement multipliers, one
			// per line.
			String benefitFormat = res.getString(R.string._challenge_benefit_mult_format);
			String decimalFormat = res.getString(R.string._challenge_decimal_format);
			StringBuilder benefitsStr = new StringBuilder();
			benefitsStr.append(String.format(benefitFormat, Functions.formatFloat(challenge.getSupportMult(), decimalFormat))).append("\n");
			benefitsStr.append(String.format(benefitFormat, Functions.formatFloat(challenge.getApproveMult(), decimalFormat))).append("\n");
			benefitsStr.append(String.format(benefitFormat, Functions.formatFloat(challenge.getImplementMult(), decimalFormat)));
			viewHolder.benefits.setText(benefitsStr);
			
			convertView.setTag(viewHolder);
		}
		
		return convertView;
	}

    	
}
