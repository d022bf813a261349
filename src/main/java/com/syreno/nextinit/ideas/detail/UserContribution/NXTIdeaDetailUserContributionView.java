/*
 * Wraps the contribution section of an idea detail screen. The constructor looks up every child
 * view once from the section root, and getters hand those views to callers. configureResume fills
 * the two-part hours and budget summaries for either all users or the current user. The static
 * configureResume overload works on any view that holds the same child ids, so resume groups
 * outside this section can be filled the same way. The nested ContributionPopupView inflates and
 * restyles a separate resume layout for use in a popup.
 */
package com.syreno.nextinit.ideas.detail.UserContribution;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.framework.library.util.Functions;
import com.framework.library.view.TwoSizedSpannableTextView;
import com.iangclifton.android.floatlabel.FloatLabel;
import com.okry.ppw.PointerPopupWindow;
import com.syreno.nextinit.R;

public class NXTIdeaDetailUserContributionView {

	/**
	 * Inflates the resume popup layout and restyles it: the hours, budget and other texts are set
	 * to 12sp, and the resume group gets a fixed height directly under the user name.
	 */
	public static class ContributionPopupView {
		/**
		 * Height of the popup's resume group in dip, converted to pixels through
		 * Functions.dipToPixels with the inflater's context.
		 */
		static final int heightResumeViewGroup = 50;
		private final View root;
		private final ViewGroup contributionResumeViewgroup;
		private final TextView contributionUserName;
		private final TextView contributionResumeOther;

		public ContributionPopupView(LayoutInflater inflater) {
			// Inflated with a null parent and attachToRoot false, so the caller must attach root
			// itself, and layout params declared on root in the XML are not applied.
			root = inflater.inflate(
					R.layout.layout_contribution_resume_popup, null, false);
			this.contributionResumeViewgroup = (ViewGroup) root
					.findViewById(R.id.contribution_resume);
			this.contributionUserName = (TextView) root
					.findViewById(R.id.contribution_user_name);
			// setting the popup font to 12sp
			TwoSizedSpannableTextView tv = ((TwoSizedSpannableTextView) this.contributionResumeViewgroup
					.findViewById(R.id.contribution_resume_hours));
			tv.setTextSize(12);
			tv = ((TwoSizedSpannableTextView) this.contributionResumeViewgroup
					.findViewById(R.id.contribution_resume_budget));
			tv.setTextSize(12);

			// setting the contribution Resume layout to contain only value info
			// (hours, budget) => under the user name
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, Functions.dipToPixels(
							inflater.getContext(), heightResumeViewGroup));
			// The new params replace the group's XML params; BELOW places it under the user name,
			// and these params only take effect when the group's parent is a RelativeLayout.
			lp.addRule(RelativeLayout.BELOW, contributionUserName.getId());
			contributionResumeViewgroup.setLayoutParams(lp);

			contributionResumeOther = (TextView) root
					.findViewById(R.id.contribution_resume_other);
			contributionResumeOther.setTextSize(12);
			// A scrolling movement method lets long text in the other field scroll inside the
			// view's own bounds.
			contributionResumeOther
					.setMovementMethod(new ScrollingMovementMethod());
			tv.setTextSize(12);
		}

		public View getRoot() {
			return root;
		}

		public TextView getContributionResumeOther() {
			return contributionResumeOther;
		}

		public ViewGroup getContributionResumeViewgroup() {
			return contributionResumeViewgroup;
		}

