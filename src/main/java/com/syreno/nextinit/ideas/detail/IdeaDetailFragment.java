/*
 * Shows one idea in full: its image, owner, funding figures, description, challenges,
 * strategic-fit goals, comments and their replies, investors, organizations, and the idea and
 * innovation team members. For an owner's draft it also shows an investment slider and a publish
 * button. onCreate reads the idea from the arguments. onResume draws any full idea already held by
 * IdeaDetailFragmentController and then asks it for a fresh one, which comes back through
 * downloadIdeaComplete. That method redraws every section only once, unless alreadyDrawnFull is
 * cleared or the controller asks for a redraw. Actions such as inviting, joining and deleting
 * members use their own connections, clear alreadyDrawnFull on success and download the idea
 * again. The amount fields maxInvest, investStep and investAmount are shared by the slider and the
 * amount text field, which keep each other in step.
 */
package com.syreno.nextinit.ideas.detail;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.util.Rfc822Tokenizer;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.ex.chips.RecipientEditTextView;
import com.android.ex.chips.recipientchip.DrawableRecipientChip;
import com.valrodex.connection.RemoteConnection;
import com.framework.library.helper.LOG;
import com.framework.library.model.ConnectionResponse;
import com.framework.library.util.Functions;
import com.framework.library.view.ButtonStates;
import com.framework.library.view.ManagedImageView;
import com.framework.library.view.TwoSizedSpannableTextView;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.gson.Gson;
import com.syreno.nextinit.NextinitActivity;
import com.syreno.nextinit.NextinitBaseFragment;
import com.syreno.nextinit.R;
import com.syreno.nextinit.connection.DeleteMemberConnection;
import com.syreno.nextinit.connection.InviteToIdeaConnection;
import com.syreno.nextinit.connection.NXTUserSearchConnection;
import com.syreno.nextinit.connection.NextinitConnectionException;
import com.syreno.nextinit.connection.NextinitConnectionListener;
import com.syreno.nextinit.connection.RequestJoinTeamConnection;
import com.syreno.nextinit.connection.TeamConnection;
import com.syreno.nextinit.createIdea.CreateIdeaActivity;
import com.syreno.nextinit.createIdea.controllers.PublishIdeaController;
import com.syreno.nextinit.helpers.EventTrackingHelper;
import com.syreno.nextinit.helpers.IntentHelper;
import com.syreno.nextinit.helpers.InvestHelper;
import com.syreno.nextinit.helpers.NXTTransitionHelper;
import com.syreno.nextinit.helpers.SharedPreferencesManager;
import com.syreno.nextinit.helpers.WeakHandler;
import com.syreno.nextinit.ideas.detail.Documents.NXTIdeaDocumentsViewModel;
import com.syreno.nextinit.ideas.detail.UserContribution.NXTIdeaDetailUserContributionViewModel;
import com.syreno.nextinit.ideas.detail.invest.IdeaDetailInvestActivity;
import com.syreno.nextinit.managers.TrackingManager;
import com.syreno.nextinit.messages.messages.NXTMessageFromNotification;
import com.syreno.nextinit.model.Challenge;
import com.syreno.nextinit.model.Comment;
import com.syreno.nextinit.model.FullIdea;
import com.syreno.nextinit.model.Goal;
import com.syreno.nextinit.model.Idea;
import com.syreno.nextinit.model.Investment;
import com.syreno.nextinit.model.Investors;
import com.syreno.nextinit.model.NextinitResponseError;
import com.syreno.nextinit.model.Team;
import com.syreno.nextinit.model.User.NXTSearchUser;
import com.syreno.nextinit.model.User.User;
import com.syreno.nextinit.organizations.model.Organization;
import com.syreno.nextinit.util.Constants;
import com.syreno.nextinit.util.NFunctions;
import com.syreno.nextinit.util.NextinitHtmlTagHandler;
import com.syreno.nextinit.util.Utils;
import com.syreno.nextinit.util.layout.ColorManager;
import com.syreno.nextinit.view.dialog.NXTSingleDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the UI callback target for the detail controller and the publish controller, gives
 * tracking events their configuration, and receives callbacks from the contributions view model.
 */
