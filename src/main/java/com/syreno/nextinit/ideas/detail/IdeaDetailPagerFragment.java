/*
 * Shows a ViewPager that pages through idea details, with a position/count indicator above it.
 * onCreate reads the idea list, start position, show-detail flag and notification type from the
 * arguments, and onCreateView builds the adapter from them and keeps the indicator in step with
 * scrolling. Without a list, a single blank Idea is paged.
 */
package com.syreno.nextinit.ideas.detail;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syreno.nextinit.NextinitBaseFragment;
import com.syreno.nextinit.R;
import com.syreno.nextinit.helpers.NXTTransitionHelper;
import com.syreno.nextinit.model.Idea;
import com.syreno.nextinit.model.Ideas;

import java.util.Locale;

public class IdeaDetailPagerFragment extends NextinitBaseFragment {
	private ViewPager mViewPager;
	private TextView tvIndicator;

	private Ideas ideas;
	private int position;
	private boolean show_details;
	private int notifType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments must be present; missing keys default to position 0, details shown, and
		// notification type 0.
		Bundle args = getArguments();
		ideas = (Ideas) args.getSerializable("extra_ideas");
		position = args.getInt("extra_item_position");
		show_details = args.getBoolean("extra_show_detail", true);
		notifType = args.getInt("NXT_EXTRA_NOTIFICATION_TYPE", 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_idea_detail_pager,
				container, false);

		mViewPager = (ViewPager) rootView.findViewById(R.id.pager);
		tvIndicator = (TextView) rootView
				.findViewById(R.id.frament_idea_detail_indicator_text);

		NXTTransitionHelper
				.addPredrawListenerToViewAndExecuteTransition(mViewPager);

		if (this.ideas != null) {
			// Only the array returned by getMines is paged.
			mViewPager.setAdapter(new IdeaDetailPagerAdapter(
					this.getChildFragmentManager(), this.ideas.getMines(),
					show_details, notifType));
		} else {
			// A single blank idea gives the adapter one page, and with exactly one page the
			// adapter also passes the notification type on.
			Idea[] ideas = new Idea[1];
			ideas[0] = new Idea();
			mViewPager.setAdapter(new IdeaDetailPagerAdapter(
					this.getChildFragmentManager(), ideas, show_details,
					notifType));
		}

		mViewPager.setCurrentItem(position);
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int selectedPosition) {
			}

			@Override
			public void onPageScrolled(int scrolledPosition, float positionOffset, int positionOffsetPixels) {
				// The scrolled position is the leftmost visible page, so the indicator changes
				// during a drag: dragging back from index 2 already shows "2/5" for five ideas.
				updateIndicator(scrolledPosition);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// Set once directly, since no scroll event has fired yet for the starting page.
		updateIndicator(position);

		return rootView;
	}

	/**
	 * Turns the zero-based position into a one-based label using the default locale; position 0 of
	 * 5 ideas gives "1/5".
	 */
	private void updateIndicator(int position) {
		int count = mViewPager.getAdapter().getCount();
		String label = "%d/%d";
		label = String.format(Locale.getDefault(), label, position + 1, count);
		tvIndicator.setText(label);
	}

}
