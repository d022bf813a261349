/*
 * Shows admin dashboard statistics for a selectable date range. onCreate builds the controller and
 * a default range ending yesterday, and onResume asks the controller for data at the range end.
 * The controller's callbacks toggle the loader, show the error view, or pass the loaded model to
 * loadDataFromModel. That method fills the text views and starts the clip-image animations through
 * the ViewHolder. Tapping the date label opens a date picker whose choice resets startDate and
 * endDate and requests data again.
 */
package com.syreno.nextinit.dashboard;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.framework.library.util.Functions;
import com.framework.library.view.NXTClippedManagedImageView;
import com.framework.library.view.TwoSizedSpannableTextView;
import com.syreno.nextinit.NextinitBaseFragment;
import com.syreno.nextinit.R;
import com.syreno.nextinit.helpers.EventTrackingHelper;
import com.syreno.nextinit.managers.TrackingManager;
import com.syreno.nextinit.model.NXTDashboardActivity;
import com.syreno.nextinit.util.Utils;
import com.syreno.nextinit.util.layout.ColorManager;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Calendar;
import java.util.Date;

/**
 * Fragment showing the admin dashboard
 */
public class NXTDashboardFragment extends NextinitBaseFragment implements NXTDashboardActivityController.UI {

	/**
	 * Built in onCreateView, which runs before onResume issues the request whose success ends in
	 * loadDataFromModel.
	 */
	private ViewHolder viewHolder;
	private NXTDashboardActivityController controller;
	/**
	 * The range shown in the date label; endDate's timestamp is also what each request sends.
	 */
	private Date endDate, startDate;

	/**
	 * Offset in days between start and end of the default range; the picker opens this many days
	 * before endDate.
	 */
	private final int numDaysPrev = 6;

	/**
	 * Looks up the dashboard views once and owns the clip-image setup and animation that
	 * loadDataFromModel uses.
	 */
	private class ViewHolder {

		final TextView date;

		final View userActivity;
		final View userActive;
		final View userTotal;

		final View webVG;
		final View mobileVG;

		final View iosVG;
		final View androidVG;

		final View ideasCreated;
		final View ideasImplemented;
		final View ideaVisits;
		final View activeUsers;
		final View investments;
		final View comments;

		public ViewHolder(View parent) {
			date = (TextView) parent.findViewById(R.id.dashboard_date);

			userActivity = parent.findViewById(R.id.dasboard_activity);
			userActive = parent.findViewById(R.id.dasboard_active_users);
			userTotal = parent.findViewById(R.id.dasboard_total_users);

			webVG = parent.findViewById(R.id.dashboard_web);
			mobileVG = parent.findViewById(R.id.dashboard_mobile);
			iosVG = parent.findViewById(R.id.dashboard_ios);
			androidVG = parent.findViewById(R.id.dashboard_android);

			// Initial preparations (and configuration)
			createImageClip(webVG, R.drawable.dashboard_desktop);
			createImageClip(mobileVG, R.drawable.dashboard_mobile);
			createImageClip(iosVG, R.drawable.dashboard_ios);
			createImageClip(androidVG, R.drawable.dashboard_android);

			// iOS and Android texts use half of the medium text size
			TwoSizedSpannableTextView txt = (TwoSizedSpannableTextView) iosVG.findViewById(R.id.dashboard_text);
			// For example, a medium size of 32 px gives 16 px; setting it in pixel units keeps the
			// resolved dimension from being scaled again.
			float textSize = parent.getContext().getResources().getDimension(R.dimen.text_size_medium) / 2f;
			txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

			TwoSizedSpannableTextView txt1 =  (TwoSizedSpannableTextView) androidVG.findViewById(R.id.dashboard_text);
			txt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);


			ideasCreated = parent.findViewById(R.id.dashboard_ideas_created);
			ideasImplemented = parent.findViewById(R.id.dashboard_ideas_implemented);
			ideaVisits = parent.findViewById(R.id.dashboard_idea_visits);
			activeUsers = parent.findViewById(R.id.dashboard_active_users);
			investments = parent.findViewById(R.id.dashboard_investments);
			comments = parent.findViewById(R.id.dashboard_comments);