public class IdeaDetailFragment extends NextinitBaseFragment implements
		IdeaDetailFragmentController.UIDownloadIdeaDetails, PublishIdeaController.UIPublishIdea,
		EventTrackingHelper.NXTEventTrackerConfiguratorProtocol,
		NXTIdeaDetailUserContributionViewModel.NXTIdeaDetailUserContributionViewModelUI {

	/**
	 * Returns null before onCreate has built the controller. Callers such as retrieveTeam,
	 * addMember and showCommentDialog call getId() on the result without a check, so they depend
	 * on onCreate having run.
	 */
	public Idea getIdea() {
		// Once loaded, the full idea: an idea opened by its id (IntentHelper) carries nothing else.
		return this.controller == null ? null : this.controller.getFullIdea() != null
				? this.controller.getFullIdea().getIdea() : this.controller.getIdea();
	}

	/**
	 * The chips field for inviting a user by email. It is bound only when drawInviteUser decides
	 * that the current user may invite.
	 */
	private RecipientEditTextView userSearchEditText;
	private LinearLayout details_section;
	private LinearLayout comments_transparent;
	private LinearLayout investors_transparent;
	private LinearLayout goals_transparent;
	private LinearLayout challenges_transparent;
	private LinearLayout text_transparent;
	/**
	 * Set to true only in drawBasicData, when the current user owns a DRAFT idea, and never set
	 * back to false. While it is true, loading() disables every control under linear, and the
	 * completion and error callbacks enable them again.
	 */
	private boolean edit;
	/**
	 * Non-null while a launched screen is pending. investIdeaClickListener only starts the invest
	 * screen when this is null, so a double tap cannot open it twice. onResume clears it. The edit
	 * button also sets it, so invest taps do nothing until the fragment resumes.
	 */
	private Intent intentDetail;
	private LinearLayout linear;
	private IdeaDetailFragmentController controller;
	private PublishIdeaController controllerPublishIdea;
	private View loader;
	private EditText investEdit;
	private SeekBar seekBarAmount;
	/**
	 * The step size that InvestHelper.configureInvestSteps chose for the slider. The slider and
	 * text conversions need it so both sides use the same scale.
	 */
	private int investStep;
	/**
	 * The upper bound for an investment, taken from getMaxInvestForIdea. afterTextChanged clamps
	 * typed amounts into the range 0 to maxInvest.
	 */
	private int maxInvest;
	/**
	 * The amount currently chosen on the slider or in the text field. publishIdeaClickListener
	 * sends it when the draft is published.
	 */
	private int investAmount;
	/**
	 * Built once in onCreate and reused for every search. Its results go to whichever
	 * addMemberPresenter was opened last.
	 */
	private NXTUserSearchConnection userSearchConnection;
	/**
	 * These presenters are created again on each button tap. Connection callbacks reach them
	 * through the fields, so they always talk to the dialog that was opened most recently.
	 */
	private DeleteMemberPresenter deleteMemberPresenter;
	private AddMemberPresenter addMemberPresenter;
	private JoinTeamPresenter joinTeamPresenter;
	/**
	 * The placeholder for the idea image. It is loaded once in onCreate and passed on every
	 * drawBasicData call.
	 */
	private Drawable drawableDefault;
	private Drawable drawableUser;
	/**
	 * The notification type from the arguments, where 0 means none. scrollToNotifType uses it to
	 * decide which section to scroll to after the full draw.
	 */
	private int notifType;
	private NXTIdeaDocumentsViewModel documentViewModel;
	LinearLayout organizationsLayout;
	/**
	 * Created on the first full draw and bound to the view of that moment. When the view is
	 * rebuilt later, onCreateView points it at the new root.
	 */
	private NXTIdeaDetailUserContributionViewModel contributions;
	/**
	 * When true, onCreateView draws the basic data from the idea in the arguments right away. When
	 * false, the details section stays hidden until the full idea arrives.
	 */
	boolean showDetail;
	private ScrollView scrollView;
	private final boolean MINIMUM_INVEST_FOR_PUBLISHING_REQUIRED = false;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The fragment must be created with arguments, because they are read below without a null
		// check.
		Bundle bundle = getArguments();

		// Results of a user search are reported to the add-member dialog. Searches are started
		// only from that dialog's onSearch callback, so addMemberPresenter is set by the time
		// these callbacks run.
		userSearchConnection = new NXTUserSearchConnection(getContext(), new NextinitConnectionListener() {
			@Override
			public void onConnectionComplete(ConnectionResponse response) {

				// The loading indicator is hidden before the payload is checked, so it also goes
				// away when the response holds no users.
				addMemberPresenter.hideLoadingUserSearch();

				// Only a NXTSearchUser[] payload is shown. A null response or any other payload
				// type leaves the list that is already displayed unchanged.
				if (response != null && response.getData() != null) {
					if (response.getData() instanceof NXTSearchUser[]) {
						NXTSearchUser[] users = (NXTSearchUser[]) response.getData();
						addMemberPresenter.showUsers(Arrays.asList(users));
					}
				}
			}

			@Override
			public void onConnectionBitmap(ConnectionResponse response) {

			}

			@Override
			public void onConnectionStart(ConnectionResponse response) {
				// The loading and error calls are made only while the fragment is visible, so a
				// search that ends after the screen is gone does not touch the dialog.
				if (isVisible()) {
					addMemberPresenter.showLoadingUserSearch();
				}
			}

			@Override
			public void onNextinitConnectionError(NextinitConnectionException exception) {
				if (isVisible()) {
					String error = NextinitResponseError.errorMessageFromException(getContext(), exception);
					addMemberPresenter.showError(error);
				}
			}

			@Override
			public void onConnectionHeader(ConnectionResponse response) {
			}

			@Override
			public void onConnectionResponse(ConnectionResponse response) {

			}
		});

		// Both controllers receive this fragment as their UI. Their progress and results come back
		// through the loading, complete and error methods below.
		controller = new IdeaDetailFragmentController(this);
		controllerPublishIdea = new PublishIdeaController(this);

		// The idea stored under extra_idea is the one drawn before the full download and the one
		// used by the report action. extra_show_detail defaults to false and the notification type
		// defaults to 0.
		controller.setIdea((Idea) bundle.getSerializable("extra_idea"));
		showDetail = bundle.getBoolean("extra_show_detail", false);
		notifType = bundle.getInt("NXT_EXTRA_NOTIFICATION_TYPE", 0);

		// Loaded once so that every redraw reuses the same drawable instances instead of resolving
		// the resources again.
		drawableDefault = getResources().getDrawable(R.drawable.bg_idea_list);
		drawableUser = getResources().getDrawable(R.drawable.user_generico);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_idea_detail, container, false);

		scrollView = (ScrollView) rootView.findViewById(R.id.scroll_view);

		// The overlay that loading, the invite callbacks and the publish callbacks show and hide.
		// It is separate from the base class loader set below.
		loader = rootView.findViewById(R.id.container_loader);

		// Recuperar el loader por defecto
		View loaderInfo = rootView.findViewById(R.id.loader_info);

		// The base class loader is the parent of loader_info. Passing it to setLoader lets the
		// inherited showLoading and hideLoading toggle that parent. If loader_info is missing, no
		// loader is set.
		if (loaderInfo != null && loaderInfo.getParent() != null) {

			View v = (View) loaderInfo.getParent();

			if (v instanceof View) {
				super.setLoader(v);
			}
		}

		details_section = (LinearLayout) rootView.findViewById(R.id.idea_detail_section);

		View imgTransition = details_section.findViewById(R.id.idea_image);

		View userTransition = details_section.findViewById(R.id.idea_owner_icon);

		// The idea image and the owner icon get the list-to-detail transition names for
		// transitionIndex, using sub-indexes 0 and 1. This lets them take part in the
		// shared-element transition from the idea list.
		NXTTransitionHelper.configureViewTransition(inflater.getContext(), imgTransition,
				NXTTransitionHelper.NXTTransition.IDEA_LIST_TO_DETAIL_IMAGE, transitionIndex, 0);

		NXTTransitionHelper.configureViewTransition(inflater.getContext(), userTransition,
				NXTTransitionHelper.NXTTransition.IDEA_LIST_TO_DETAIL_IMAGE, transitionIndex, 1);

		comments_transparent = (LinearLayout) rootView.findViewById(R.id.idea_comments_transparen);
		investors_transparent = (LinearLayout) rootView.findViewById(R.id.idea_investors_transparent);
		goals_transparent = (LinearLayout) rootView.findViewById(R.id.idea_strategicfit_transparent);
		challenges_transparent = (LinearLayout) rootView.findViewById(R.id.idea_challenges_transparen);
		text_transparent = (LinearLayout) rootView.findViewById(R.id.idea_description_transparent);

		// If the contributions view model survived a view rebuild, it is pointed at the new root
		// here before the full idea is drawn again.
		if (this.contributions != null) {
			this.contributions.rechargeViewFromView(rootView);
		}

		// The documents view model is created for each new view, because it holds references to
		// the views in rootView.
		this.documentViewModel = new NXTIdeaDocumentsViewModel(this, rootView);

		ButtonStates button_comment_idea = (ButtonStates) rootView.findViewById(R.id.button_comment_idea);

		linear = (LinearLayout) rootView.findViewById(R.id.fragment_idea_linear);

		investEdit = (EditText) rootView.findViewById(R.id.invest_amount_textview);

		View reportInnapropiate = rootView.findViewById(R.id.report_innapropiate_idea);

		if (reportInnapropiate != null) {
			reportInnapropiate.setOnClickListener(reportInnapropiateClickListener);
		}

		// With showDetail set, the basic data is drawn from the idea in the arguments while the
		// full idea is still loading. Because getFullIdea is null at this point, drawBasicData
		// keeps the invest button hidden.
		if (showDetail) {
			drawBasicData(rootView, controller.getIdea());
		} else {
			details_section.setVisibility(View.GONE);
		}

		// edit keeps its value across a view rebuild, so an owner's draft keeps its comment button
		// hidden before the full idea has been redrawn.
		if (edit) {
			button_comment_idea.setVisibility(View.GONE);
		}

		button_comment_idea.setOnClickListener(commentIdeaClickListener);

		// If a full idea is already held when the view is rebuilt, clearing the flag makes the
		// downloadIdeaComplete call in onResume draw it into this new view.
		if (controller.getFullIdea() != null) {
			alreadyDrawnFull = false;
		}

		organizationsLayout = (LinearLayout) rootView.findViewById(R.id.organizationsLayout);

		// The organizations section appears only when the preference flag is on. Its title is the
		// stored custom name, or the default organizations string when the stored name is empty.
		if (SharedPreferencesManager.getBoolean("nxt_domain_user_organizations_actives")) {
			organizationsLayout.setVisibility(View.VISIBLE);

			String organizationsName = SharedPreferencesManager
					.getString("nxt_domain_user_organizations_name").isEmpty()
							? getResources().getString(R.string.organizations)
							: SharedPreferencesManager.getString(
									"nxt_domain_user_organizations_name");

			((TextView) organizationsLayout.findViewById(R.id.organizationsTitle)).setText(organizationsName);
		} else {
			organizationsLayout.setVisibility(View.GONE);
		}

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Comprobar si existe la idea ya descargada

		if (controller.getFullIdea() != null) {
			// Draws the full idea that is already held, so a returning user sees the data at once.
			// The fresh copy requested next reaches downloadIdeaComplete again, and it is drawn
			// only if the controller asks for a redraw or the flag was cleared.
			downloadIdeaComplete(controller.getFullIdea());
		}

		controller.downloadFullIdea();

		// Clearing the pending intent here enables the invest button again after the invest or
		// edit screen returns.
		intentDetail = null;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Both controllers are told the container is gone. This pairs with the fresh download that
		// onResume starts.
		controller.onContainerDestroyed();
		controllerPublishIdea.onContainerDestroyed();
	}

	@Override
	public void loading() {

		// In edit mode every control under linear is disabled while the request runs.
		// downloadIdeaComplete or downloadIdeaError enables them again.
		loader.setVisibility(View.VISIBLE);

		if (this.edit) {
			Utils.setEnable((ViewGroup) linear, false);
		}
	}

	@Override
	public void loadingFull() {

		showLoading();
	}

	@Override
	public void showLoading() {

		// Whether the base loader appears is decided by NXTTransitionHelper.shouldShowLoading for
		// this fragment.
		if (NXTTransitionHelper.shouldShowLoading(this)) {
			super.showLoading();
		}
	}

	public void onBecomingVisibleToUser() {
		// Reads views from getView() without a null check, so it may only be called while the
		// fragment's view exists. It uses the idea held by the controller, not the full idea.
		CircularProgressView pieGraphBig = (CircularProgressView) getView().findViewById(R.id.piegraph_big);
		CircularProgressView pieGraphSmall = (CircularProgressView) getView().findViewById(R.id.piegraph_small);

		int corpColor = ColorManager.getCorporateColor(getActivity());
		int fadeToColor = Color.BLACK;
		NFunctions.updatePieGraph(pieGraphBig, pieGraphSmall, controller.getIdea(), corpColor, fadeToColor);
	}

	private boolean alreadyDrawnFull = false;

	@Override
	public void downloadIdeaComplete(FullIdea idea) {

		// The sections are drawn only when the fragment is attached, has a view, and has not drawn
		// yet or the controller asks for a redraw. The flag is set before drawing, so a second
		// result that arrives during the draw is skipped.
		if (getActivity() != null && getView() != null && (!alreadyDrawnFull || controller.needs2RedrawFully())) {
			alreadyDrawnFull = true;

			// The first full draw creates the contributions view model on the current view. Later
			// draws re-query it with false.
			if (contributions == null) {
				contributions = new NXTIdeaDetailUserContributionViewModel(idea.getIdea(), (ViewGroup)getView(), this);
			}
			else
			{
				contributions.queryContributions(false);
			}

			// The documents are requested using the idea's id and its document count from the full
			// idea.
			documentViewModel.queryDocumentsForIdeaIdentificator(idea.getIdea().getId(),
					idea.getIdea().getNumDocuments());

			// Documents can be edited by admins, by innovation users, and by members of the idea
			// team, matched by the stored user email.
			boolean canEditDocuments = SharedPreferencesManager.isUserAdmin()
					|| SharedPreferencesManager.isUserInnovation()
					|| idea.getIdea().userBelongsToTeam(SharedPreferencesManager.getUserEmail());

			documentViewModel.setCanEditDocuments(canEditDocuments);

			// This runs before drawBasicData, so whether edit mode is re-enabled here depends on
			// the edit value from an earlier draw.
			loader.setVisibility(View.GONE);

			if (edit) {
				Utils.setEnable((ViewGroup) linear, true);
			}

			details_section.setVisibility(View.VISIBLE);
			// Basic data is drawn from the controller's full idea, while the other sections use
			// the idea passed in. drawBasicData also decides edit mode and wires the draft
			// controls.
			drawBasicData(getView(), controller.getFullIdea().getIdea());
			drawDescription();
			drawChallenges();
			drawStrategicFit();
			drawComments();
			drawInvestors();
			drawInviteUser();
			drawOrganizations(idea.getOrganizations());
			drawIdeaTeamMembers(idea);
			drawIdeaTeamActions(idea.getIdea());
			drawInnovationTeamMembers(idea);
			drawInnovationTeamActions(idea.getIdea());

			// Scrolling is requested after all sections are queued, so the target section already
			// holds its rows when the delayed scroll measures it.
			scrollToNotifType();

			// Invited members are not part of the full idea. They come from a separate team
			// request that fills the two invited lists.
			retrieveTeam();
		}
	}

	private void retrieveTeam() {
		// Fetches the team lists for the current idea using the session cookie. The result is
		// drawn only while the fragment is still visible.
		TeamConnection connection = new TeamConnection(getIdea().getId(), getContext(), new NextinitConnectionListener() {

			@Override
			public void onConnectionStart(ConnectionResponse response) {
			}

			@Override
			public void onConnectionResponse(ConnectionResponse response) {

			}

			@Override
			public void onConnectionHeader(ConnectionResponse response) {
			}

			@Override
			public void onConnectionComplete(ConnectionResponse response) {
				// The payload is cast to Team without a check, and both of its invited lists are
				// passed on.
				if (isVisible()) {
					Team team = (Team) response.getData();

					drawIdeaTeamInvited(team.ideaTeamInvited);

					drawInnovationTeamInvited(team.innovationTeamInvited);
				}
			}

			@Override
			public void onConnectionBitmap(ConnectionResponse response) {

			}

			@Override
			public void onNextinitConnectionError(NextinitConnectionException exception) {
				if (isVisible()) {
					String error = NextinitResponseError.errorMessageFromException(getContext(), exception);
					Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
				}
			}
		});

		connection.addCookie("JSESSIONID", SharedPreferencesManager.getCookieJSessionId());
		connection.request();
	}

	private void drawInnovationTeamInvited(List<User> innovationTeamInvited) {
		RelativeLayout rlContainer = (RelativeLayout) getView()
				.findViewById(R.id.layout_idea_detail_data_innovation_team_invited_members_container);
		LinearLayout llIdeaInvited = (LinearLayout) getView()
				.findViewById(R.id.idea_innovation_team_members_invited_items);

		// The invited rows are cleared first, so repeated team responses do not stack duplicate
		// rows.
		llIdeaInvited.removeAllViews();

		// Without an idea or an owner email the section is hidden. Otherwise only the owner sees
		// the invited innovation-team members, and only when the list has entries.
		if (getIdea() == null || TextUtils.isEmpty(getIdea().getOwner())) {
			rlContainer.setVisibility(View.GONE);
		} else {
			boolean isOwner = getIdea().getOwner().equals(SharedPreferencesManager.getUserEmail());
			if (innovationTeamInvited == null || innovationTeamInvited.isEmpty() || !isOwner) {
				rlContainer.setVisibility(View.GONE);
			} else {
				// isOwner is always true in this branch. Passing it as showDelete gives the owner
				// a delete icon on each invited entry except their own.
				addTeamMember(new Handler(), llIdeaInvited, innovationTeamInvited, isOwner);
				rlContainer.setVisibility(View.VISIBLE);
			}
		}
	}

	private void drawIdeaTeamInvited(List<User> ideaTeamInvited) {
		RelativeLayout rlContainer = (RelativeLayout) getView()
				.findViewById(R.id.layout_idea_detail_data_idea_team_invited_members_container);
		LinearLayout llIdeaInvited = (LinearLayout) getView().findViewById(R.id.idea_idea_team_members_invited_items);

		llIdeaInvited.removeAllViews();

		if (getIdea() == null || TextUtils.isEmpty(getIdea().getOwner())) {
			rlContainer.setVisibility(View.GONE);
		} else {
			// Follows the same rules as the innovation list: only the owner of the idea sees the
			// invited idea-team members, each with a delete icon.
			boolean isOwner = getIdea().getOwner().equals(SharedPreferencesManager.getUserEmail());
			if (ideaTeamInvited == null || ideaTeamInvited.isEmpty() || !isOwner) {
				rlContainer.setVisibility(View.GONE);
			} else {
				addTeamMember(new Handler(), llIdeaInvited, ideaTeamInvited, isOwner);
				rlContainer.setVisibility(View.VISIBLE);
			}
		}
	}

	private void drawInnovationTeamActions(Idea idea) {
		// The innovation-team add button is handled only for APPROVED_BY_IT ideas. For other
		// statuses its visibility and listener are not touched here.
		if (idea.getStatus().equals("APPROVED_BY_IT")) {
			View btAdd = getView().findViewById(R.id.idea_innovation_team_members_add_button);

			String userEmail = SharedPreferencesManager.getUserEmail();

			// Only the promoter, matched case-sensitively against the stored email, sees the add
			// button. The click listener is attached either way.
			if (idea.getPromotterKey().equals(userEmail)) {
				btAdd.setVisibility(View.VISIBLE);
			} else {
				btAdd.setVisibility(View.GONE);
			}

			btAdd.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// A new presenter of type INNOVATION is made on each tap and kept in the
					// field, so the invite and search callbacks reach this dialog.
					addMemberPresenter = new AddMemberPresenter(getActivity(), getIdea(),
							AddMemberPresenter.Type.INNOVATION, new AddMemberPresenter.AddMemberPresenterListener() {
								@Override
								public void onAddMember(String email) {
									addMember(email);
								}

								@Override
								public void onSearch(String key) {
									searchUsers(key);
								}
							});
					addMemberPresenter.show();
				}
			});
		}
	}

	private void drawIdeaTeamActions(Idea idea) {

		// Joining and adding are handled only while the idea is PENDING_SUPPORT or SUPPORTED. The
		// owner sees add and not join; everyone else sees join and not add.
		if (idea.getStatus().equals("PENDING_SUPPORT") || idea.getStatus().equals("SUPPORTED")) {
			View btJoin = getView().findViewById(R.id.idea_idea_team_members_join_button);
			View btAdd = getView().findViewById(R.id.idea_idea_team_members_add_button);

			String userEmail = SharedPreferencesManager.getUserEmail();

			if (idea.getOwner().equals(userEmail)) {
				btAdd.setVisibility(View.VISIBLE);
				btJoin.setVisibility(View.GONE);
			} else {
				btAdd.setVisibility(View.GONE);
				btJoin.setVisibility(View.VISIBLE);
			}

			btJoin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The join dialog is recreated on each tap. Its text goes to joinToTeam, whose
					// callbacks use the joinTeamPresenter field.
					joinTeamPresenter = new JoinTeamPresenter(getActivity(), idea,
							new JoinTeamPresenter.JoinTeamPresenterListener() {
								@Override
								public void onSend(String text) {
									joinToTeam(text);
								}
							});
					joinTeamPresenter.show();
				}
			});

			btAdd.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					addMemberPresenter = new AddMemberPresenter(getActivity(), getIdea(), AddMemberPresenter.Type.IDEA,
							new AddMemberPresenter.AddMemberPresenterListener() {
								@Override
								public void onAddMember(String email) {
									addMember(email);
								}

								@Override
								public void onSearch(String key) {
									searchUsers(key);
								}
							});
					addMemberPresenter.show();
				}
			});
		}
	}

	private void addMember(String email) {
		// Invites email to the current idea. Progress and errors are shown in the add-member
		// dialog. On success the dialog closes and the idea is downloaded again with a forced
		// redraw, so the new member appears.
		InviteToIdeaConnection connection = new InviteToIdeaConnection(getIdea().getId(), getContext(),
				new NextinitConnectionListener() {
					@Override
					public void onConnectionStart(ConnectionResponse response) {
						if (isVisible()) {
							addMemberPresenter.showLoading();
						}
					}

					@Override
					public void onConnectionResponse(ConnectionResponse response) {

					}

					@Override
					public void onConnectionHeader(ConnectionResponse response) {
					}

					@Override
					public void onConnectionComplete(ConnectionResponse response) {
						if (isVisible()) {
							addMemberPresenter.hide();
							// Clearing the flag makes downloadIdeaComplete redraw the sections for
							// the download started on the next line.
							alreadyDrawnFull = false;
							controller.downloadFullIdea();
						}
					}

					@Override
					public void onConnectionBitmap(ConnectionResponse response) {
					}

					@Override
					public void onNextinitConnectionError(NextinitConnectionException exception) {
						if (isVisible()) {
							String error = NextinitResponseError.errorMessageFromException(getContext(), exception);
							addMemberPresenter.showError(error);
						}
					}
				});
		// The email is sent as a POST parameter together with the session cookie.
		connection.addParameterPost("email", email);
		connection.addCookie("JSESSIONID", SharedPreferencesManager.getCookieJSessionId());
		connection.request();
	}

	private void searchUsers(String key) {
		// The search reuses the single connection built in onCreate. It sends f set to ALL and e
		// set to the typed key as GET parameters, then configures credentials before requesting.
		Map<String, String> params = new HashMap<>();
		params.put("f", "ALL");
		params.put("e", key);

		userSearchConnection.addParamMap(RemoteConnection.MapParameter.GET, params);
		userSearchConnection.configureCredentials();
		userSearchConnection.request();
	}

	private void joinToTeam(String text) {
		// Sends a request to join the current idea's team, with text as the message. On success
		// the dialog closes and the idea is downloaded again with a forced redraw. Errors appear
		// in the join dialog.
		RequestJoinTeamConnection connection = new RequestJoinTeamConnection(getContext(), getIdea().getId(),
				new NextinitConnectionListener() {
					@Override
					public void onConnectionStart(ConnectionResponse response) {
						if (isVisible()) {
							joinTeamPresenter.showLoading();
						}
					}

					@Override
					public void onConnectionResponse(ConnectionResponse response) {

					}

					@Override
					public void onConnectionHeader(ConnectionResponse response) {
					}

					@Override
					public void onConnectionComplete(ConnectionResponse response) {
						if (isVisible()) {
							joinTeamPresenter.hide();

							alreadyDrawnFull = false;
							controller.downloadFullIdea();
						}
					}

					@Override
					public void onConnectionBitmap(ConnectionResponse response) {

					}

					@Override
					public void onNextinitConnectionError(NextinitConnectionException exception) {
						if (isVisible()) {
							String error = NextinitResponseError.errorMessageFromException(getContext(), exception);
							joinTeamPresenter.showError(error);
						}
					}
				});
		connection.addParameterPost("text", text);
		connection.addCookie("JSESSIONID", SharedPreferencesManager.getCookieJSessionId());
		connection.request();
	}

	private void drawOrganizations(String[] selectedOrganizations) {
		// Builds one read-only checkbox for each organization stored under nxt_organizations. A
		// box is checked when its id is in selectedOrganizations. For example, with stored
		// organizations a, b, c and selection [a, c], the a and c boxes are checked.
		if (SharedPreferencesManager.getBoolean("nxt_domain_user_organizations_actives")) {
			ViewGroup container = (ViewGroup) organizationsLayout.findViewById(R.id.organizationItemsContainer);

			// Without an items container the whole section is hidden. Otherwise the old items are
			// removed before adding new ones, so a redraw does not duplicate them.
			if (container == null) {
				organizationsLayout.setVisibility(View.GONE);
			} else {
				container.removeAllViews();

				try {
					List<Organization> organizationsInSelectedNextInit = new ArrayList<>();

					JSONArray organizationsActives = new JSONArray(
							SharedPreferencesManager.getString("nxt_organizations"));

					// A null selection is treated as an empty list, so every box is left
					// unchecked.
					ArrayList<String> list = selectedOrganizations != null ? new ArrayList<>(Arrays.asList(selectedOrganizations)) : new ArrayList<String>();

					for (int i = 0; i < organizationsActives.length(); i++) {
						JSONObject organizationJson = organizationsActives.getJSONObject(i);

						Organization org = new Gson().fromJson(organizationJson.toString(), Organization.class);

						organizationsInSelectedNextInit.add(org);

						View organizationItem = View.inflate(getContext(), R.layout.organization_select_item, null);
						((CheckBox) organizationItem.findViewById(R.id.organizationCheck))
								.setChecked(list.contains(org.id));
						((CheckBox) organizationItem.findViewById(R.id.organizationCheck)).setEnabled(false);
						((TextView) organizationItem.findViewById(R.id.organizationTitle)).setText(org.name);
						container.addView(organizationItem);
					}
				} catch (Exception e) {
					Log.e("DrawOrganizations", String.valueOf(e));
					organizationsLayout.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void downloadIdeaError(String error) {
		// Shown only while the fragment is attached and has a view. The loader is hidden, edit
		// mode is re-enabled, and an empty message is replaced by the generic detail error.
		if (getActivity() != null && getView() != null) {
			loader.setVisibility(View.GONE);

			if (this.edit) {
				Utils.setEnable((ViewGroup) linear, true);
			}

			if (TextUtils.isEmpty(error)) {
				error = context.getString(R.string.info_error_detail);
			}

			if (getView() != null) {
				getView().findViewById(R.id.info_error_container).setVisibility(View.VISIBLE);
				TextView tv = (TextView) getView().findViewById(R.id.error_detail);
				tv.setText(error);
			} else {
				Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void drawInviteUser() {

		String ownEmail = SharedPreferencesManager.getUserEmail();

		// The invite box appears only when the stored email equals the owner exactly and the
		// status is not DRAFT (checked ignoring case). Otherwise the container keeps its layout
		// visibility.
		if (!TextUtils.isEmpty(ownEmail) && controller.getFullIdea() != null
				&& ownEmail.compareTo(controller.getFullIdea().getIdea().getOwner()) == 0
				&& controller.getFullIdea().getIdea().getStatus().compareToIgnoreCase("DRAFT") != 0) {

			View llRootView = getView().findViewById(R.id.idea_inviteuser_container);
			llRootView.setVisibility(View.VISIBLE);
			userSearchEditText = (RecipientEditTextView) llRootView.findViewById(R.id.idea_invite_mail);
			// Addresses in the field are split by an RFC 822 tokenizer, and at most one chip is
			// allowed.
			userSearchEditText.setTokenizer(new Rfc822Tokenizer());
			NXTUserSearchAdapter userSearchAdapter = new NXTUserSearchAdapter(getActivity());
			userSearchEditText.setAdapter(userSearchAdapter);
			userSearchAdapter.setConfig(NXTUserSearchConnection.NXTUserSearchBuilder.defaultConfigurationWithPattern(""));
			userSearchEditText.setMaxChipsCount(1);

			View button = getView().findViewById(R.id.button_invite_user);
			button.setOnClickListener(inviteUserClickListener);
		}
	}

	private View.OnClickListener inviteUserClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Reads the chips again from the view on each click, instead of using
			// userSearchEditText.
			RecipientEditTextView editText = (RecipientEditTextView) getView().findViewById(R.id.idea_invite_mail);
			// Only chip values that match the RFC 2822 pattern are kept. The set removes repeats,
			// so two chips holding the same address count as one.
			HashSet<String> mailHashSet = new HashSet<>();
			DrawableRecipientChip[] chips = editText.getSortedRecipients();

			for (DrawableRecipientChip chip : chips) {
				String chiptext = chip.getValue().toString();

				if (Functions.match(Functions.rfc2822, chiptext)) {
					mailHashSet.add(chiptext);
				}
			}

			String[] mailArr = mailHashSet.toArray(new String[mailHashSet.size()]);

			// Two or more distinct valid addresses give a one-at-a-time message. Exactly one
			// address is sent to controller.inviteUser. None marks the field with the invitation
			// error.
			if (mailArr.length > 1) {
				showMessage(getString(R.string._idea_invite_user_once_at_a_time));
			} else if (mailArr.length == 1) {
				controller.inviteUser(mailArr[0]);
			} else {
				editText.setError(getString(R.string._invitation_sent_err));
			}
		}
	};

	private void drawSeekBar(View rootView) {
		// Called only from drawBasicData when the current user owns a draft. The maximum label
		// shows the text in black and the amount in the corporate color, with the coin drawn at
		// 0.7 of the text size.
		maxInvest = getMaxInvestForIdea();

		TwoSizedSpannableTextView maxInvestLabel = (TwoSizedSpannableTextView) rootView
				.findViewById(R.id.invest_max_allowed_label);

		TwoSizedSpannableTextView.Configuration config1 = new TwoSizedSpannableTextView.Configuration();
		TwoSizedSpannableTextView.Configuration config2 = new TwoSizedSpannableTextView.Configuration();

		config1.text = context.getString(R.string._investment_max_allowed);
		config1.fontColor = Color.BLACK;
		config2.text = Utils.currencyFormat(maxInvest);
		config2.fontColor = ColorManager.getCorporateColor(context);

		SpannableStringBuilder spanStrBuilder = Utils.addCoin(context, config1, config2, 0.7f, config2.fontColor, true);
		maxInvestLabel.setText(spanStrBuilder);

		String investText = investEdit.getText().toString();
		// The watcher is removed before addCoin rewrites the field, so the rewrite does not clamp
		// or move the slider. It is added back once the slider and buttons are set up.
		investEdit.removeTextChangedListener(investTextWatcher);
		Utils.addCoin(getActivity(), investEdit, 1, Constants.COLOR_NEGRO, investText);

		seekBarAmount = (SeekBar) rootView.findViewById(R.id.seekbar_amount);

		// The step comes from the slider's configuration for maxInvest. The text then shows the
		// slider's value, and investAmount is read back from the same position.
		investStep = InvestHelper.configureInvestSteps(seekBarAmount, maxInvest);
		InvestHelper.updateTextValue(seekBarAmount, investEdit, getActivity(), false, maxInvest, investStep);
		investAmount = InvestHelper.getInvestValueFromSeekBar(seekBarAmount, false, maxInvest, investStep);

		seekBarAmount.setOnSeekBarChangeListener(seekBarChangeListener);

		View button = rootView.findViewById(R.id.button_invest_idea);
		button.setOnClickListener(investIdeaClickListener);

		ButtonStates button_edit_idea = (ButtonStates) rootView.findViewById(R.id.button_edit_idea);
		button_edit_idea.setOnClickListener(editIdeaClickListener);

		ButtonStates button_publish_idea = (ButtonStates) rootView.findViewById(R.id.button_publish_idea);
		button_publish_idea.setOnClickListener(publishIdeaClickListener);

		// investAmount is read from the slider once more, after the listeners are attached and
		// before the watcher is re-added.
		investAmount = InvestHelper.getInvestValueFromSeekBar(seekBarAmount, false, maxInvest, investStep);
		investEdit.addTextChangedListener(investTextWatcher);

		// On a press, the formatted currency text is replaced by the plain parsed number so it is
		// easy to edit. Because the watcher is attached, this setText also runs the clamping
		// logic. Returning false lets the field handle the touch as usual.
		investEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Number n = Utils.currencyParse(investEdit.getText().toString());
					if (n != null) {
						investEdit.setText(n.toString());
					}
				}
				return false;
			}
		});
		// keyboard config
		investEdit.setOnEditorActionListener(keyboardListener);
	}

	public void onKeyboardOK() {

		// Clearing focus before hiding the keyboard ends editing of the amount field.
		getActivity().getWindow().getDecorView().clearFocus();

		Utils.hideKeyboard(getActivity());
		// Unparsable text is left as it is. A parsed value is stored and written back in formatted
		// form through InvestHelper.updateTextValue.
		Number n = Utils.currencyParse(investEdit.getText().toString());
		if (n != null) {
			investAmount = n.intValue();
			InvestHelper.updateTextValue(investEdit, investAmount, getActivity());
		}
	}

	private View.OnClickListener investIdeaClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The invest screen receives the argument idea, the full idea, the current maximum
			// and, when present, the first challenge name.
			if (intentDetail == null) {
				intentDetail = new Intent(getActivity(), IdeaDetailInvestActivity.class);
				intentDetail.putExtra("extra_idea", controller.getIdea());
				intentDetail.putExtra("extra_full_idea", controller.getFullIdea());
				maxInvest = getMaxInvestForIdea();
				intentDetail.putExtra("extra_max_invest", maxInvest);

				String challengeName = getChallengeNameForIdea();

				if (!TextUtils.isEmpty(challengeName)) {
					intentDetail.putExtra("extra_challenge", challengeName);
				}

				startActivity(intentDetail);
			}
		}
	};

	private View.OnClickListener moreStrategicFitClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The more button's tag holds the clipped section, which drawStrategicFit sets. The
			// same tag pattern is used by the challenges, comments, investors and description
			// buttons.
			View view = (View) v.getTag();
			showFullView(view, goals_transparent, v);
		}
	};

	private View.OnClickListener moreChallengesClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			View view = (View) v.getTag();
			showFullView(view, challenges_transparent, v);
		}
	};
	private View.OnClickListener moreCommentsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			View view = (View) v.getTag();
			showFullView(view, comments_transparent, v);
		}
	};
	private View.OnClickListener commentIdeaClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showCommentDialog(R.string.comment_idea, null);
		}
	};

	/**
	 * Asks for the text of a comment and sends it, as a reply to the comment parentId or, with
	 * null, on the idea itself.
	 */
	private void showCommentDialog(int title, final String parentId) {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		final EditText input = new EditText(getActivity());

		alert.setTitle(title);
		alert.setView(input);
		alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				controller.createComment(getIdea().getId(), parentId, input.getText().toString());

				Functions.hideKeyboard(getActivity(), input);
			}
		});

		alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				input.setText("");
				Functions.hideKeyboard(getActivity(), input);
			}
		});

		Utils.showKeyboard(getActivity());
		alert.show();
	}
	private View.OnClickListener investorClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the investor User that addInvestors stored on the row. The icon gets the
			// ranking-to-profile transition name at index 0 before the profile screen is launched
			// with it.
			User user = (User) v.getTag();
			final ManagedImageView imageView = (ManagedImageView) v.findViewById(R.id.investor_icon);

			// Aplicar la transicion
			final Activity activity = IdeaDetailFragment.this.getActivity();
			final int transitionIndex = 0;
			String transitionNameUser = NXTTransitionHelper.getViewTransitionName(activity,
					NXTTransitionHelper.NXTTransition.RANKING_TO_USER_PROFILE, transitionIndex, 0);
			NXTTransitionHelper.configureViewTransition(activity, imageView,
					NXTTransitionHelper.NXTTransition.RANKING_TO_USER_PROFILE, transitionIndex, 0);

			// Launch profile activity.
			IntentHelper.launchActivityFromViewWithTransition(activity, imageView, transitionNameUser,
					IntentHelper.getIntentForLaunchUserProfileActivity(getActivity(), user.getEmail(), imageView.getUrl(), null, transitionIndex));
		}
	};
	private View.OnClickListener moreInvestorsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			View view = (View) v.getTag();
			showFullView(view, investors_transparent, v);
		}
	};
	private TextWatcher investTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

			// Runs after every edit of the amount field. Text that cannot be parsed as currency is
			// ignored and leaves investAmount unchanged.
			Number n = Utils.currencyParse(investEdit.getText().toString());

			if (n != null) {
				investAmount = n.intValue();

				int minInvest = 0;

				// Amounts outside 0 to maxInvest are clamped and written back. That setText runs
				// this method again with the clamped value, and the second pass moves the slider.
				// For example, with maxInvest 500, typing 800 writes 500, and -20 writes 0.
				if (investAmount > maxInvest || investAmount < minInvest) {
					investAmount = Math.max(minInvest, Math.min(maxInvest, investAmount));
					investEdit.setText(String.valueOf(investAmount));
				} else {
					// An amount within range moves the slider to match. The slider listener is
					// passed along with the step.
					InvestHelper.updateSeekBarValue(seekBarAmount, investAmount, maxInvest, false, getActivity(),
							investStep, seekBarChangeListener);
				}
			}
		}
	};

	private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Each slider callback recomputes the amount from the slider position. It writes the
			// formatted value with the watcher removed, so the text update does not feed back into
			// the slider.
			investAmount = InvestHelper.getInvestValueFromSeekBar(seekBarAmount, false, maxInvest, investStep);
			investEdit.removeTextChangedListener(investTextWatcher);
			InvestHelper.updateTextValue(investEdit, investAmount, getActivity());
			investEdit.addTextChangedListener(investTextWatcher);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			investAmount = InvestHelper.getInvestValueFromSeekBar(seekBarAmount, false, maxInvest, investStep);
			investEdit.removeTextChangedListener(investTextWatcher);
			InvestHelper.updateTextValue(investEdit, investAmount, getActivity());
			investEdit.addTextChangedListener(investTextWatcher);
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// The watcher is detached before the amount is recomputed here, rather than after. The
			// effect is the same, because the text is only written while it is detached.
			investEdit.removeTextChangedListener(investTextWatcher);
			investAmount = InvestHelper.getInvestValueFromSeekBar(seekBarAmount, false, maxInvest, investStep);
			InvestHelper.updateTextValue(investEdit, investAmount, getActivity());
			investEdit.addTextChangedListener(investTextWatcher);
		}
	};

	private void drawBasicData(View rootView, Idea idea) {

		// Idea imagen
		ManagedImageView imageView = (ManagedImageView) rootView.findViewById(R.id.idea_image);
		ManagedImageView bgImageView = (ManagedImageView) rootView.findViewById(R.id.idea_owner_bg);

		// The first image is used when any images exist. NFunctions.getUrl is given the detail
		// width from dimens, and drawableDefault is the placeholder.
		String url = "";
		if (idea.getImages() != null && !idea.getImages().isEmpty()) {
			url = idea.getImages().get(0).getUrl();
		}

		imageView.download(
				NFunctions.getUrl(url, (int) getResources().getDimension(R.dimen.ideas_detail_width)),
				drawableDefault);

		// Idea title
		TextView textView = (TextView) rootView.findViewById(R.id.idea_title);
		textView.setText(idea.getTitle());

		// Idea owner
		ManagedImageView imageViewOwner = (ManagedImageView) rootView.findViewById(R.id.idea_owner_icon);
		boolean anonIdea = idea.isAnonymous();
		TextView creatorTV = (TextView) rootView.findViewById(R.id.creatorTV);

		// An anonymous idea shows the unknown-user icon and the anonymous title, and gets no
		// profile link. Otherwise the owner photo loads on a tinted background, and tapping it
		// opens the owner's profile with a transition.
		if (anonIdea) {
			imageViewOwner.setImage(getResources().getDrawable(R.drawable.user_unknown), true);
			creatorTV.setText(getResources().getText(R.string.com_syreno_nextinit_nextinit_idea_detail_anonymous_title));
		}
		else {
			ColorManager.setImageTintDrawable(bgImageView, imageViewOwner, getActivity(),
					ColorManager.TintedImage.USER_GENERICO);
			imageViewOwner.downloadWithTintedBg(idea.getOwnerPhoto(), bgImageView);
			imageViewOwner.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Aplicar la transicion
					final Activity activity = IdeaDetailFragment.this.getActivity();
					final int transitionIndex = 0;
					String transitionNameUser = NXTTransitionHelper.getViewTransitionName(activity,
							NXTTransitionHelper.NXTTransition.RANKING_TO_USER_PROFILE, transitionIndex, 0);
					NXTTransitionHelper.configureViewTransition(activity, imageViewOwner,
							NXTTransitionHelper.NXTTransition.RANKING_TO_USER_PROFILE, transitionIndex, 0);

					// Launch profile activity.
					IntentHelper.launchActivityFromViewWithTransition(activity, imageViewOwner, transitionNameUser,
							IntentHelper.getIntentForLaunchUserProfileActivity(IdeaDetailFragment.this.getActivity(), idea.getOwner(),
									imageViewOwner.getUrl(), null, transitionIndex));
				}
			});
			creatorTV.setText(idea.getOwnerName());
		}

		int corpColor = ColorManager.getCorporateColor(getActivity());

		// Idea goal
		TextView textView1 = (TextView) rootView.findViewById(R.id.idea_goal);
		// The goal string is parsed as a double, an empty string counts as 0, and negative values
		// become 0. For example, "1500" shows 1500 and "-3" shows 0. A string that is not a number
		// makes Double.valueOf throw.
		double goal = 0;

		if (!TextUtils.isEmpty(idea.getGoal())) {
			String goalStr = idea.getGoal();
			goal = Double.valueOf(goalStr);
		}

		goal = goal > 0 ? goal : 0;

		String goalText = Utils.currencyFormat(goal);
		Utils.addCoin(getActivity(), textView1, 1, Constants.COLOR_NEGRO, goalText);

		// Idea pledged
		TextView ideaPledgedDesc = (TextView) rootView.findViewById(R.id.idea_pladged_desc);
		ideaPledgedDesc.setTextColor(corpColor);

		textView1 = (TextView) rootView.findViewById(R.id.idea_pledged);
		textView1.setTextColor(corpColor);

		// The pledged amount and its label use the corporate color, while the goal uses black.
		String pledgedText = Utils.currencyFormat(idea.getPledged());
		Utils.addCoin(getActivity(), textView1, 1, corpColor, pledgedText);

		Date countdownEnds = idea.getCountdownEnds();

		int count = 0;

		// The remaining days are counted from now to countdownEnds and never shown below 0, so a
		// past end date reads as 0 days in the plural string. With no end date, the days text and
		// its separator are hidden.
		if (countdownEnds != null) {

			Date date = new Date();

			int daysNumber = Long.valueOf(Utils.DaysBeetweenDates(date, idea.getCountdownEnds())).intValue();

			textView1 = (TextView) rootView.findViewById(R.id.idea_days);

			count = daysNumber > 0 ? daysNumber : 0;

			String daysString = getActivity().getResources()
					.getQuantityString(R.plurals.idea_days, count, count);

			textView1.setText(daysString);
		} else {
			textView1 = (TextView) rootView.findViewById(R.id.idea_days);
			textView1.setVisibility(View.GONE);
			rootView.findViewById(R.id.idea_days_separator).setVisibility(View.GONE);
		}

		// Investors

		textView1 = (TextView) rootView.findViewById(R.id.idea_investors_count);

		// textView1 is reused for the investor count, which is formatted with the idea_investors
		// plural.
		count = idea.getInvestors();

		String investorsString = getActivity().getResources()
				.getQuantityString(R.plurals.idea_investors, count, count);

		textView1.setText(investorsString);

		// Invest button

		View buttonInvest = rootView.findViewById(R.id.button_invest_idea);

		// The invest button is handled only for PENDING_SUPPORT or SUPPORTED, ignoring case. It is
		// visible only once the full idea is loaded and the maximum is not 0. During the early
		// draw from the arguments it stays hidden.
		if (!TextUtils.isEmpty(idea.getStatus())
				&& (idea.getStatus().compareToIgnoreCase("PENDING_SUPPORT") == 0
						|| idea.getStatus().compareToIgnoreCase("SUPPORTED") == 0)) {
			buttonInvest.setOnClickListener(investIdeaClickListener);

			maxInvest = getMaxInvestForIdea();

			buttonInvest.setVisibility(controller.getFullIdea() != null && maxInvest != 0 ? View.VISIBLE : View.GONE);
		} else {
			buttonInvest.setVisibility(View.GONE);
		}

		LinearLayout publishLayout = (LinearLayout) rootView.findViewById(R.id.idea_publish_section);

		String userEmail = SharedPreferencesManager.getUserEmail();

		ButtonStates button_comment_idea = (ButtonStates) rootView.findViewById(R.id.button_comment_idea);

		View reportInnapropiateView = rootView.findViewById(R.id.report_innapropiate_idea);

		// The owner check ignores case. An owner's draft gets the slider, edit mode and the
		// publish section, and its comment button is hidden. For a published idea, owners and
		// others get the report link once the full idea is loaded.
		if (!TextUtils.isEmpty(userEmail) && userEmail.compareToIgnoreCase(idea.getOwner()) == 0) {
			if (idea.getStatus().compareToIgnoreCase("DRAFT") == 0) {
				drawSeekBar(rootView);
				edit = true;
				publishLayout.setVisibility(View.VISIBLE);
				button_comment_idea.setVisibility(View.GONE);
			} else {
				button_comment_idea.setVisibility(View.VISIBLE);
				publishLayout.setVisibility(View.GONE);

				if (controller.getFullIdea() != null && reportInnapropiateView != null) {
					reportInnapropiateView.setVisibility(View.VISIBLE);
				}
			}
		} else {
			publishLayout.setVisibility(View.GONE);

			if (controller.getFullIdea() != null && reportInnapropiateView != null) {
				reportInnapropiateView.setVisibility(View.VISIBLE);
			}
		}
	}

	private int getMaxInvestForIdea() {
		// Before the full idea arrives, the user's balance is used as the cap, narrowed to int.
		return controller.getFullIdea() != null ? controller.getFullIdea().getMaxInvest()
				: (int) SharedPreferencesManager.getUserBalance();
	}

	private String getChallengeNameForIdea() {
		// Returns the name of the first linked challenge, or null when there is no full idea or no
		// challenges. The invest screen and the tracking label use it.
		if (controller.getFullIdea() != null) {
			Challenge challenges[] = controller.getFullIdea().getChallenges();

			if (challenges != null && challenges.length != 0) {
				return challenges[0].getChallenge().getName();
			}
		}
		return null;
	}

	public void drawDescription() {
		// The description HTML is converted with the custom tag handler. Its links become
		// clickable and use the corporate color.
		getView().findViewById(R.id.idea_description_container).setVisibility(View.VISIBLE);

		TextView textView = (TextView) getView().findViewById(R.id.idea_description);
		CharSequence html = Html.fromHtml(controller.getFullIdea().getIdea().getText(), null, new NextinitHtmlTagHandler());
		textView.setLinkTextColor(ColorManager.getCorporateColor(context));
		textView.setMovementMethod(LinkMovementMethod.getInstance());

		Utils.setTextViewHTMLAlreadyConverted(textView, html);

		View button = getView().findViewById(R.id.button_more_description);
		button.setTag(textView);
		button.setOnClickListener(moreDescriptionClickListener);

		// The text is measured to decide whether the more button is needed. It uses the laid-out
		// width when there is one, otherwise the screen width as a limit, with unbounded height.
		int widthSpec = textView.getWidth() > 0
				? View.MeasureSpec.makeMeasureSpec(textView.getWidth(), View.MeasureSpec.EXACTLY)
				: View.MeasureSpec.makeMeasureSpec(Functions.getScreenSize(getActivity()).widthPixels,
						View.MeasureSpec.AT_MOST);
		textView.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int hh = textView.getMeasuredHeight();
		// Text that fits in box_more_height is expanded right away, and the more button and fade
		// are hidden. For example, a 150px text in a 200px box shows in full.
		if (hh <= getResources().getDimensionPixelSize(R.dimen.box_more_height)) {
			showFullView(textView, text_transparent, button);
		}
	}

	private View.OnClickListener moreDescriptionClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			View view = (View) v.getTag();
			showFullView(view, text_transparent, v);
		}
	};

	public void drawStrategicFit() {
		// Rows are built now but added through handler.post. The container is cleared first so a
		// redraw does not duplicate goals.
		final Handler handler = new Handler();
		final ViewGroup view = (ViewGroup) getView().findViewById(R.id.idea_strategicfit);
		final ViewGroup itemsContainer = (ViewGroup) getView().findViewById(R.id.idea_strategicfit_items);
		final View button = getView().findViewById(R.id.button_more_strategicfit);
		itemsContainer.removeAllViews();
		Goal[] goals = controller.getFullIdea().getGoals();
		if (goals != null) {
			// The goals are sorted in place using Goal's natural ordering, which requires Goal to
			// be Comparable.
			Arrays.sort(goals);
		}
		// The section is made visible only when there is at least one goal. It is not hidden here
		// when there are none.
		if (goals != null && goals.length > 0) {
			getView().findViewById(R.id.idea_strategicfit_container).setVisibility(View.VISIBLE);
			for (Goal goal : goals) {
				View item = getActivity().getLayoutInflater()
						.inflate(R.layout.layout_idea_detail_data_list_item, null);
				TextView textView = (TextView) item.findViewById(R.id.item_title);
				textView.setText(goal.getGoalDetail().getName());

				SeekBar seekBar = (SeekBar) item.findViewById(R.id.item_seekbar);
				seekBar.setEnabled(false);
				seekBar.setMax(100);

				// The fit is cut down to an int. The disabled bar is kept between 5 and 95 while
				// the label shows the real value. For example, 99.7 shows a bar at 95 labelled
				// 99%, and 2 shows a bar at 5 labelled 2%.
				int progress = Float.valueOf(goal.getFit()).intValue();
				int progressconv = progress;
				if(progress > 95){
					progressconv = 95;
				}else if(progress < 5){
					progressconv = 5;
				}
				seekBar.setProgress(progressconv);

				TextView textView1 = (TextView) item.findViewById(R.id.item_porcen);
				textView1.setText(progress + "%");

				// Each row is added on a later pass of the main loop, in the order it was posted,
				// so sections appear after downloadIdeaComplete returns.
				handler.post(new Runnable() {
					@Override
					public void run() {
						itemsContainer.addView(item);
					}
				});
			}

			button.setTag(view);
			button.setOnClickListener(moreStrategicFitClickListener);
		}
	}

	public void drawChallenges() {
		// Lists each linked challenge by name, with rows posted and the more button tagged,
		// following the same pattern as drawStrategicFit.
		final Handler handler = new Handler();
		final ViewGroup view = (ViewGroup) getView().findViewById(R.id.idea_challenges);
		final ViewGroup itemsContainer = (ViewGroup) getView().findViewById(R.id.idea_challenges_items);
		final View button = getView().findViewById(R.id.button_more_challenges);
		itemsContainer.removeAllViews();
		Challenge[] challenges = controller.getFullIdea().getChallenges();
		if (challenges != null && challenges.length > 0) {
			getView().findViewById(R.id.idea_challenges_container).setVisibility(View.VISIBLE);
			for (Challenge challenge : challenges) {

				final View item = getActivity().getLayoutInflater()
						.inflate(R.layout.layout_idea_detail_challenge_data_list_item, null);
				TextView textView = (TextView) item.findViewById(R.id.item_title);
				textView.setText(challenge.getChallenge().getName());

				handler.post(new Runnable() {
					@Override
					public void run() {
						itemsContainer.addView(item);
					}
				});
			}

			button.setTag(view);
			button.setOnClickListener(moreChallengesClickListener);
		}
	}

	public void drawComments() {
		final Handler handler = new Handler();
		final ViewGroup view = (ViewGroup) getView().findViewById(R.id.idea_comments);
		final ViewGroup itemsContainer = (ViewGroup) getView().findViewById(R.id.idea_comments_items);
		final View button = getView().findViewById(R.id.button_more_comments);
		itemsContainer.removeAllViews();

		int corpColor = ColorManager.getCorporateColor(context);

		// The ids of comments the user has already voted on are sorted here, because the
		// binarySearch below needs a sorted array.
		long[] voted = controller.getFullIdea().getVotes();

		if (voted != null) {
			Arrays.sort(voted);
		}

		Comment[] comments = controller.getFullIdea().getComments();
		if (comments != null && comments.length > 0) {
			getView().findViewById(R.id.idea_comments_container).setVisibility(View.VISIBLE);

			for (final Comment comment : comments) {
				final ImageButton vote;
				final ImageButton reply;
				final ImageButton delete;
				// Inflating with the container as parent, but not attaching, gives the row the
				// container's layout params.
				final View item = getActivity().getLayoutInflater().inflate(R.layout.layout_idea_detail_comment_list_item,
						itemsContainer, false);
				TextView textView = (TextView) item.findViewById(R.id.idea_comment_name);
				textView.setText(comment.getAuthor().getName());

				TextView textView1 = (TextView) item.findViewById(R.id.idea_comment_comment);

				// A deleted comment shows the deleted placeholder at size 12. Below, it also loses
				// its vote, reply and delete buttons.
				if (comment.isDeleted()) {
					textView1.setTextSize(12);
					textView1.setText(context.getText(R.string._idea_comment_deleted));
				} else {
					textView1.setText(Html.fromHtml(comment.getText()));
				}

				// The comment id is written into this row's id view. detailCommentComplete reads
				// it back to find the parent row for replies.
				final TextView textView2 = (TextView) item.findViewById(R.id.idea_comment_id);

				textView2.setText(Long.toString(comment.getId()));

				final ManagedImageView imageView = (ManagedImageView) item.findViewById(R.id.idea_comment_image);
				final ManagedImageView bgImageView = (ManagedImageView) item.findViewById(R.id.idea_comment_image_bg);
				ColorManager.setImageTintDrawable(bgImageView, imageView, getActivity(),
						ColorManager.TintedImage.USER_GENERICO);
				imageView.downloadWithTintedBg(comment.getAuthor().getPhoto(), bgImageView);

				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// Aplicar la transicion
						final Activity activity = IdeaDetailFragment.this.getActivity();
						final int transitionIndex = 0;
						String transitionNameUser = NXTTransitionHelper.getViewTransitionName(activity,
								NXTTransitionHelper.NXTTransition.RANKING_TO_USER_PROFILE, transitionIndex, 0);
						NXTTransitionHelper.configureViewTransition(activity, imageView,
								NXTTransitionHelper.NXTTransition.RANKING_TO_USER_PROFILE, transitionIndex, 0);

						// Launch profile activity.
						IntentHelper.launchActivityFromViewWithTransition(activity, imageView, transitionNameUser,
								IntentHelper.getIntentForLaunchUserProfileActivity(IdeaDetailFragment.this.getActivity(), comment.getAuthor().getEmail(),
										imageView.getUrl(), null, transitionIndex));
					}
				});

				textView1 = (TextView) item.findViewById(R.id.idea_comment_votes);
				textView1.setTextColor(corpColor);

				// Exactly 1 vote uses the singular string. Any other count, including 0, uses the
				// plural.
				if (comment.getVotes() == 1) {
					textView1.setText(comment.getVotes() + " " + getString(R.string._vote));
				} else {
					textView1.setText(comment.getVotes() + " " + getString(R.string._votes));
				}

				vote = (ImageButton) item.findViewById(R.id.idea_comment_vote);
				reply = (ImageButton) item.findViewById(R.id.idea_comment_reply);
				delete = (ImageButton) item.findViewById(R.id.idea_comment_delete);

				// The vote button is hidden when the user has already voted on this comment or the
				// comment is deleted.
				if ((voted != null && Arrays.binarySearch(voted, comment.getId()) >= 0) || comment.isDeleted()) {
					vote.setVisibility(View.GONE);
				}

				vote.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						controller.voteComment(Long.toString(comment.getId()),
								controller.getFullIdea().getIdea().getId());
					}
				});

				reply.setVisibility(comment.isDeleted() ? View.GONE : View.VISIBLE);
				reply.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reply opens the same dialog as a new comment, passing this comment's id
						// as the parent.
						showCommentDialog(R.string.reply_to_comment, Long.toString(comment.getId()));
					}
				});

				final String email = SharedPreferencesManager.getUserEmail();

				// Delete is offered on a comment that is not deleted, when its author's email
				// matches the user ignoring case or the user is an admin. It asks for confirmation
				// before calling the controller.
				if (!comment.isDeleted() && (comment.getAuthor().getEmail().compareToIgnoreCase(email) == 0
						|| SharedPreferencesManager.isUserAdmin())) {
					delete.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

							alert.setTitle(R.string.delete_comment_question);

							alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int whichButton) {
									controller.deleteComment(controller.getFullIdea().getIdea().getId(),
											Long.toString(comment.getId()));
								}
							});

							alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							});

							alert.show();
						}
					});

					delete.setVisibility(View.VISIBLE);
				} else {
					delete.setVisibility(View.GONE);
				}

				handler.post(new Runnable() {
					@Override
					public void run() {
						itemsContainer.addView(item);
					}
				});

				// Sub-comments load asynchronously and detailCommentComplete fills them in later,
				// matching the parent through the id text stored in idea_comment_id; they are
				// requested after the row is queued, so a quick answer still finds the row.
				if (comment.getComments() > 0) {
					LOG.d("comment " + textView2.getText() + " downloading subcomments");
					controller.getSubComments(Long.toString(comment.getId()));
				}
			}

			button.setTag(view);
			button.setOnClickListener(moreCommentsClickListener);
		}
	}

	public void drawIdeaTeamMembers(final FullIdea fullIdea) {
		// Clears the idea-team rows and wires the more button to expand the container. The section
		// is hidden when there are no members.
		final Handler handler = new Handler();
		final View llContainer = getView().findViewById(R.id.idea_idea_team_members_container);
		final ViewGroup itemsContainer = (ViewGroup) getView().findViewById(R.id.idea_idea_team_members_items);

		itemsContainer.removeAllViews();

		final View btMore = getView().findViewById(R.id.button_more_idea_team_members);
		final View transparent = getView().findViewById(R.id.idea_idea_team_members_transparent);
		btMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showFullView(llContainer, transparent, btMore);
			}
		});

		List<User> ideaTeamMembers = fullIdea.getIdeaTeamMembers();

		if (ideaTeamMembers == null || ideaTeamMembers.isEmpty()) {
			llContainer.setVisibility(View.GONE);
		} else {
			llContainer.setVisibility(View.VISIBLE);

			// Removing members is allowed only for the owner, and only while the idea is
			// PENDING_SUPPORT or SUPPORTED. addTeamMember then shows the delete icon on every
			// member except the owner.
			boolean showDelete = (fullIdea.getIdea().getStatus().equals("PENDING_SUPPORT")
					|| fullIdea.getIdea().getStatus().equals("SUPPORTED"))
					&& fullIdea.getIdea().getOwner().equals(SharedPreferencesManager.getUserEmail());

			addTeamMember(handler, itemsContainer, ideaTeamMembers, showDelete);
		}
	}

	public void drawInnovationTeamMembers(final FullIdea fullIdea) {
		final Handler handler = new Handler();
		final View llContainer = getView().findViewById(R.id.idea_innovation_team_members_container);
		final ViewGroup itemsContainer = (ViewGroup) getView().findViewById(R.id.idea_innovation_team_members_items);

		itemsContainer.removeAllViews();

		final View btMore = getView().findViewById(R.id.button_more_innovation_team_members);
		final View transparent = getView().findViewById(R.id.idea_innovation_team_members_transparent);
		btMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showFullView(llContainer, transparent, btMore);
			}
		});

		List<User> innovationTeamMembers = fullIdea.getInnovationTeamMembers();

		if (innovationTeamMembers == null || innovationTeamMembers.isEmpty()) {
			llContainer.setVisibility(View.GONE);
		} else {
			llContainer.setVisibility(View.VISIBLE);

			// In the innovation team, only the promoter may remove members, and only while the
			// idea is APPROVED_BY_IT.
			boolean showDelete = fullIdea.getIdea().getStatus().equals("APPROVED_BY_IT")
					&& fullIdea.getIdea().getPromotterKey().equals(SharedPreferencesManager.getUserEmail());

			addTeamMember(handler, itemsContainer, innovationTeamMembers, showDelete);
		}
	}

	public void drawInvestors() {

		// The investor tiers are added in the order first, second, third, seed into one container.
		// Each tier starts its own rows, and the section becomes visible when any tier is
		// non-empty.
		final Handler handler = new Handler();
		final ViewGroup view = (ViewGroup) getView().findViewById(R.id.idea_investors);
		final ViewGroup itemsContainer = (ViewGroup) getView().findViewById(R.id.idea_investors_items);
		itemsContainer.removeAllViews();

		final View button = getView().findViewById(R.id.button_more_investors);
		itemsContainer.removeAllViews();
		Investors investors = controller.getFullIdea().getInvestors();

		if (investors != null) {

			if (investors.getFirst() != null && investors.getFirst().length > 0) {
				getView().findViewById(R.id.idea_investors_container).setVisibility(View.VISIBLE);
				addInvestors(handler, itemsContainer, investors.getFirst());
			}

			if (investors.getSecond() != null && investors.getSecond().length > 0) {
				getView().findViewById(R.id.idea_investors_container).setVisibility(View.VISIBLE);
				addInvestors(handler, itemsContainer, investors.getSecond());
			}

			if (investors.getThird() != null && investors.getThird().length > 0) {
				getView().findViewById(R.id.idea_investors_container).setVisibility(View.VISIBLE);
				addInvestors(handler, itemsContainer, investors.getThird());
			}

			if (investors.getSeed() != null && investors.getSeed().length > 0) {
				getView().findViewById(R.id.idea_investors_container).setVisibility(View.VISIBLE);
				addInvestors(handler, itemsContainer, investors.getSeed());
			}

			// The more button is wired whenever an investors object exists, even if every tier is
			// empty.
			button.setTag(view);
			button.setOnClickListener(moreInvestorsClickListener);
		}
	}

	private void addTeamMember(final Handler handler, final ViewGroup itemsContainer, List<User> members,
							   boolean showDelete) {
		// Members are laid out in rows of 3 on screens at most 480px wide, and in rows of 4
		// otherwise. Each row is a centered horizontal LinearLayout.
		final int maxMembersLine = Functions.getScreenSize(getActivity()).widthPixels <= 480 ? 3 : 4;
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		LinearLayout group = new LinearLayout(getActivity());

		group.setOrientation(LinearLayout.HORIZONTAL);
		group.setGravity(Gravity.CENTER);
		group.setLayoutParams(layoutParams);

		int i = 0;

		for (final User user : members) {
			final View item = getActivity().getLayoutInflater().inflate(
					R.layout.layout_idea_detail_data_team_member_item, null);

			String name = user.getFullname();
			final String email = user.getEmail();

			View ivOwner = item.findViewById(R.id.member_owner_icon);

			// The member who is the current user gets the owner icon.
			if (email.equals(SharedPreferencesManager.getUserEmail())) {
				ivOwner.setVisibility(View.VISIBLE);
			}

			TextView textView = (TextView) item.findViewById(R.id.member_name);

			ManagedImageView imageView = (ManagedImageView) item.findViewById(R.id.member_icon);
			ManagedImageView imageViewBG = (ManagedImageView) item.findViewById(R.id.member_icon_bg);

			ColorManager.setImageTintDrawable(imageViewBG, imageView, getActivity(),
					ColorManager.TintedImage.USER_GENERICO);

			textView.setText(name);
			imageView.downloadWithTintedBg(user.getPhoto(), imageViewBG);

			item.setTag(user);
			// Tapping a member opens their profile, using the User stored in the row's tag and the
			// ranking-to-profile transition.
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					User user = (User) v.getTag();
					ManagedImageView imageView = (ManagedImageView) v.findViewById(R.id.member_icon);
					// Aplicar la transicion
					final Activity activity = IdeaDetailFragment.this.getActivity();
					final int transitionIndex = 0;
					String transitionNameUser = NXTTransitionHelper.getViewTransitionName(activity,
							NXTTransitionHelper.NXTTransition.RANKING_TO_USER_PROFILE, transitionIndex, 0);
					NXTTransitionHelper.configureViewTransition(activity, imageView,
							NXTTransitionHelper.NXTTransition.RANKING_TO_USER_PROFILE, transitionIndex, 0);

					// Launch profile activity.
					IntentHelper.launchActivityFromViewWithTransition(activity, imageView, transitionNameUser,
							IntentHelper.getIntentForLaunchUserProfileActivity(IdeaDetailFragment.this.getActivity(), user.getEmail(),
									imageView.getUrl(), null, transitionIndex));
				}
			});

			// The delete icon appears only when deletion is allowed and the member is not the
			// current user. The current user never gets a delete icon on their own entry.
			if (showDelete && !email.equals(SharedPreferencesManager.getUserEmail())) {
				ImageView ivDelete = (ImageView) item
						.findViewById(R.id.layout_idea_detail_data_team_member_item_delete);
				ivDelete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// After confirmation the row is removed from its parent at once. The
						// member is then deleted from the initiative when the idea is
						// APPROVED_BY_IT, and from the idea team otherwise.
						deleteMemberPresenter = new DeleteMemberPresenter(getActivity(),
								new DeleteMemberPresenter.DeleteMemberPresenterListener() {
									@Override
									public void onOk() {
										((ViewGroup) item.getParent()).removeView(item);

										deleteMember(getIdea().getId(), user.getEmail(),
												getIdea().getStatus().equals("APPROVED_BY_IT"));

									}
								});
						deleteMemberPresenter.show();
					}
				});

				ivDelete.setVisibility(View.VISIBLE);
			}

			group.addView(item);

			i++;

			// When a row is full it is queued and a fresh row is started. For example, 6 members
			// at 4 per row give a full row and a row of 2.
			if (i == maxMembersLine) {
				i = 0;
				addInvestorsGroup(handler, itemsContainer, group);
				group = new LinearLayout(getActivity());
				group.setOrientation(LinearLayout.HORIZONTAL);
				group.setGravity(Gravity.CENTER);
				group.setLayoutParams(layoutParams);
			}
		}

		// The last partial row is padded with invisible items so its members keep the same widths
		// and positions as in full rows. The row of 2 above gets 2 invisible fillers.
		if (i > 0) {
			for (int j = i; j < maxMembersLine; j++) {
				View item = getActivity().getLayoutInflater().inflate(
						R.layout.layout_idea_detail_data_team_member_item, null);
				item.setVisibility(View.INVISIBLE);

				group.addView(item);
			}
			addInvestorsGroup(handler, itemsContainer, group);
		}
	}

	private void deleteMember(String id, String email, boolean isInitiative) {
		// Removes email from the team of idea id. On success it forces a redraw through a new
		// download, and on failure it shows a toast.
		DeleteMemberConnection connection = new DeleteMemberConnection(id, email, isInitiative, getContext(),
				new NextinitConnectionListener() {
					@Override
					public void onConnectionStart(ConnectionResponse response) {

					}

					@Override
					public void onConnectionResponse(ConnectionResponse response) {

					}

					@Override
					public void onConnectionHeader(ConnectionResponse response) {
					}

					@Override
					public void onConnectionComplete(ConnectionResponse response) {
						if (isVisible()) {
							alreadyDrawnFull = false;
							controller.downloadFullIdea();
						}
					}

					@Override
					public void onConnectionBitmap(ConnectionResponse response) {
					}

					@Override
					public void onNextinitConnectionError(NextinitConnectionException exception) {
						if (isVisible()) {
							String error = NextinitResponseError.errorMessageFromException(getContext(), exception);
							Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
						}
					}
				});
		connection.addCookie("JSESSIONID", SharedPreferencesManager.getCookieJSessionId());
		connection.request();
	}

	private void addInvestors(final Handler handler, final ViewGroup itemsContainer, Investment[] investors) {
		// Investors are laid out in rows of 3 or 4 using the same screen-width rule and the same
		// invisible padding as addTeamMember.
		final int maxInvestorLine = Functions.getScreenSize(getActivity()).widthPixels <= 480 ? 3 : 4;
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		LinearLayout group = new LinearLayout(getActivity());
		group.setOrientation(LinearLayout.HORIZONTAL);
		group.setGravity(Gravity.CENTER);
		group.setLayoutParams(layoutParams);
		int i = 0;
		for (Investment investment : investors) {
			final View item = getActivity().getLayoutInflater().inflate(
					R.layout.layout_idea_detail_data_investors_list_item, null);
			TextView textView = (TextView) item.findViewById(R.id.investor_value);
			// The amount is formatted as currency, and the coin is drawn at 0.6 of the text size.
			String investText = Utils.currencyFormat(Double.valueOf(investment.getAmount()).doubleValue());
			Utils.addCoin(getActivity(), textView, 0.6f, Constants.COLOR_NEGRO, investText);

			ManagedImageView imageView = (ManagedImageView) item.findViewById(R.id.investor_icon);
			ManagedImageView imageViewBG = (ManagedImageView) item.findViewById(R.id.investor_icon_bg);
			ColorManager.setImageTintDrawable(imageViewBG, imageView, getActivity(),
					ColorManager.TintedImage.USER_GENERICO);
			imageView.downloadWithTintedBg(investment.getUser().getPhoto(), imageViewBG);

			// The row's tag carries the investing User, which investorClickListener reads to open
			// the profile.
			item.setTag(investment.getUser());
			item.setOnClickListener(investorClickListener);
			group.addView(item);

			i++;

			if (i == maxInvestorLine) {
				i = 0;
				addInvestorsGroup(handler, itemsContainer, group);
				group = new LinearLayout(getActivity());
				group.setOrientation(LinearLayout.HORIZONTAL);
				group.setGravity(Gravity.CENTER);
				group.setLayoutParams(layoutParams);
			}
		}

		if (i > 0) {
			for (int j = i; j < maxInvestorLine; j++) {
				View item = getActivity().getLayoutInflater().inflate(
						R.layout.layout_idea_detail_data_investors_list_item, null);
				item.setVisibility(View.INVISIBLE);

				group.addView(item);
			}
			addInvestorsGroup(handler, itemsContainer, group);
		}
	}

	private void addInvestorsGroup(final Handler handler, final ViewGroup itemsContainer, final View group) {
		// Rows are queued on the handler, so all rows, for team members and investors alike, are
		// added in the order they were posted.
		handler.post(new Runnable() {
			@Override
			public void run() {
				itemsContainer.addView(group);
			}
		});
	}

	@Override
	public void inviteUserLoading() {
		loader.setVisibility(View.VISIBLE);
	}

	@Override
	public void inviteUserComplete() {
		loader.setVisibility(View.GONE);
		// A new download is started, but alreadyDrawnFull stays set. The sections are therefore
		// redrawn only if the controller asks for a redraw.
		controller.downloadFullIdea();
		((RecipientEditTextView) getView().findViewById(R.id.idea_invite_mail)).setText("");
		Toast.makeText(context, R.string._invitation_sent_ok, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void inviteUserError(String error) {
		loader.setVisibility(View.GONE);
		Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
	}

	private View.OnClickListener publishIdeaClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Publishing needs at least one image. Without one, a toast explains this and nothing
			// is sent.
			if (controller.getFullIdea().getIdea().getImages() == null
					|| controller.getFullIdea().getIdea().getImages().size() == 0) {
				if (getActivity() != null) {
					Toast.makeText(getActivity(), R.string._create_idea_image_mandatory, Toast.LENGTH_SHORT).show();
				}
			} else {

				// The draft is published with the amount currently set on the slider or in the
				// text field.
				controllerPublishIdea.publishIdea(controller.getFullIdea().getIdea().getId(), investAmount);

			}
		}
	};

	@Override
	public void loadingPublishIdea() {

		loader.setVisibility(View.VISIBLE);
	}

	@Override
	public void publishIdeaComplete() {

		if (getActivity() != null) {

			// The publish event is tracked with this fragment's configuration, whose label is the
			// first challenge name. The hosting activity then finishes.
			EventTrackingHelper.trackEvent(EventTrackingHelper.EventType.EventTrackingTypePublishIdea, this);

			loader.setVisibility(View.GONE);

			if (this.edit) {
				Utils.setEnable((ViewGroup) linear, true);
			}

			Toast.makeText(getActivity(), R.string._published_idea_ok, Toast.LENGTH_LONG).show();
			getActivity().finish();
		}
	}

	@Override
	public void publishIdeaError(String error) {
		loader.setVisibility(View.GONE);
		Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
	}

	private View.OnClickListener editIdeaClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens the create screen with the idea under the DRAFT key. Because intentDetail is
			// set, invest taps do nothing until onResume clears it.
			intentDetail = new Intent(getActivity(), CreateIdeaActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("DRAFT", controller.getFullIdea().getIdea());
			intentDetail.putExtras(bundle);
			startActivity(intentDetail);
		}
	};
	private TextView.OnEditorActionListener keyboardListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

			// Only the amount field reacts to the done action. Returning false lets the default
			// editor handling continue as well.
			if (v.equals(investEdit)) {
				if ((actionId & EditorInfo.IME_ACTION_DONE) != 0) {
					onKeyboardOK();
				}
			}

			return false;
		}
	};

	@Override
	public void votingComment() {

	}

	@Override
	public void voteCommentComplete(String commentId) {
		// The vote is tracked even when the fragment is no longer added. The toast is shown only
		// while it is added.
		EventTrackingHelper.trackEvent(EventTrackingHelper.EventType.EventTrackingTypeCommentVote, this);

		if (isAdded()) {
			Toast.makeText(context, R.string._vote_sent_ok, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void voteCommentError(String error) {
		if (isAdded()) {
			Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void creatingComment() {
		// The keyboard is hidden through the linear layout's window before the loader is shown.
		Functions.hideKeyboard(getActivity(), linear);
		loader.setVisibility(View.VISIBLE);
	}

	@Override
	public void createCommentComplete() {
		// The comments controller tells whether the comment just created was a reply, which
		// selects the reply or create tracking event.
		boolean isReplyingComment = this.controller.getCommentsController().isCommentReply();

		EventTrackingHelper.trackEvent(
				isReplyingComment ? EventTrackingHelper.EventType.EventTrackingTypeCommentReply
						: EventTrackingHelper.EventType.EventTrackingTypeCommentCreate,
				this);

		if (isAdded()) {
			loader.setVisibility(View.GONE);
			Toast.makeText(context, R.string._create_comment_ok, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void createCommentError(String Error) {
		if (isAdded()) {
			loader.setVisibility(View.GONE);
			Toast.makeText(context, Error, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void deletingComment() {

	}

	@Override
	public void deleteCommentComplete() {
		EventTrackingHelper.trackEvent(EventTrackingHelper.EventType.EventTrackingTypeCommentDelete, this);

		if (isAdded()) {
			Toast.makeText(context, R.string._delete_comment_ok, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void deleteCommentError(String error) {
		if (isAdded()) {
			Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void detailCommentComplete() {

		// Fills in the replies of one comment. The parent id and the replies come from the detail
		// comments controller's last result.
		if (getView() != null && isAdded()) {
			final ViewGroup itemsContainer = (ViewGroup) getView().findViewById(R.id.idea_comments_items);

			int corpColor = ColorManager.getCorporateColor(context);

			// The voted ids of the reply result are sorted for binarySearch, as in drawComments.
			long[] voted = controller.getDetailCommentsController().getResult().getVotes();

			if (voted != null) {
				Arrays.sort(voted);
			}

			// Each top-level row is scanned, and the one whose stored id equals the parent id,
			// ignoring case, receives the replies.
			for (int i = 0; i < itemsContainer.getChildCount(); i++) {
				View view = itemsContainer.getChildAt(i);
				TextView idTextView = (TextView) view.findViewById(R.id.idea_comment_id);
				String id = idTextView.getText().toString();
				if (id.compareToIgnoreCase(controller.getDetailCommentsController().getParent()) == 0) {
					// This finds the nested replies list inside the matching comment row, not the
					// outer comments container.
					LinearLayout items = (LinearLayout) view.findViewById(R.id.idea_comments_items);
					items.setVisibility(View.VISIBLE);
					ImageButton vote;
					ImageButton reply;
					ImageButton delete;
					// The replies list is cleared before filling, so a repeated result replaces
					// the old replies instead of adding to them.
					items.removeAllViews();
					for (final Comment comment : controller.getDetailCommentsController().getResult().getComments()) {
						final View item = getActivity().getLayoutInflater()
								.inflate(R.layout.layout_idea_detail_comment_list_item, null);
						TextView textView = (TextView) item.findViewById(R.id.idea_comment_name);
						textView.setText(comment.getAuthor().getName());

						TextView textView1 = (TextView) item.findViewById(R.id.idea_comment_comment);
						textView1.setText(Html.fromHtml(comment.getText()));

						ManagedImageView imageView = (ManagedImageView) item.findViewById(R.id.idea_comment_image);
						ManagedImageView bgImageView = (ManagedImageView) item
								.findViewById(R.id.idea_comment_image_bg);
						ColorManager.setImageTintDrawable(bgImageView, imageView, getActivity(),
								ColorManager.TintedImage.USER_GENERICO);

						imageView.downloadWithTintedBg(comment.getAuthor().getPhoto(), bgImageView);
						imageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Aplicar la transicion
								final Activity activity = IdeaDetailFragment.this.getActivity();
								final int transitionIndex = 0;
								String transitionNameUser = NXTTransitionHelper.getViewTransitionName(activity,
										NXTTransitionHelper.NXTTransition.RANKING_TO_USER_PROFILE, transitionIndex, 0);
								NXTTransitionHelper.configureViewTransition(activity, imageView,
										NXTTransitionHelper.NXTTransition.RANKING_TO_USER_PROFILE, 0, 0);

								// Launch profile activity.
								IntentHelper.launchActivityFromViewWithTransition(activity, imageView, transitionNameUser,
										IntentHelper.getIntentForLaunchUserProfileActivity(IdeaDetailFragment.this.getActivity(),
												comment.getAuthor().getEmail(), imageView.getUrl(), null, 0));
							}
						});

						textView1 = (TextView) item.findViewById(R.id.idea_comment_votes);
						textView1.setTextColor(corpColor);

						if (comment.getVotes() == 1) {
							textView1.setText(comment.getVotes() + " " + getString(R.string._vote));
						} else {
							textView1.setText(comment.getVotes() + " " + getString(R.string._votes));
						}

						 vote = (ImageButton) item.findViewById(R.id.idea_comment_vote);
						 reply = (ImageButton) item.findViewById(R.id.idea_comment_reply);
						 delete = (ImageButton) item.findViewById(R.id.idea_comment_delete);

						if (voted != null && Arrays.binarySearch(voted, comment.getId()) >= 0) {
							vote.setVisibility(View.GONE);
						}

						vote.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								controller.voteComment(Long.toString(comment.getId()),
										controller.getFullIdea().getIdea().getId());
							}
						});

						// Replies cannot be replied to, so nesting stops at one level.
						reply.setVisibility(View.GONE);

						// Every reply gets the delete confirmation listener. Its visibility is not
						// changed here.
						delete.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

								alert.setTitle(R.string.delete_comment_question);

								alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										controller.deleteComment(controller.getFullIdea().getIdea().getId(),
												Long.toString(comment.getId()));
									}
								});

								alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
									}
								});

								alert.show();
							}
						});

						items.addView(item);
					}
				}
			}
		}
	}

	@Override
	public void detailCommentError(String error) {
		if (isAdded()) {
			Toast.makeText(context, error, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void reportInnapropiateError(String error) {

		if (isAdded()) {

			// hideLoading is the base class loader, not the loader overlay.
			hideLoading();

			Toast.makeText(context, error, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void reportInnapropiateOK() {
		hideLoading();

		Toast.makeText(context, getString(R.string._idea_report_ok), Toast.LENGTH_LONG).show();
	}

	private View.OnClickListener reportInnapropiateClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// A cancellable dialog whose confirm button reports the idea through the controller.
			NXTSingleDialog reportInnapropriateDlg = new NXTSingleDialog.Builder().setCancellable(true, true)
					.setTitle(getString(R.string._mark_inappropiate))
					.setMessage(getString(R.string._mark_innapropiate_message))
					.setPositiveButton(0, getString(R.string._accept))
					.setNegativeButton(1, getString(R.string.cancel)).build();

			reportInnapropriateDlg.setListener(new NXTSingleDialog.NXTSingleDialogInterface() {
				@Override
				public void onCancel(NXTSingleDialog dialog) {
					// Not needed
				}

				@Override
				public void onButtonClicked(NXTSingleDialog dialog) {
					// Reports the idea held by the controller, which is the idea set from the
					// arguments.
					controller.reportInnapropiateIdea(controller.getIdea().getId());
				}
			});

			reportInnapropriateDlg.show(IdeaDetailFragment.this.getFragmentManager(), null);
		}
	};

	@Override
	public TrackingManager.NXTTrackerEventConfiguration getEventConfigurationTrackerEventForEventType(
			EventTrackingHelper.EventType eventType) {
		// Category and action come from the event type. The label is the first challenge name, or
		// null when there is none.
		return new TrackingManager.NXTTrackerEventConfigurationBuilder().setCategory(eventType.getCategory())
				.setAction(eventType.getAction()).setLabel(getChallengeNameForIdea()).build();
	}

	@Override
	public void showMessage(String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	private void showFullView(View v, View transparentBottom, View moreButton) {
		// Expands the clipped section to its full content height and hides the more button and
		// fade overlay. Nothing shrinks it again.
		v.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
		moreButton.setVisibility(View.GONE);
		transparentBottom.setVisibility(View.GONE);
	}

	private void scrollToNotifType() {
		// Type 0 means no notification. A new investment scrolls to investors, a comment or
		// comment like scrolls to comments, an investment request scrolls to the details section,
		// and any other type does not scroll.
		if (notifType != 0) {
			View scroll2View = null;
			switch (notifType) {
				case NXTMessageFromNotification.NotificationType.NOTIFICATIONN_IDEA_NEW_INVEST:
					scroll2View = getView().findViewById(R.id.idea_investors);
					break;
				case NXTMessageFromNotification.NotificationType.NOTIFICATIONN_IDEA_COMMENTED:
				case NXTMessageFromNotification.NotificationType.NOTIFICATIONN_IDEA_COMMENT_LIKE:
					scroll2View = getView().findViewById(R.id.idea_comments);
					break;
				case NXTMessageFromNotification.NotificationType.NOTIFICATIONN_REQUEST_INVEST:
					scroll2View = details_section;
					break;
				default:
					break;
			}

			if (scroll2View != null) {
				final View scrView = scroll2View;
				// The host activity must be a NextinitActivity. The 100ms delay gives the rows
				// queued by the draw methods a chance to be added and laid out before positions
				// are measured.
				new WeakHandler((NextinitActivity) getActivity())
						.postDelayed(new Runnable() {
							@Override
							public void run() {

								int[] top = new int[2];
								scrollView.getLocationOnScreen(top);

								int[] loc = new int[2];
								scrView.getLocationOnScreen(loc);

								// Scrolls by the view's distance below the top of the ScrollView,
								// so the section starts at the top of the screen; the ScrollView
								// clamps any value past its content.
								scrollView.scrollTo(loc[0], scrollView.getScrollY() + loc[1] - top[1]);
							}
						}, 100);

			}
		}
	}
}