		public TextView getContributionUserName() {
			return contributionUserName;
		}
	}

	/**
	 * Chooses which resume group the instance configureResume fills and which label strings the
	 * static overload uses for hours and budget.
	 */
	public enum ContributionResumeType {
		ALL_USERS, MYSELF
	};

	private final View root;
	private final TextView title;
	private final ViewGroup contributorsResumeViewGroup;
	private final TwoSizedSpannableTextView contributorsResumeHours;
	private final TwoSizedSpannableTextView contributorsResumeBudget;
	private final GridView contributionsGrid;
	private final TextView myContributionTitle;
	private final ViewGroup myContributionResumeViewgroup;
	private final TwoSizedSpannableTextView myContributionResumeHours;
	private final TwoSizedSpannableTextView myContributionResumeBudget;
	private final ViewGroup myContributionEditViewGroup;
	private final FloatLabel myContributionEditHours;
	private final FloatLabel myContributionEditBudget;
	private final Button myContributionEditButton;
	private final Button myContributionDeleteButton;
	private PointerPopupWindow popup = null;

	private final TextView myContributionResumeOther;
	private final FloatLabel myContributionEditOther;
	private final TextView beTheFirstToContributeTextView;

	/**
	 * Every lookup starts from contribution_section. Hours and budget use the same ids in both
	 * resume groups, so they are searched inside each group to get separate all-users and
	 * my-contribution views; the other lookups run from the section root and return the first
	 * match in it.
	 */
	public NXTIdeaDetailUserContributionView(View theRootView) {
		root = theRootView.findViewById(R.id.contribution_section);
		title = (TextView) root.findViewById(R.id.contribution_title);
		contributorsResumeViewGroup = (ViewGroup) root
				.findViewById(R.id.contribution_resume_all);
		contributorsResumeHours = (TwoSizedSpannableTextView) contributorsResumeViewGroup
				.findViewById(R.id.contribution_resume_hours);
		contributorsResumeBudget = (TwoSizedSpannableTextView) contributorsResumeViewGroup
				.findViewById(R.id.contribution_resume_budget);
		contributionsGrid = (GridView) root.findViewById(R.id.contribution_grid);
		myContributionTitle = (TextView) root
				.findViewById(R.id.my_contribution_title);
		myContributionResumeViewgroup = (ViewGroup) root.findViewById(R.id.contribution_resume_me);
		myContributionResumeHours = (TwoSizedSpannableTextView) myContributionResumeViewgroup
				.findViewById(R.id.contribution_resume_hours);
		myContributionResumeBudget = (TwoSizedSpannableTextView) myContributionResumeViewgroup
				.findViewById(R.id.contribution_resume_budget);
		myContributionResumeOther = (TextView) root
				.findViewById(R.id.contribution_resume_other);
		myContributionEditViewGroup = (ViewGroup) root
				.findViewById(R.id.contribution_edit_viewgroup);
		myContributionEditHours = (FloatLabel) myContributionEditViewGroup
				.findViewById(R.id.contribution_edit_hours);
		// The id comes from an overridable method; because it runs inside the constructor, an
		// override executes before any subclass fields are initialized.
		myContributionEditBudget = (FloatLabel) myContributionEditViewGroup
				.findViewById(getContributionEditBudgetIdentificator());
		myContributionEditOther = (FloatLabel) myContributionEditViewGroup
				.findViewById(getContributionEditOtherIdentificator());
		myContributionEditButton = (Button) root
				.findViewById(R.id.contribution_edit_my);
		myContributionDeleteButton = (Button) root
				.findViewById(R.id.contribution_delete_my);
		beTheFirstToContributeTextView = (TextView)root.findViewById(R.id
				.contribution_be_the_first);
	}

	

	public int getContributionEditBudgetIdentificator() {
		return R.id.contribution_edit_budget;
	}

	public int getContributionEditOtherIdentificator() {
		return R.id.contribution_edit_other;
	}


	/**
	 * Picks the all-users or my-contribution group from type and delegates to the static overload
	 * with the section's resources.
	 */
	public void configureResume(ContributionResumeType type, boolean isSubtitleEnabled,
			boolean showHours, boolean showBudget,Spannable hours, Spannable budget) {
		ViewGroup Viewgroup = type == ContributionResumeType.ALL_USERS ?contributorsResumeViewGroup:myContributionResumeViewgroup;
		Resources res =root.getResources();
		
		configureResume(Viewgroup, type, isSubtitleEnabled, showHours, showBudget,hours,budget,res);
	}


	/**
	 * Hides the whole group when isSubtitleEnabled is false and returns before touching its
	 * children. Otherwise it shows hours and budget each as a value followed by a label, with the
	 * separator shown only when both are present.
	 */
	public static void configureResume(View resumeViewgroup, ContributionResumeType type, boolean isSubtitleEnabled,
			boolean showHours, boolean showBudget,Spannable hours, Spannable budget,Resources res) {
		
		setVisibility(resumeViewgroup, isSubtitleEnabled);
		
		if(isSubtitleEnabled==false) return;
		
		TwoSizedSpannableTextView hoursTextView = (TwoSizedSpannableTextView) resumeViewgroup
				.findViewById(R.id.contribution_resume_hours);
		TwoSizedSpannableTextView budgetTextView = (TwoSizedSpannableTextView) resumeViewgroup
				.findViewById(R.id.contribution_resume_budget);
		View middleSeparator=resumeViewgroup.findViewById(R.id.vertical_separator);
		
		// shared by the hours and the budget texts
		TwoSizedSpannableTextView.Configuration conf1 = new TwoSizedSpannableTextView.Configuration();
		TwoSizedSpannableTextView.Configuration conf2 = new TwoSizedSpannableTextView.Configuration();
		
		
		// set the color and the text here
		conf2.fontColor = conf1.fontColor = Color.BLACK;
		// conf1 styles the value part (multiplier 1.5, bold) and conf2 the label part (multiplier
		// 0.8, normal); both are black.
		conf1.fontSizeMult = 1.5f;
		conf2.fontSizeMult = 0.8f;
		conf1.fontTypeFace = Typeface.BOLD;
		conf2.fontTypeFace = Typeface.NORMAL;
		
		// manage the resume viewgroup visibility
		setVisibility(hoursTextView, showHours);
		setVisibility(budgetTextView, showBudget);
		// Example: showHours true and showBudget false give hours VISIBLE, budget GONE and
		// separator GONE, and the else branch then centres the hours text.
		setVisibility(middleSeparator, showHours&&showBudget);
		// When budget and hours are set, they are aligned towards the middle separator
		if (showHours  && showBudget) {
			budgetTextView.setGravity(Gravity.LEFT);
			hoursTextView.setGravity(Gravity.RIGHT);
		} else {
			budgetTextView.setGravity(Gravity.CENTER_HORIZONTAL);
			hoursTextView.setGravity(Gravity.CENTER_HORIZONTAL);
		}

		// set the hours text
		if (showHours ) {
			// Only the plain text of the Spannable is used, so any spans it carries are dropped.
			conf1.text=hours.toString();
			// The label string depends on type: the all-users text for ALL_USERS, the personal
			// text for MYSELF.
			conf2.text=res.getString(type == NXTIdeaDetailUserContributionView.ContributionResumeType.ALL_USERS?R.string._idea_make_it_real_resume_hour_contribution_text
					: R.string._idea_make_it_real_resume_my_hour_contribution_text);
			hoursTextView.setTwoSizeText(conf1,conf2);
		}

		// set the budget text
		if (showBudget ) {
			// conf1 and conf2 are reused, so the hours text is overwritten here; the hours view
			// already received its configuration in the earlier setTwoSizeText call.
			conf1.text=budget.toString();
			conf2.text=res.getString(type == NXTIdeaDetailUserContributionView.ContributionResumeType.ALL_USERS
					?R.string._idea_make_it_real_resume_budget_contribution_text
					: R.string._idea_make_it_real_resume_my_budget_contribution_text);
			budgetTextView.setTwoSizeText(conf1,conf2);
		}
	}
	
	/**
	 * Uses GONE rather than INVISIBLE, so a hidden view takes no layout space; v must not be null.
	 */
	public static void setVisibility(View v, boolean val) {
		v.setVisibility(val == true ? View.VISIBLE : View.GONE);
	}
	

	public TextView getTitle() {
		return title;
	}

	public ViewGroup getContributorsResumeViewGroup() {
		return contributorsResumeViewGroup;
	}

	public TwoSizedSpannableTextView getContributorsResumeHours() {
		return contributorsResumeHours;
	}

	public TwoSizedSpannableTextView getContributorsResumeBudget() {
		return contributorsResumeBudget;
	}

	public GridView getContributionsGrid() {
		return contributionsGrid;
	}

	public TextView getMyContributionTitle() {
		return myContributionTitle;
	}

	public ViewGroup getMyContributionResumeViewgroup() {
		return myContributionResumeViewgroup;
	}

	public TwoSizedSpannableTextView getMyContributionResumeHours() {
		return myContributionResumeHours;
	}

	public TwoSizedSpannableTextView getMyContributionResumeBudget() {
		return myContributionResumeBudget;
	}

	public ViewGroup getMyContributionEditViewGroup() {
		return myContributionEditViewGroup;
	}

	public FloatLabel getMyContributionEditHours() {
		return myContributionEditHours;
	}

	public FloatLabel getMyContributionEditBudget() {
		return myContributionEditBudget;
	}

	public FloatLabel getMyContributionEditOther() {
		return myContributionEditOther;
	}

	public Button getMyContributionEditButton() {
		return myContributionEditButton;
	}

	public Button getMyContributionDeleteButton() {
		return myContributionDeleteButton;
	}

	public View getRoot() {
		return root;
	}

	public TextView getMyContributionResumeOther() {
		return myContributionResumeOther;
	}

	public TextView getBeTheFirstToContributeTextView() {
		return beTheFirstToContributeTextView;
	}

	/**
	 * Each call builds a fresh PointerPopupWindow from the given context, passing 400, and
	 * replaces the popup field. The window is not focusable but is touchable, keeps a screen
	 * margin of 10 and picks its offset automatically.
	 */
	public PointerPopupWindow getPopUpDismissingIfOpen(Context c) {

		popup = new PointerPopupWindow(c, 400);
		popup.setMarginScreen(10);
		popup.setFocusable(false);
		popup.setTouchable(true);
		// dismiss the popup when touching outside
		popup.setOutsideTouchable(true);
		popup.setOffsetMode(PointerPopupWindow.AlignMode.AUTO_OFFSET);
		return popup;
	}

	/**
	 * Does nothing by default.
	 */
	public void updatePopupSize(NXTIdeaDetailUserContributionView.ContributionPopupView itemPopup) {
	}
}
