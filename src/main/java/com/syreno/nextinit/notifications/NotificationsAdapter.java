/*
 * Binds an array of notifications to list rows and acts as the listener for accept and reject
 * requests started from those rows. getView reuses row views through a ViewHolder stored as the
 * view tag, then fills in the unread marker, a title with the sender and the notification's age,
 * the type icon, the avatar or a tinted placeholder, the invite buttons or the stored answer, and
 * the body text parsed from HTML. Inline images in the body are swapped for the currency coin
 * icon, and links are stripped; when the notification points to an idea or challenge, the link
 * text keeps a highlight colour. A successful answer shows a toast and asks the fragment's
 * controller to download the list again.
 */
package com.syreno.nextinit.notifications;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.framework.library.view.ManagedImageView;
import com.framework.library.view.TwoSizedSpannableTextView;
import com.syreno.nextinit.R;
import com.syreno.nextinit.helpers.IntentHelper;
import com.syreno.nextinit.model.Notification;
import com.syreno.nextinit.util.Utils;
import com.syreno.nextinit.util.layout.ColorManager;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class NotificationsAdapter extends BaseAdapter implements Filterable, NotificationsAcceptRejectController.UINotificationsChangeStatus{

	private LayoutInflater inflater;
	private Notification[] notifications;
	private NotificationsFragment fragment;
	Context context;
	/**
	 * Holds the holder of the row bound most recently; the status callbacks below enable and
	 * disable buttons through it.
	 */
	ViewHolder viewHolder;
	/**
	 * Tinted rocket image, built once per adapter and used as the placeholder while sender photos
	 * download.
	 */
	private Drawable defaultDrawableRocket;

	public NotificationsAdapter(LayoutInflater inflater, Notification[] publications,NotificationsFragment fragment) {
		super();
		this.inflater = inflater;
		this.notifications = publications;
		this.fragment = fragment;
		this.context = fragment.getActivity();
		this.defaultDrawableRocket = ColorManager.getTintedImage(this.context, ColorManager.TintedImage.NOTIFICATIONS_ROCKET);
	}

	@Override
	public int getCount() {
		return notifications.length;
	}

	@Override
	public Object getItem(int position) {
		return notifications[position];
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so these are not stable notification identifiers.
		return position;
	}

	static class ViewHolder {
		ManagedImageView notification_icon;
		ManagedImageView notification_icon_bg;
		ImageView notification_icon2;
		TwoSizedSpannableTextView notification_title;
		TextView notification_text;
		ImageView notification_new;
		Button notification_accept;
		Button notification_reject;
		TextView notification_rejectedAccepted;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Notification notification = notifications[position];


		// A null convertView means no recycled row is available, so the layout is inflated and its
		// child views are looked up once and cached in the tag; recycled rows reuse those cached
		// references.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_notification_list_item,parent, false);
			viewHolder = new ViewHolder();			
			viewHolder.notification_icon = (ManagedImageView) convertView.findViewById(R.id.notification_icon_usuario);
			viewHolder.notification_icon_bg = (ManagedImageView) convertView.findViewById(R.id.notification_circle_bg);
			viewHolder.notification_icon2 = (ImageView) convertView.findViewById(R.id.notification_icon_actvidad);
			viewHolder.notification_title = (TwoSizedSpannableTextView) convertView.findViewById(R.id.notification_title);
			viewHolder.notification_text = (TextView) convertView.findViewById(R.id.notification_text);
			viewHolder.notification_new = (ImageView) convertView.findViewById(R.id.notification_new);			
			
			viewHolder.notification_accept= (Button) convertView.findViewById(R.id.notification_acept);
			viewHolder.notification_reject= (Button) convertView.findViewById(R.id.notification_reject);
			
			viewHolder.notification_rejectedAccepted= (TextView) convertView.findViewById(R.id.notification_rejectaccept_txt);
			
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}


		// A recycled row still carries the state of an earlier item, so each visibility and
		// listener below is set on every path.
		if (!notification.isReaded()) {
			viewHolder.notification_new.setVisibility(View.VISIBLE);
		} else {
			viewHolder.notification_new.setVisibility(View.GONE);
		}
		

		// A Date holds an absolute instant, so taking it from a UTC calendar does not change the
		// differences computed below.
		Date curUTCDate = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTime();
		Date createdDate = notification.getCreated();
		String timeText;
		
		// Picks the largest unit whose count is at least one: for example, 0 days and 3 hours
		// gives "3h", and 0 days, 0 hours and 45 minutes gives "45m"; under a minute the seconds
		// are shown, which can be "0s".
		long days = Utils.DaysBeetweenDates(createdDate, curUTCDate);
		if (days >= 1)
		{
			timeText = days + "d";
		}
		else
		{
			long hours = Utils.HoursBeetweenDates(createdDate, curUTCDate);
			if (hours >= 1)
			{
				timeText = hours + "h";
			}
			else
			{
				long min = Utils.MinutesBeetweenDates(createdDate, curUTCDate);
				if (min >= 1)
				{
					timeText = min + "m";
				}
				else
				{
					long seg = Utils.SecondsBeetweenDates(createdDate, curUTCDate);
					timeText = seg + "s";
				}
			}	
		}

        TwoSizedSpannableTextView.Configuration config1 = new TwoSizedSpannableTextView.Configuration();
        TwoSizedSpannableTextView.Configuration config2 = new TwoSizedSpannableTextView.Configuration();

        config1.fontTypeFace = Typeface.BOLD;
        config1.fontSizeMult = 1.1f;

        // Both title parts take the title view's current colour, so they match however the layout
        // styles it.
        config1.fontColor =  viewHolder.notification_title.getCurrentTextColor();

        // Without a sender, the first part's text is left unset.
        if(notification.getSender() != null ) config1.text = notification.getSender().getFullname();

        config2.fontSizeMult = 0.9f;
        config2.text = String.format(context.getString(R.string._creation_date_label), timeText);
        config2.fontColor = config1.fontColor;

        viewHolder.notification_title.setTwoSizeText(config1,config2, "\n") ;

        int icono = R.drawable.ic_menu_notifications_comment;
		// Only an icon value exactly equal to SYSTEM selects the flag, and any other value shows
		// the comment icon; getIcon must not return null here.
		if (notification.getIcon().compareTo("SYSTEM") == 0){
			icono = R.drawable.ic_menu_notifications_flag;
		}
				
		Drawable drawable = context.getResources().getDrawable(icono);
		viewHolder.notification_icon2.setImageDrawable(drawable);
		
		ColorManager.TintedImage imgDrawable = ColorManager.TintedImage.NONE;
		// Cleared first so a recycled row does not keep the previous sender's profile link.
		viewHolder.notification_icon.setOnClickListener(null);
		// Avatar choice in order: the sender's photo when it is present and non-empty, else a
		// target image when there is a challenge photo, else the rocket image; only the photo case
		// is clickable.
		if (notification.getSender() != null && notification.getSender().getPhoto() != null
				&& notification.getSender().getPhoto().length() > 0) {
			viewHolder.notification_icon.download(notification.getSender().getPhoto(),defaultDrawableRocket);
			viewHolder.notification_icon.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Activity act = (Activity)inflater.getContext();
					if (act instanceof Activity){
						IntentHelper.launchUserProfileActivity(act,notification.getSender().getEmail());
					}
				}
			});
		}
		else if (!TextUtils.isEmpty(notification.getChallengePhoto()))
		{
			imgDrawable = ColorManager.TintedImage.NOTIFICATIONS_TARGET;
		}
		else
		{
			imgDrawable = ColorManager.TintedImage.NOTIFICATIONS_ROCKET;
		}
		ColorManager.setImageTintDrawable(viewHolder.notification_icon_bg, viewHolder.notification_icon, context, imgDrawable);
		
        
		// Hidden by default and shown only for an answered invite, so recycled rows start clean.
		viewHolder.notification_rejectedAccepted.setVisibility(View.GONE);
		// Buttons apply only to INVITE notifications that carry a non-empty action.
		if (notification.getType() != null && notification.getType().compareTo("INVITE") == 0 && !TextUtils.isEmpty(notification.getAction())){
			
			//If the accepted status is not null, then
			//the user has answer to the notification
			if (notification.getAccepted() == null){
				viewHolder.notification_accept.setVisibility(View.VISIBLE);
				viewHolder.notification_reject.setVisibility(View.VISIBLE);
				// Each button gets its own controller, so an accept request and a reject request
				// from the same row do not cancel each other; both send the notification's email
				// code.
				viewHolder.notification_accept.setOnClickListener(new NotificationsClickListners(notification.getEmailCode(),true,new NotificationsAcceptRejectController(this)));
				viewHolder.notification_reject.setOnClickListener(new NotificationsClickListners(notification.getEmailCode(),false,new NotificationsAcceptRejectController(this)));
			}else {
				viewHolder.notification_accept.setVisibility(View.GONE);
				viewHolder.notification_reject.setVisibility(View.GONE);

				viewHolder.notification_rejectedAccepted.setVisibility(View.VISIBLE);
				
				String notifStatusTxt = getContext().getString(notification.hasBeenAcepted() ? R.string._request_accepted : R.string._request_rejected);
				viewHolder.notification_rejectedAccepted.setText(notifStatusTxt );
			}
		}else{
			
			viewHolder.notification_accept.setVisibility(View.GONE);
			viewHolder.notification_reject.setVisibility(View.GONE);
		}


		// With no image getter, images in the HTML title become placeholder ImageSpans, which the
		// next step replaces; the cast to Spannable relies on fromHtml returning an editable span
		// builder.
		Spanned span = Html.fromHtml(notification.getTitle(),null,null);
		
		// The coin icon is drawn at 0.8 size in the body text's default colour so it blends with
		// the surrounding words.
		int textColor = viewHolder.notification_text.getTextColors().getDefaultColor();
		span= replaceImagesForIcons(context, (Spannable)span, Utils.getCurrencySymbol(), 0.8f, textColor);
		// When the notification refers to an idea or a challenge, the link ranges stay highlighted
		// in the corporate colour; otherwise the links are simply removed.
		if (notification.getIdeaId() != null || notification.getChallendeId() != null)
		{
			int color = ColorManager.getCorporateColor(context);
			viewHolder.notification_text.setText(removeLinksReplaceWithColor((Spannable)span,color));
		}
		else
		{
			viewHolder.notification_text.setText(removeLinks((Spannable)span));
		}

		
	    return convertView;
	}
	
	/**
	 * Copies each link's range into a colour span before removing the link, so the text stays
	 * coloured but no longer acts as a URL.
	 */
	private Spannable removeLinksReplaceWithColor(Spannable link, int color)
	{
		for (URLSpan u : link.getSpans(0, link.length(), URLSpan.class)) {
			link.setSpan(new ForegroundColorSpan(color), link.getSpanStart(u),
					link.getSpanEnd(u), 0);
			link.removeSpan(u);
		}
		return link;
	}

	// Replaces every image span in the text with the currency coin icon.
	private Spannable replaceImagesForIcons(Context c, Spannable span, String coin, float size, int color) {

		// Get coin drawable.
		Drawable textViewDrawable = Utils.getCoinDrawable(context, coin, size, color);
		// Each image span is replaced in place with one shared coin drawable aligned to the text
		// baseline.
		for (ImageSpan u : span.getSpans(0, span.length(), ImageSpan.class)) {
			span.setSpan(new ImageSpan(textViewDrawable, ImageSpan.ALIGN_BASELINE), span.getSpanStart(u),
					span.getSpanEnd(u), 0);
			span.removeSpan(u);
		}
		return span;
	}

	private Spannable removeLinks(Spannable link) {
		
		
			// Removing spans inside this loop works because getSpans returns a separate array
			// rather than a live view.
			for (URLSpan u : link.getSpans(0, link.length(), URLSpan.class)) {
				link.removeSpan(u);
			}
		
		
	    return link;
	}


	@Override
	public Filter getFilter() {
		return null;
	}
	
	/****************************************************************************
	 * Notifications Change status functions
	 *****************************************************************************/
	@Override
	public void loadingNotificationsChageStatus() {
		// Disables both buttons so the same answer is not sent twice while a request is pending.
		viewHolder.notification_accept.setEnabled(false);
        viewHolder.notification_reject.setEnabled(false);
	}

	 
	@Override
	public void notificationChangeStatusComplete(boolean approved) {
		if(approved){
			Toast.makeText(context, R.string._request_accepted, Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(context, R.string._request_rejected, Toast.LENGTH_SHORT).show();
		}
		
		// The row is not updated locally; the whole list is fetched again so the stored answer
		// comes from the server.
		fragment.getController().downloadNotifications();
	}
	
	@Override
	public void notificationChangeStatusError(String error) {
		// Re-enables the buttons so the user can answer again after a failure.
		viewHolder.notification_accept.setEnabled(true);
        viewHolder.notification_reject.setEnabled(true);

        if(context != null && context != null)
        Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
	}
	
	
	 /***************************************************************************************
	 * Settings
	 ***************************************************************************************/ 
	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	
}