			// Puts the calendar icon to the left of the date text.
			date.setCompoundDrawablesWithIntrinsicBounds(ResourcesCompat.getDrawable(parent.getResources(), R.drawable.calendar_ic, null), null, null, null);

		}

		// Useful for show different bitmaps in progress and clip them

		private void createImageClip(View imageGroup, int imgId) {
			// The group stays hidden until animateImage shows it. The image becomes two layers: a
			// light-gray copy behind, and a corporate-colored copy in front whose visible height
			// follows the image level.
			imageGroup.setVisibility(View.INVISIBLE);

			NXTClippedManagedImageView img = (NXTClippedManagedImageView) imageGroup.findViewById(R.id.dashboard_img);

			Context c = imageGroup.getContext();

			// Get base clip drawable (container with two drawables and two ids)
			LayerDrawable layerDrawable = (LayerDrawable) c.getResources().getDrawable(R.drawable.clip_drawable);

			// Create a light gray instance of desired bitmap
			Drawable bmp = ResourcesCompat.getDrawable(c.getResources(), imgId, null);

			// SRC_ATOP keeps the bitmap's alpha and replaces its colors, so the shape stays the
			// same and only its color changes.
			bmp.setColorFilter(new PorterDuffColorFilter(c.getResources().getColor(R.color.chall_light_gray), PorterDuff.Mode.SRC_ATOP));

			// Then set it to background in clip drawable
			layerDrawable.setDrawableByLayerId(R.id.clip_drawable_bg, bmp);

			// Create a tinted corporate instance of image
			Drawable tintedDrawable = bmp.getConstantState().newDrawable().mutate();
			
			// The copy is mutated so it owns its state; otherwise this filter would land on the
			// state shared with bmp and recolor the gray background as well.
			tintedDrawable.setColorFilter(new PorterDuffColorFilter(ColorManager.getCorporateColor(c), PorterDuff.Mode.SRC_ATOP));

			// Then wrap it into a clip drawable (clipped vertically from the bottom)
			ClipDrawable cDrawable = new ClipDrawable(tintedDrawable, Gravity.BOTTOM, ClipDrawable.VERTICAL);

			// Then set it to foreground in clip drawable
			layerDrawable.setDrawableByLayerId(R.id.clip_drawable_top, cDrawable);

			// Finally, use the composed clip image as drawable
			img.setImageDrawable(layerDrawable);
		}

