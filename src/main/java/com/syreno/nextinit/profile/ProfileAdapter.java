/*
 * Binds a profile's activity entries to list rows. For each row it shows the formatted amount in
 * the corporate color with a coin, an HTML sentence picked by the activity's concept with the idea
 * title as an unstyled link, a tinted icon with the user's photo over it, and a short age label.
 * Rows are recycled through a ViewHolder kept in each view's tag. The shared viewHolder field must
 * point at the row being bound before ideaLink runs, because ideaLink reads the amount view's text
 * color from it.
 */
package com.syreno.nextinit.profile;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.library.view.ManagedImageView;
import com.syreno.nextinit.R;
import com.syreno.nextinit.model.Activities;
import com.syreno.nextinit.model.Profile;
import com.syreno.nextinit.util.Utils;
import com.syreno.nextinit.util.layout.ColorManager;

import java.util.Date;

public class ProfileAdapter extends BaseAdapter implements Filterable {

	private LayoutInflater inflater;
	private Profile profile;
	private Context context;
	/**
	 * Holds the row most recently bound by getView. ideaLink reads from it, so it is only valid
	 * while a row is being built.
	 */
	ViewHolder viewHolder;
	public ProfileAdapter(LayoutInflater inflater, Profile profile,Context context) {
		this.inflater = inflater;
		this.profile = profile;
		this.context = context;
	}

	@Override
	public Filter getFilter() {
		return null;
	}

	@Override
	public int getCount() {
		// Counts entries straight from the profile's array. The controller trims that array to the
		// concepts handled in getView before the list is shown.
		return profile.getActivities().length;
	}

	@Override
	public Object getItem(int position) {
		return profile.getActivities()[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated and its views looked up once. A recycled row brings its holder
		// back from the tag instead.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_profile_list_item,
					parent, false);

			viewHolder = new ViewHolder();
			viewHolder.profile_icon = (ManagedImageView) convertView
					.findViewById(R.id.profile_icon_usuario);
			viewHolder.profile_icon_bg = (ManagedImageView) convertView
					.findViewById(R.id.profile_icon_usuario_bg);
			viewHolder.profile_icon2 = (ImageView) convertView
					.findViewById(R.id.profile_icon_actvidad);
			viewHolder.profile_ammount = (TextView) convertView
					.findViewById(R.id.profile_ammount);
			viewHolder.profile_daysAgo = (TextView) convertView
					.findViewById(R.id.profile_daysAgo);
			viewHolder.profile_text = (TextView) convertView
					.findViewById(R.id.profile_text);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		Activities activity = profile.getActivities()[position];
		

		// The amount color is set here before any ideaLink call, because ideaLink copies this
		// view's current text color into each link.
		int corpColor = ColorManager.getCorporateColor(context);
		viewHolder.profile_ammount.setTextColor(corpColor);
		viewHolder.profile_ammount
				.setText(Utils.currencyFormat(activity.getAmount()));

		// The formatted amount is read back from the view with a leading space and handed to
		// addCoin together with the corporate color.
		String currencyText = " "
				+ viewHolder.profile_ammount.getText().toString();
		Utils.addCoin(context, viewHolder.profile_ammount, 1.3f, corpColor,
				currencyText);
		
		String concept = activity.getConcept();
        String img = profile.getUser().getPhoto();
		ColorManager.TintedImage idImage = ColorManager.TintedImage.USER_GENERICO;
		// Only DELETE_COMMENT, NEW_COMMENT and INVESTMENT append to this "me" prefix. The idea and
		// refund concepts below assign text outright and drop it, and any other concept leaves
		// just the prefix.
		String text = context.getString(R.string._me) + " ";
		
        // A compareToIgnoreCase result of 0 means a case-insensitive match, so "new_comment"
        // selects the same branch as "NEW_COMMENT".
        if(concept.compareToIgnoreCase("DELETE_COMMENT")==0){
			img =  profile.getUser().getPhoto();
			idImage =ColorManager.TintedImage.USER_GENERICO;
            text+= context.getString(R.string._delete_comment_concept)+ideaLink(activity.getIdea().getTitle());

        }else if(concept.compareToIgnoreCase("NEW_COMMENT")== 0){
			img =  profile.getUser().getPhoto();
			idImage = ColorManager.TintedImage.USER_GENERICO;
			text+= context.getString(R.string._new_comment_concept)+ideaLink(activity.getIdea().getTitle());
		}else if(concept.compareToIgnoreCase("INVESTMENT")== 0){
			idImage = ColorManager.TintedImage.NOTIFICATIONS_ROCKET;
			text+= context.getString(R.string._investment_concept)+" "+ideaLink(activity.getIdea().getTitle());

        }else if(concept.compareToIgnoreCase("IDEA_SUPPORTED")==0){
			idImage =  ColorManager.TintedImage.IC_COMMUNITY;
			// This branch and the approved and prototyped ones put the idea link between the
			// concept string and the benefit explanation, each separated by a space.
			text  =context.getString(R.string._idea_supported_concept)+" "+ideaLink(activity.getIdea().getTitle())+" "+context.getString(R.string._benefit_explanation);

        }else if(concept.compareToIgnoreCase("IDEA_APROVED")==0){
    		idImage = ColorManager.TintedImage.IC_INNOVATION;
			text =context.getString(R.string._idea_approved_concept)+" "+ideaLink(activity.getIdea().getTitle())+" "+context.getString(R.string._benefit_explanation);

        }else if(concept.compareToIgnoreCase("IDEA_PROTOTYPED")==0){
    		idImage  = ColorManager.TintedImage.IC_INNOVATION;
			text =context.getString(R.string._idea_prototyped_concept)+" "+ideaLink(activity.getIdea().getTitle())+" "+context.getString(R.string._benefit_explanation);

        }else if(concept.compareToIgnoreCase("CONCEPT_INVEST_REWARD")==0){
			idImage  = ColorManager.TintedImage.IC_COMMUNITY;
			text  =context.getString(R.string._idea_invest_reward_concept)+ideaLink(activity.getIdea().getTitle());

        }else if(concept.compareToIgnoreCase("ADMIN_REFUND")==0){
			idImage  = ColorManager.TintedImage.NOTIFICATIONS_ROCKET;
			// The refund text uses no idea, so it is the only branch that does not read
			// activity.getIdea().
			text = context.getString(R.string._admin_refund_concept);

        } 
		// The age uses the largest unit whose count is at least 1. For example, 0 days and 0 hours
		// but 40 minutes gives "40m", and 3 days gives "3d" without checking hours. Below one
		// minute it falls through to seconds.
		long days =Utils.DaysBeetweenDates(activity.getCreated(), new Date(System.currentTimeMillis()));
		String timeText ;
		if(days>=1){
			timeText = days+"d";
		}else{
			long hours =Utils.HoursBeetweenDates(activity.getCreated(), new Date(System.currentTimeMillis()));
			if(hours>=1){
				timeText = hours+"h";
			}else{
				long min = Utils.MinutesBeetweenDates(activity.getCreated(), new Date(System.currentTimeMillis()));
				if(min>=1){
					timeText = min+"m";
				}else{
					long seg =Utils.SecondsBeetweenDates(activity.getCreated(), new Date(System.currentTimeMillis()));
					timeText = seg+"s";
				}
			}
		}
  		viewHolder.profile_daysAgo.setText(String.format(context.getString(R.string._creation_date_label),timeText));

		// The sentence is parsed as HTML so that ideaLink's anchor becomes a link span. The
		// underline is then hidden and the link color is set to the corporate color.
		viewHolder.profile_text.setText( removeUnderLiningForLinks((Spannable) Html.fromHtml(text)));
		viewHolder.profile_text.setLinkTextColor(ColorManager.getCorporateColor(context));
		
		// The concept icon is tinted first. The user photo, set for every concept, is then
		// downloaded over that tinted background only when the URL is not null.
		ColorManager.setImageTintDrawable(viewHolder.profile_icon_bg,viewHolder.profile_icon, context, idImage);
        if (img != null ) {
        	
            viewHolder.profile_icon.downloadWithTintedBg(img,viewHolder.profile_icon_bg);
        }

		return convertView;
	}


	/**
	 * Adds, over the range of each URLSpan, an extra span whose draw step turns underlining off,
	 * then returns the same Spannable.
	 */
	private Spannable removeUnderLiningForLinks(Spannable link) {
	    for (URLSpan u : link.getSpans(0, link.length(), URLSpan.class)) {
	        link.setSpan(new UnderlineSpan() {
	                @Override
	                public void updateDrawState(TextPaint tp) {
	                    tp.setUnderlineText(false);
	                }
	                }, link.getSpanStart(u), link.getSpanEnd(u), 0);
	    }

	    return link;
	}
	/**
	 * Wraps the escaped title in an anchor whose inline color comes from the bound row's amount
	 * view. A null title yields null in the HTML string.
	 */
	private String ideaLink(String idea){
		// The title is user content, so it is escaped before being parsed as HTML
		String safeIdea = idea == null ? null : TextUtils.htmlEncode(idea);
		return "<a href='|' style=\"text-decoration:none; color: #"+viewHolder.profile_ammount.getCurrentTextColor() + "\"> " + safeIdea+"</a>";
	}
	
    /**
     * Caches a row's child views so recycled rows skip the findViewById lookups.
     */
    static class ViewHolder {
        ManagedImageView profile_icon;
        ManagedImageView profile_icon_bg;
        ImageView profile_icon2;
        TextView profile_ammount;
        TextView profile_text;
        TextView profile_daysAgo;
        
    }
}