		/**
		 * normalizedPercent is expected in 0..1. The group becomes visible, the front layer grows
		 * from empty to that share over one second after startDelay ms, and the label gets the
		 * two-part text.
		 */
		public void animateImage(View dashboardImageGroup, float normalizedPercent, String firstText, String secondText, String separator, int startDelay) {
			dashboardImageGroup.setVisibility(View.VISIBLE);

			Context c = dashboardImageGroup.getContext();

			TwoSizedSpannableTextView txt = (TwoSizedSpannableTextView) dashboardImageGroup.findViewById(R.id.dashboard_text);
			NXTClippedManagedImageView img = (NXTClippedManagedImageView) dashboardImageGroup.findViewById(R.id.dashboard_img);

			// The amount of "clipped" image (drawable levels go from 0 to 10000)
			final int imgLevel = (int) (10000f * normalizedPercent);

			// Animates the image level up to the clipped amount
			ObjectAnimator oa = new ObjectAnimator();
			oa.setDuration(1000);
			oa.setStartDelay(startDelay);
			// Example: 0.3 gives level 3000, so the front layer shows the bottom 30 percent; a NaN
			// share casts to 0 and leaves only the gray layer.
			oa.setIntValues(0, imgLevel);
			oa.setTarget(img);
			// The animator calls the view's setImageLevel on each frame; the level passes through
			// the layer drawable to the ClipDrawable, which sets how much of the front image
			// shows.
			oa.setPropertyName("ImageLevel");
			oa.start();

			// Set initial level
			img.setImageLevel(0);

			// Configuration of the "first text" (big and primary colored)
			TwoSizedSpannableTextView.Configuration firstConfig = new TwoSizedSpannableTextView.Configuration();

			// Configuration of the "second text" (rest of text with default text color)
			TwoSizedSpannableTextView.Configuration secondConfig = new TwoSizedSpannableTextView.Configuration();

			firstConfig.fontColor = ColorManager.getCorporateColor(c);
			secondConfig.fontColor = txt.getCurrentTextColor();

			firstConfig.fontTypeFace = Typeface.BOLD;
			// The first text is drawn bold, at twice the view's size and in the corporate color;
			// the second keeps the view's current color.
			firstConfig.fontSizeMult = 2f;

			secondConfig.text = secondText;
			firstConfig.text = firstText;

			// Update with new text
			txt.setTwoSizeText(firstConfig, secondConfig, separator);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is not attached here; the container only supplies layout parameters.
		View v = inflater.inflate(R.layout.fragment_admin_dashboard, container, false);

		// The loader and error view are prepared before any data callback can call showLoading or
		// showErrorView.
		loadLoader (v);
		loadErrorView(v);

		viewHolder = new ViewHolder(v);

		viewHolder.date.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker opens at endDate minus numDaysPrev, which is startDate for the
				// default range.
				Calendar now = Calendar.getInstance();

				now.setTime(endDate);
				now.add(Calendar.DAY_OF_MONTH, -numDaysPrev);

				DatePickerDialog dpd = DatePickerDialog.newInstance(
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePickerDialog view, int year, int monthOfYear,
									int dayOfMonth) {
								Calendar calendar = Calendar.getInstance();
								// Only the date fields are set, so the time of day stays at the
								// current clock time.
								calendar.set(year, monthOfYear, dayOfMonth);

								startDate = calendar.getTime();
								// When the picker reports no highlighted end, the range collapses
								// to the single picked day; only endDate's timestamp is then
								// passed to the controller.
								Calendar calendarEnd = view.getMaxHightlightedDate();

								if (calendarEnd != null) {
									endDate = calendarEnd.getTime();
								} else {
									endDate = startDate;
								}

								controller.requestDashboardActivity(endDate.getTime());
								TrackingManager.NXTTrackerEventConfigurationBuilder trackerBuilder = new TrackingManager.NXTTrackerEventConfigurationBuilder();
								trackerBuilder.setCategory(EventTrackingHelper.EventType.EventTrackingTypeDashboardDatePicker.getCategory());
								trackerBuilder.setAction(EventTrackingHelper.EventType.EventTrackingTypeDashboardDatePicker.getAction());
								EventTrackingHelper.trackEvent(trackerBuilder.build());
							}
						}, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));

				dpd.setAccentColor(ColorManager.getCorporateColor(getActivity()));
				dpd.setPreviousOrNextHighlightedDays(numDaysPrev, false);
				// The latest selectable day is yesterday, matching the default endDate from
				// onCreate.
				final Calendar maxDate = Calendar.getInstance();
				maxDate.add(Calendar.DAY_OF_MONTH, -1);
				dpd.setMaxDate(maxDate);

				// The earliest selectable day is limited only once a dashboard has loaded and
				// reports a start date.
				if (controller.getDashboard() != null && controller.getDashboard().getStartDate() != null) {
					Calendar minDate = Calendar.getInstance();
					minDate.setTime(controller.getDashboard().getStartDate());
					dpd.setMinDate(minDate);
				}


				dpd.show(getActivity().getFragmentManager(), "Datepickerdialog");
			}
		});

		return v;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TrackingManager.trackView(EventTrackingHelper.CategoryType.CategoryTypeDASHBOARD.getCategory(), getActivity());

		// Created here, before any view exists, so that onResume can call it.
		controller = new NXTDashboardActivityController(this);

		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, -1);

		// Six days: 6 × 24 × 60 × 60 × 1000 = 518,400,000 ms, so startDate falls six days before
		// yesterday, a seven-day span counting both ends.
		long ONE_WEEK_MS = 6L * 24L * 60L * 60L * 1000L; 

		endDate = calendar.getTime();
		calendar.setTimeInMillis(endDate.getTime() - ONE_WEEK_MS);
		startDate = calendar.getTime();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so returning to the fragment refetches data for the current
		// endDate, including a range picked earlier.
		controller.requestDashboardActivity(endDate.getTime());
	}

	@Override
	public void loading() {
		showLoading();
	}

	@Override
	public void onActivityOk() {
		// The controller stores the dashboard before calling back, so getDashboard returns the new
		// data here.
		hideLoading();
		loadDataFromModel(controller.getDashboard());
	}

	@Override
	public void onActivityError(String error) {
		// The message is either derived from the connection exception or the generic info error
		// string, as chosen by the controller.
		hideLoading();
		super.showErrorView(error);
	}


	/**
	 * Loads the given dashboard data into the views
	 * @param dashboard with data to set
	 */
	private void loadDataFromModel(NXTDashboardActivity dashboard) {
		Context c = getActivity();
		// getActivity is null once the fragment is detached, and then nothing is updated.
		if (c != null) {

			if (dashboard == null) {
				// A null model is replaced by a fresh instance so the views are still filled.
				dashboard = new NXTDashboardActivity();
			}

			// Set text for from a date to another
			String fromFormat = c.getString(R.string._dashboard_date_from);
			String toFormat = c.getString(R.string._dashboard_date_to);
			viewHolder.date.setText(String.format(fromFormat, Functions.formatDateShort(startDate, Utils.currentLocale(getActivity()))));
			// This appends the "to" part, after a space, to the "from" text set on the previous
			// line.
			viewHolder.date.setText(viewHolder.date.getText() + " " + String.format(toFormat, Functions.formatDateShort(endDate, Utils.currentLocale(getActivity()))));

			// User activity
			TextView activityValue = (TextView) viewHolder.userActivity.findViewById(R.id.tv_left);
			TextView activityLabel = (TextView) viewHolder.userActivity.findViewById(R.id.tv_right);
			String activityFormat = c.getString(R.string._dashboard_activity_left);
			// The cast truncates, e.g. 0.456 becomes 45.
			int percent = (int) (dashboard.getActivityNormalizedPercent() * 100f);

			activityValue.setMaxLines(1);
			activityLabel.setMaxLines(1);

			// setTextSize(float) uses scaled pixels.
			activityValue.setTextSize(32.0f);
			activityLabel.setTextSize(20.0f);

			activityValue.setText(String.format(activityFormat, percent));
			activityLabel.setText(c.getString(R.string._dashboard_activity_right));
			// User active
			TextView activeValue = (TextView) viewHolder.userActive.findViewById(R.id.tv_left);
			TextView activeLabel = (TextView) viewHolder.userActive.findViewById(R.id.tv_right);

			activeValue.setMaxLines(1);
			activeValue.setTextSize(20.0f);
			activeLabel.setTextSize(13.0f);

			activeValue.setText(String.valueOf(dashboard.getActiveUsers()));
			activeLabel.setText(c.getString(R.string._dashboard_user_active_right));
			activeLabel.setTypeface(Typeface.DEFAULT);
			// User total
			TextView totalValue = (TextView) viewHolder.userTotal.findViewById(R.id.tv_left);
			TextView totalLabel = (TextView) viewHolder.userTotal.findViewById(R.id.tv_right);

			totalValue.setMaxLines(1);
			totalValue.setTextSize(20.0f);
			totalLabel.setTextSize(13.0f);

			totalValue.setText(String.valueOf(dashboard.getTotalUsers()));
			totalLabel.setText(c.getString(R.string._dashboard_user_total_right));
			totalLabel.setTypeface(Typeface.DEFAULT);

			// Web access
			int webAccess = dashboard.getAccessesDesktop();

			// Mobile access
			int mobileAccess = dashboard.getAccessesMobile();

			// Total access (for perform normalization)
			float totalAccess = webAccess + mobileAccess;

			// Common text to be used withing image animation of web and mobile
			String secondText = c.getString(R.string._dashboard_desktop_access);

			// Web and mobile shares are normalized by their sum; e.g. 30 and 70 give 0.3 and 0.7.
			// If both are zero, the division yields NaN and both images stay empty. Delays of 0
			// and 200 ms stagger the two animations.
			viewHolder.animateImage(viewHolder.webVG, (float) webAccess / totalAccess, String.valueOf(webAccess), secondText, "\n", 0);

			secondText = c.getString(R.string._dashboard_mobile_access);

			viewHolder.animateImage(viewHolder.mobileVG, (float) mobileAccess / totalAccess, String.valueOf(mobileAccess), secondText, "\n", 200);

			// Android access
			int androidAccess = dashboard.getAccessesAndroid();

			// iOS access
			int iOSAccess = dashboard.getAccessesiOS();

			// Total device specific access (for perform normalization)
			float totalMobileAccess = androidAccess + iOSAccess;

			// Common text to be used withing image animation of ios and android (all)
			secondText = "";

			// iOS and Android shares use the mobile-only total and both start after 500 ms; the
			// empty second text and separator leave only the number in the label.
			viewHolder.animateImage(viewHolder.iosVG, (float) iOSAccess / totalMobileAccess, String.valueOf(iOSAccess), secondText, "", 500);
			viewHolder.animateImage(viewHolder.androidVG, (float) androidAccess / totalMobileAccess, String.valueOf(androidAccess), secondText, "", 500);

			// Grid data

			Resources resources = viewHolder.ideasCreated.getResources();

			// All grid labels share this color, while each value gets its own fixed color.
			final int colorBlack87 = resources.getColor(R.color.black_87);

			TextView ideasCreatedValue = (TextView) viewHolder.ideasCreated.findViewById(R.id.tv_left);
			TextView ideasCreatedLabel = (TextView) viewHolder.ideasCreated.findViewById(R.id.tv_right);

			ideasCreatedValue.setTextColor(0xFFFFCD40);
			ideasCreatedLabel.setText(c.getResources().getString(R.string._dashboard_ideas_created));
			ideasCreatedValue.setText(String.valueOf(dashboard.getIdeasCreated()));
			ideasCreatedLabel.setTextColor(colorBlack87);

			TextView ideasImplementedValue = (TextView) viewHolder.ideasImplemented.findViewById(R.id.tv_left);
			TextView ideasImplementedLabel = (TextView) viewHolder.ideasImplemented.findViewById(R.id.tv_right);

			ideasImplementedValue.setTextColor(0xFF9E9E9E);

			ideasImplementedLabel.setText(c.getResources().getString(R.string._dashboard_ideas_implemented));
			ideasImplementedValue.setText(String.valueOf(dashboard.getIdeasImplemented()));
			ideasImplementedLabel.setTextColor(colorBlack87);

			TextView ideaVisitsValue = (TextView) viewHolder.ideaVisits.findViewById(R.id.tv_left);
			TextView ideaVisitsLabel = (TextView) viewHolder.ideaVisits.findViewById(R.id.tv_right);
			ideaVisitsValue.setTextColor(0xFF63FFE4);

			//Idea visits
			ideaVisitsLabel.setText(c.getResources().getString(R.string._dashboard_idea_visits));
			ideaVisitsValue.setText(String.valueOf(dashboard.getIdeaVisits()));
			ideaVisitsLabel.setTextColor(colorBlack87);

			//Active users
			TextView activeUsersValue = (TextView) viewHolder.activeUsers.findViewById(R.id.tv_left);
			TextView activeUsersLabel = (TextView) viewHolder.activeUsers.findViewById(R.id.tv_right);
			activeUsersValue.setTextColor(0xFFFA5D7F);
			activeUsersLabel.setText(c.getResources().getString(R.string._dashboard_active_users));
			activeUsersValue.setText(String.valueOf(dashboard.getActiveUsers()));
			activeUsersLabel.setTextColor(colorBlack87);

			//investments
			TextView investmentsValue = (TextView) viewHolder.investments.findViewById(R.id.tv_left);
			TextView investmentsLabel = (TextView) viewHolder.investments.findViewById(R.id.tv_right);
			investmentsValue.setTextColor(0xFFD19600);
			investmentsLabel.setText(c.getResources().getString(R.string._dashboard_investments_made));
			investmentsValue.setText(String.valueOf(dashboard.getInvestments()));
			investmentsLabel.setTextColor(colorBlack87);

			//comments
			TextView commentsValue = (TextView) viewHolder.comments.findViewById(R.id.tv_left);
			TextView commentsLabel = (TextView) viewHolder.comments.findViewById(R.id.tv_right);
			commentsValue.setTextColor(0xFF00D24C);
			commentsLabel.setText(c.getResources().getString(R.string._dashboard_published_comments));
			commentsValue.setText(String.valueOf(dashboard.getComments()));
			commentsLabel.setTextColor(colorBlack87);
		}
	}
}
