/*
 * Drives the contributions section of an idea's detail screen. It reads the contribution flags
 * from shared preferences into the model, then draws the all-users totals, a grid of contributors,
 * and the current user's own contribution or edit form. GET, POST, PUT and DELETE requests go
 * through a single connection field. onConnectionComplete branches on that connection's type,
 * updates the model and calls configureContributionModel, which re-reads the flags and redraws
 * everything. Text watchers in the edit form write into the user's own contribution and re-check
 * whether the edit button may be shown.
 */
package com.syreno.nextinit.ideas.detail.UserContribution;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.framework.library.model.ConnectionResponse;
import com.framework.library.util.Functions;
import com.framework.library.view.ManagedImageView;
import com.iangclifton.android.floatlabel.FloatLabel;
import com.okry.ppw.PointerPopupWindow;
import com.syreno.nextinit.R;
import com.syreno.nextinit.connection.IdeaUserContributionConnection;
import com.syreno.nextinit.connection.IdeaUserContributionConnection.IdeaUserContributionType;
import com.syreno.nextinit.connection.NextinitConnectionException;
import com.syreno.nextinit.connection.NextinitConnectionListener;
import com.syreno.nextinit.helpers.AlertHelper;
import com.syreno.nextinit.helpers.SharedPreferencesManager;
import com.syreno.nextinit.ideas.detail.UserContribution.NXTIdeaDetailUserContributionModel.ContributionsAdapterModel;
import com.syreno.nextinit.ideas.detail.UserContribution.NXTIdeaDetailUserContributionView.ContributionPopupView;
import com.syreno.nextinit.ideas.detail.UserContribution.NXTIdeaDetailUserContributionView.ContributionResumeType;
import com.syreno.nextinit.model.ApiObjectModel;
import com.syreno.nextinit.model.Idea;
import com.syreno.nextinit.model.IdeaUserContribution;
import com.syreno.nextinit.model.NextinitResponseError;
import com.syreno.nextinit.util.Utils;
import com.syreno.nextinit.util.layout.ColorManager;

import java.util.List;

/**
 * View Model for the user contributions of an idea.
 *
 * This class initializes and updates the
 * {@link NXTIdeaDetailUserContributionView} and manages the
 * {@link NXTIdeaDetailUserContributionModel}, configuring the view based on
 * the data received from the service.
 *
 */
public class NXTIdeaDetailUserContributionViewModel implements
        NextinitConnectionListener {

    /**
     * Model of the Controller
     */
    private NXTIdeaDetailUserContributionModel contributionModel;
    /**
     * View of the Controller
     */
    private NXTIdeaDetailUserContributionView view;
    /**
     * UI defined interface for the View of the Controller
     *
     */
    public interface NXTIdeaDetailUserContributionViewModelUI {
        /**
         * The view model calls showLoading right after issuing each request, and calls hideLoading
         * at the start of onConnectionComplete and onNextinitConnectionError.
         */
        void showLoading();
        void hideLoading();
        /**
         * Receives the text built from a failed connection's exception.
         */
        void showMessage(String message);
    }
    /**
     * UI Controller
     */
    private final NXTIdeaDetailUserContributionViewModelUI ui;
    /**
     * Context activity
     */
    private final Activity context;
    /**
     * current idea
     */
    private final Idea idea;
    /**
     * flag to keep the position on the screen
     */
    private boolean keepScrollPosition = false;
    /**
     * Connection
     */
    private IdeaUserContributionConnection connection;
    /**
     * flag to control the request
     */
    private boolean hasQueriedData = false;
    /**
     * Adapter for the contributions grid
     */
    private ContributionsAdapter gridAdapter;

    /**
     * Constructor
     * @param idea Entity
     * @param root Activity root
     * @param ui  Implementation of the ui interface
     */
    public NXTIdeaDetailUserContributionViewModel(final Idea idea, final View root, final NXTIdeaDetailUserContributionViewModelUI ui) {
        this.idea = idea;
        // The root view's context must be an Activity, since it is cast here and later used to
        // build connections, inflate the popup and show alerts.
        this.context = (Activity) root.getContext();
        this.ui = ui;
        // rechargeViewFromView can later swap this view for one built from a new root without
        // touching the model or adapter.
        this.view = new NXTIdeaDetailUserContributionView(root);
        this.contributionModel = new NXTIdeaDetailUserContributionModel();
        // Flags must be loaded before queryContributions, which issues the initial GET only when
        // isContributionEnabled is true; configureContributionModel also draws the section once
        // before any data arrives.
        configureContributionModel();
        queryContributions();
    }

    /**
     * method that performs the request for the user contribution
     */
    public void queryContributions() {
        // Does nothing when contributions are disabled, so no connection is created and the
        // loading indicator is not shown.
        if (this.contributionModel.isContributionEnabled()) {
            // Getting a new connection cancels any request still running, so a GET started here
            // supersedes a pending save or delete.
            final IdeaUserContributionConnection conn = getUserContributionConnection(IdeaUserContributionType.GET);
            conn.request();
            this.ui.showLoading();
        }
    }

    /**
     * rebuilds the view from a new root view
     * @param v root view
     */
    public void rechargeViewFromView(final View v) {
        // Nothing is drawn here; the new view stays unconfigured until redrawModel runs, for
        // example through queryContributions(false), which redraws whenever it does not fetch.
        this.view = new NXTIdeaDetailUserContributionView(v);
    }

    /**
     * request for the user contribution
     * @param force flag to force the request
     */
    public void queryContributions(final boolean force) {
        // Without force, a fetch repeats only if no GET has completed yet and a previous
        // connection exists that reports it is not active; a null connection, as when
        // contributions were disabled at construction, never fetches unless forced.
        final boolean hasToQueryContributions =
                force || (this.hasQueriedData == false &&
                this.connection != null &&
                !this.connection.isActive());
        // Even a forced request is skipped when contributions are disabled; in every non-fetching
        // case the section is redrawn from the current model instead.
        if (this.contributionModel.isContributionEnabled() && hasToQueryContributions) {
            queryContributions();
        } else {
            redrawModel();
        }
    }

    /**
     * saves the user contribution
     * @param userContribution Entity
     */
    private void saveUserContribution(final IdeaUserContribution userContribution) {
        // PUT is chosen when the fetched list already holds the current user's entry, otherwise
        // POST, so a contribution that exists only locally is posted.
        final IdeaUserContributionType connType;
        if (this.contributionModel.currentUserHasContributionInContributionList()) {
            connType = IdeaUserContributionType.PUT;
        } else {
            connType = IdeaUserContributionType.POST;
        }
        final IdeaUserContributionConnection conn = getUserContributionConnection(connType);
        // Only kinds enabled by the flags are sent; a disabled kind is left out of the body rather
        // than sent as zero.
        if (this.contributionModel.canContributeHours()) {
            conn.addParameterPost("hours", String.valueOf(userContribution.getHours()));
        }
        if (this.contributionModel.canContributeBudget()) {
            conn.addParameterPost("budget", String.valueOf(userContribution.getBudget()));
        }
        final Spanned other = userContribution.getOther();
        // A null other text becomes an empty string, and it is sent only when other contributions
        // are enabled.
        final String s = (other == null) ? "" : other.toString();
        if (this.contributionModel.canContributeOther()) {
            conn.addParameterPost("other", s);
        }
        // The result arrives in onConnectionComplete, which picks the created or updated message
        // from the connection type.
        conn.request();
        this.ui.showLoading();
    }

    /**
     * deletes the user contribution
     */
    private void deleteUserContribution() {
        // No parameters are needed; on completion the model drops the user's contribution, editing
        // ends and the scroll position is kept.
        final IdeaUserContributionConnection conn = getUserContributionConnection(IdeaUserContributionType.DELETE);
        conn.request();
        this.ui.showLoading();
    }

    /**
     * gets the connection
     * @param type User contribution Type
     * @return Connection
     */
    private IdeaUserContributionConnection getUserContributionConnection(final IdeaUserContributionType type) {

        // Only one request is tracked at a time: an active one is cancelled before the field is
        // replaced, so onConnectionComplete, which reads the type from this field, sees the type
        // of the newest request.
        if (this.connection != null) {
            if (this.connection.isActive()) {
                this.connection.cancel();
            }
            this.connection = null;
        }

        // Each connection is bound to this idea's id and reports back to this view model as its
        // listener.
        this.connection = new IdeaUserContributionConnection(this.context, this, this.idea.getId(), type);
        this.connection.setUiActivity(context);
        return this.connection;
    }

    /**
     * configures the Model contribution
     */
    public void configureContributionModel() {
        //load contribution flags for logged user
        final boolean contributionEnabled = SharedPreferencesManager.getBoolean("nxt_domain_user_contribution_enabled");
        // Flags are re-read from shared preferences on every call, so each redraw after a request
        // or a button press reflects the stored values; the currency setting becomes the
        // contribution locale used for all budget formatting.
        final boolean canContributeHours = SharedPreferencesManager.getBoolean("nxt_domain_user_contribution_can_contribute_hours");
        final boolean canContributeBudget = SharedPreferencesManager.getBoolean("nxt_domain_user_contribution_can_contribute_budget");
        final boolean canContributeOther = SharedPreferencesManager.getBoolean("nxt_domain_user_contribution_can_contribute_other");
        final String contributionLocale = SharedPreferencesManager.getString("nxt_domain_user_contribution_currency");
        this.contributionModel.setContributionFlagsEnabled(contributionEnabled, canContributeHours,
                canContributeBudget, canContributeOther, contributionLocale);
        // Every flag update ends in a full redraw, which is why click handlers and request
        // completion call this method rather than redrawModel directly.
        redrawModel();
    }

    /**
     * updates the Model references to the View
     */
    private void redrawModel() {

        // The root is shown or hidden by the master flag first; nothing else is touched when
        // contributions are disabled.
        final boolean contribEnabled = this.contributionModel.isContributionEnabled();
        NXTIdeaDetailUserContributionView.setVisibility(this.view.getRoot(), contribEnabled);
        // Editing is allowed for any status except exactly "DRAFT"; compareTo returns 0 only for
        // an exact, case-sensitive match.
        final boolean canEditContribution = this.idea.getStatus().compareTo("DRAFT") != 0;
        if (contribEnabled) {
            // Captured before any view changes so it can be put back at the end when
            // keepScrollPosition was set by a completed delete.
            final int scrollPos = this.view.getRoot().getVerticalScrollbarPosition();

            final boolean showAnyBudgetOrHours = this.contributionModel.canContributeBudget()
                    || this.contributionModel.canContributeHours();
            // The all-users totals appear only if at least one contribution exists and hours or
            // budget can be contributed; with only "other" enabled they stay hidden.
            final boolean showContributionResume = this.contributionModel.hasAnyContribution()
                    && showAnyBudgetOrHours;
            // Hours are rendered with "%d h", so a total of 12 becomes "12 h"; the budget is
            // formatted with the stored locale and passed with the same locale to Utils.addCoin.
            this.view.configureResume(ContributionResumeType.ALL_USERS, showContributionResume,
                    this.contributionModel.canContributeHours(), this.contributionModel.canContributeBudget(),
                    new SpannableString(String.format("%d h",
                            this.contributionModel.getContributionResumeHours())),
                    Utils.addCoin(this.context, Utils.currencyFormat(
                            this.contributionModel.getContributionResumeBudget(),
                            this.contributionModel.getContributionLocale()),
                            this.contributionModel.getContributionLocale()));

            final boolean showContributorsGrid = this.contributionModel.hasAnyContribution();
            // A draft idea with no contributions hides the whole section, since there is nothing
            // to list and editing is not allowed; otherwise the grid shows only when contributions
            // exist.
            if (!this.contributionModel.hasAnyContribution() && !canEditContribution) {
                NXTIdeaDetailUserContributionView.setVisibility(this.view.getRoot(), false);
            } else {
                NXTIdeaDetailUserContributionView.setVisibility(this.view.getContributionsGrid(), showContributorsGrid);
                if (showContributorsGrid) {
                    // One adapter lives as long as this view model and is refilled on each redraw;
                    // setAdapter runs only when the grid holds a different adapter, such as a grid
                    // from a view rebuilt by rechargeViewFromView.
                    if (this.gridAdapter == null) {
                        this.gridAdapter = new ContributionsAdapter();
                    }
                    this.gridAdapter
                            .setData(this.contributionModel.getAdapterData(this.context));

                    if (this.view.getContributionsGrid().getAdapter() != this.gridAdapter) {
                        this.view.getContributionsGrid().setAdapter(this.gridAdapter);
                    }
                    // The listener is set again on every redraw and reads the model at click time,
                    // so it always sees the current list.
                    this.view.getContributionsGrid().setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
                            // The clicked position indexes the model's contribution list directly,
                            // so getAdapterData must return items in the same order and count as
                            // getContributionList.
                            final IdeaUserContribution contribution = NXTIdeaDetailUserContributionViewModel.this.contributionModel.getContributionList().get(position);
                            final ContributionPopupView contentView = new ContributionPopupView(LayoutInflater.from(
                                    NXTIdeaDetailUserContributionViewModel.this.context));

                            // The popup reuses the MYSELF resume layout for whichever contributor
                            // was tapped, always shown, with that contributor's hours as "%d h"
                            // and the budget passed through addCoin with the stored locale.
                            NXTIdeaDetailUserContributionView.configureResume(contentView.getContributionResumeViewgroup(), ContributionResumeType.MYSELF,
                                    true, NXTIdeaDetailUserContributionViewModel.this.contributionModel.canContributeHours(),
                                    NXTIdeaDetailUserContributionViewModel.this.contributionModel.canContributeBudget(),
                                    new SpannableString(String.format("%d h", contribution.getHours())),
                                    Utils.addCoin(NXTIdeaDetailUserContributionViewModel.this.context,
                                            Utils.currencyFormat(contribution.getBudget()),
                                            NXTIdeaDetailUserContributionViewModel.this.contributionModel.getContributionLocale()),
                                    NXTIdeaDetailUserContributionViewModel.this.context.getResources());
                            contentView.getContributionUserName().setText(contribution.getUser().getFullname());
                            // The other text is set even when hidden; its visibility follows only
                            // the canContributeOther flag, not whether the text is empty.
                            NXTIdeaDetailUserContributionView.setVisibility(contentView.getContributionResumeOther(),
                                    NXTIdeaDetailUserContributionViewModel.this.contributionModel.canContributeOther());
                            contentView.getContributionResumeOther().setText(contribution.getOther());
                            // Content and pointer are set fresh on every click before
                            // showAsPointer anchors the popup at the tapped grid cell.
                            final PointerPopupWindow popup = NXTIdeaDetailUserContributionViewModel.this.view
                                    .getPopUpDismissingIfOpen(NXTIdeaDetailUserContributionViewModel.this.context);
                            popup.setContentView(contentView.getRoot());
                            final Drawable pointer = NXTIdeaDetailUserContributionViewModel.this.context.getResources().getDrawable(R.drawable.contribution_pointer);
                            // SRC_ATOP keeps the pointer drawable's shape and paints it in the
                            // popup background colour so pointer and body match.
                            pointer.setColorFilter(new PorterDuffColorFilter(NXTIdeaDetailUserContributionViewModel.this.context.getResources().getColor(R.color.idea_contribution_popup_bg_color), PorterDuff.Mode.SRC_ATOP));
                            popup.setPointerImageDrawable(pointer);
                            popup.showAsPointer(view);
                        }

                    });
                }

                // These three flags drive every remaining choice; the "in list" flag governs the
                // resume and the delete button, while the other two govern the title, the edit
                // form and the button text.
                final boolean userHasContribution = this.contributionModel.currentUserHasContribution();
                final boolean editingUserContribution = this.contributionModel.isEditingUserContribution();
                final boolean userContributionInList = this.contributionModel.currentUserHasContributionInContributionList();
                final int corpColor = ColorManager.getCorporateColor(this.context);

                String btnText;
                // Label priority: editing wins over having a contribution, which wins over the
                // default contribute text.
                if (editingUserContribution) {
                    btnText = this.context.getString(R.string._idea_make_it_real_button_text);
                } else if (userHasContribution) {
                    btnText = this.context.getString(R.string._idea_make_it_real_edit_my_contribution_text);
                } else {
                    btnText = this.context.getString(R.string._idea_make_it_real_contribute_text);
                }

                this.view.getMyContributionEditButton().setText(btnText);
                NXTIdeaDetailUserContributionView.setVisibility(this.view.getMyContributionTitle(),
                        userHasContribution);
                NXTIdeaDetailUserContributionView.setVisibility(
                        this.view.getMyContributionResumeViewgroup(),
                        userContributionInList);
                // The edit form and the delete button both need a non-draft idea; delete also
                // needs the user's entry in the fetched list, since an entry created only locally
                // has nothing to delete on the server.
                NXTIdeaDetailUserContributionView.setVisibility(
                        this.view.getMyContributionEditViewGroup(),
                        editingUserContribution && canEditContribution);
                NXTIdeaDetailUserContributionView.setVisibility(
                        this.view.getMyContributionDeleteButton(),
                        editingUserContribution && userContributionInList && canEditContribution);

                // Runs after the button text is set and decides whether that same button is
                // VISIBLE or INVISIBLE; INVISIBLE keeps its layout space.
                checkCanSaveUserContribution();

                // Reset to hidden on each redraw; it is shown again below only for a listed
                // contribution whose other text is non-empty.
                NXTIdeaDetailUserContributionView.setVisibility(this.view.getMyContributionResumeOther(), false);
                this.view.getMyContributionEditButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // State is read at click time rather than captured from the redraw, since
                        // text watchers and requests may have changed the model since then.
                        final boolean userHasContribution = NXTIdeaDetailUserContributionViewModel.this.contributionModel.currentUserHasContribution();
                        final boolean editingUserContribution = NXTIdeaDetailUserContributionViewModel.this.contributionModel.isEditingUserContribution();
                        // Editing is toggled before branching, so the save branch leaves the flag
                        // off while the request runs; onConnectionComplete sets it off again after
                        // a POST or PUT.
                        NXTIdeaDetailUserContributionViewModel.this.contributionModel.setEditingUserContribution(!editingUserContribution);
                        // Three cases: with no contribution yet, a local entry is ensured and the
                        // section redraws in the toggled mode. With a contribution while editing,
                        // it saves and returns, leaving the redraw to onConnectionComplete. With a
                        // contribution while not editing, it simply redraws into edit mode.
                        if (!userHasContribution) {
                            // only created locally, so nothing is saved if the user cancels
                            NXTIdeaDetailUserContributionViewModel.this.contributionModel.getMyContributionCreatingIfNotExist();
                        } else if (editingUserContribution) {
                            NXTIdeaDetailUserContributionViewModel.this.saveUserContribution(NXTIdeaDetailUserContributionViewModel.this.contributionModel.getMyContributionCreatingIfNotExist());
                            return;
                        }

                        NXTIdeaDetailUserContributionViewModel.this.configureContributionModel();
                    }

                });
                this.view.getMyContributionDeleteButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletion starts without any confirmation step; the redraw follows in
                        // onConnectionComplete.
                        NXTIdeaDetailUserContributionViewModel.this.deleteUserContribution();
                    }
                });
                if (userHasContribution) {
                    if (userContributionInList) {
                        // The user's own totals use the same "%d h" and locale formatting as the
                        // all-users resume.
                        final IdeaUserContribution myContribution = this.contributionModel.getMyContributionCreatingIfNotExist();
                        this.view.configureResume(ContributionResumeType.MYSELF, true,
                                this.contributionModel.canContributeHours(),
                                this.contributionModel.canContributeBudget(),
                                new SpannableString(String.format("%d h",
                                        myContribution.getHours())),
                                Utils.addCoin(this.context,
                                        Utils.currencyFormat(myContribution.getBudget(), contributionModel.getContributionLocale()),
                                        this.contributionModel.getContributionLocale()));
                        // Other text is shown only if the flag allows it and it is non-empty;
                        // TextUtils.isEmpty treats null as empty.
                        final Boolean showMyContributionResumeOther = this.contributionModel.canContributeOther()
                                && !TextUtils.isEmpty(myContribution.getOther());
                        NXTIdeaDetailUserContributionView.setVisibility(
                                this.view.getMyContributionResumeOther(),
                                showMyContributionResumeOther);
                        if (showMyContributionResumeOther) {
                            this.view.getMyContributionResumeOther().setText(myContribution.getOther());
                        }
                    }
                    if (editingUserContribution) {
                        // Each enabled kind gets a visible field filled from the current
                        // contribution, limited in length and wired to update the model on every
                        // change; disabled kinds are hidden.
                        final IdeaUserContribution myContribution = this.contributionModel.getMyContributionCreatingIfNotExist();
                        NXTIdeaDetailUserContributionView.setVisibility(
                                this.view.getMyContributionEditHours(),
                                this.contributionModel.canContributeHours());
                        NXTIdeaDetailUserContributionView.setVisibility(
                                this.view.getMyContributionEditBudget(),
                                this.contributionModel.canContributeBudget());
                        NXTIdeaDetailUserContributionView.setVisibility(
                                this.view.getMyContributionEditOther(),
                                this.contributionModel.canContributeOther());

                        // Makes the keyboard open for the first enabled field only, in the order
                        // hours, budget, other.
                        boolean inputSet = false;
                        if (this.contributionModel.canContributeHours()) {
                            final String hint = this.context.getString(R.string._idea_make_it_real_time_placeholder);
                            final String floatText = this.context.getString(R.string._idea_make_it_real_time_floating_label);
                            final FloatLabel floatLabel = this.view.getMyContributionEditHours();
                            floatLabel.getLabel().setTextColor(corpColor);
                            floatLabel.setLabel(hint, floatText);
                            final EditText editText = floatLabel.getEditText();
                            editText.setText(String.valueOf(myContribution.getHours()));
                            // Numeric input limited to 3 characters by the filter below, so typed
                            // hours run from 0 to 999.
                            editText.setInputType(InputType.TYPE_CLASS_NUMBER);

                            addLengthFilterToEditable(editText, 3);

                            // Focus moves to the next enabled field; when neither budget nor other
                            // is enabled the id is -1, View.NO_ID, which leaves the default focus
                            // search.
                            int nextFocusId = getMycontributionEditNextFocus(floatLabel);
                            floatLabel.setNextFocusDownId(nextFocusId);
                            floatLabel.setNextFocusForwardId(nextFocusId);
                            editText.setNextFocusForwardId(nextFocusId);
                            editText.setNextFocusDownId(nextFocusId);
                            editText.setNextFocusRightId(nextFocusId);

                            editText.addTextChangedListener(new TextWatcherAfterTextChanged() {
                                @Override
                                public void afterTextChanged(Editable s) {
                                    // Empty text counts as 0 hours, so clearing the field stores 0
                                    // rather than keeping the old value; "25" stores 25.
                                    int hours = 0;
                                    try {
                                        final String value = s.toString();
                                        if (!TextUtils.isEmpty(value)) {
                                            hours = Integer.parseInt(value);
                                        }
                                    } catch (final NumberFormatException e) {
                                        // invalid input keeps hours at 0
                                        return;
                                    } finally {
                                        // The finally block runs even after the catch's return, so
                                        // an unparsable value still stores hours 0 and re-checks
                                        // the save button.
                                        NXTIdeaDetailUserContributionViewModel.this.contributionModel.getMyContributionCreatingIfNotExist().setHours(hours);
                                        NXTIdeaDetailUserContributionViewModel.this.checkCanSaveUserContribution();
                                    }
                                }
                            });

                            Functions.showKeyBoard(this.context, editText);
                            inputSet = true;
                        }
                        if (this.contributionModel.canContributeBudget()) {

                            final String hint = this.context.getString(R.string._idea_make_it_real_budget_placeholder);
                            final String floatText = this.context.getString(R.string._idea_make_it_real_budget_floating_label);

                            final FloatLabel floatLabel = this.view.getMyContributionEditBudget();
                            floatLabel.setLabel(hint, String.format(floatText, Utils.getCoinText(this.context, contributionModel.getContributionLocale())));
                            floatLabel.getLabel().setTextColor(corpColor);
                            final EditText editText = floatLabel.getEditText();
                            // The budget is shown truncated to an int, so a stored 12.75 appears
                            // as "12"; any edit then stores the parsed float of the new text.
                            editText.setText(String.valueOf((int) myContribution.getBudget()));
                            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                            // At most 6 characters, so typed budgets reach 999999.
                            addLengthFilterToEditable(editText, 6);
                            // Only the label's forward focus is set here, pointing to other when
                            // it is enabled and -1 otherwise.
                            floatLabel.setNextFocusForwardId(getMycontributionEditNextFocus(floatLabel));
                            editText.addTextChangedListener(new TextWatcherAfterTextChanged() {

                                @Override
                                public void afterTextChanged(Editable s) {
                                    // Same pattern as hours: empty text stores 0, and the finally
                                    // block also stores 0 when parsing fails.
                                    float budget = 0;
                                    try {
                                        final String value = s.toString();
                                        if (!TextUtils.isEmpty(value)) {
                                            budget = Float.parseFloat(value);
                                        }
                                    } catch (final NumberFormatException e) {
                                        e.printStackTrace();
                                        return;
                                    } finally {
                                        NXTIdeaDetailUserContributionViewModel.this.contributionModel.getMyContributionCreatingIfNotExist().setBudget(budget);
                                        NXTIdeaDetailUserContributionViewModel.this.checkCanSaveUserContribution();
                                    }
                                }
                            });
                            // The keyboard opens on budget only when hours is disabled.
                            if (!inputSet) {
                                Functions.showKeyBoard(this.context, editText);
                                inputSet = true;
                            }
                        }

                        if (this.contributionModel.canContributeOther()) {
                            final String hint = this.context.getString(R.string._idea_make_it_real_other_placeholder);
                            final String floatText = this.context.getString(R.string._idea_make_it_real_other_floating_label);
                            final EditText editText = this.view.getMyContributionEditOther().getEditText();
                            this.view.getMyContributionEditOther().getLabel().setTextColor(corpColor);
                            editText.setText(myContribution.getOther());
                            // Other text is capped at 120 characters, and the floating label shows
                            // how many remain.
                            addLengthFilterToEditable(editText, 120);
                            editText.addTextChangedListener(new TextWatcherAfterTextChanged() {

                                @Override
                                public void afterTextChanged(Editable s) {
                                    // After typing 30 characters the label is formatted with 90;
                                    // the model gets the plain string on every change.
                                    NXTIdeaDetailUserContributionViewModel.this.view.getMyContributionEditOther().setLabel(hint, String.format(floatText, 120 - s.length()));
                                    NXTIdeaDetailUserContributionViewModel.this.contributionModel.getMyContributionCreatingIfNotExist().setOther(s.toString());
                                    NXTIdeaDetailUserContributionViewModel.this.checkCanSaveUserContribution();
                                }
                            });
                            // Sets the label once for the initial text, since setText ran before
                            // this watcher was added and did not trigger it.
                            this.view.getMyContributionEditOther().setLabel(hint, String.format(floatText, 120 - editText.getText().length()));
                            // The keyboard opens on other only when neither hours nor budget is
                            // enabled.
                            if (!inputSet) {
                                Functions.showKeyBoard(this.context, editText);
                            }
                        }
                    }
                }
                // The invitation shows only when nobody, this user included, has contributed.
                NXTIdeaDetailUserContributionView.setVisibility(this.view.getBeTheFirstToContributeTextView(), !userHasContribution && !this.contributionModel.hasAnyContribution());

                if (this.keepScrollPosition) {
                    this.view.getRoot().setVerticalScrollbarPosition(scrollPos);
                }
                // Cleared on every redraw, so a kept position applies only to the first redraw
                // after a delete.
                this.keepScrollPosition = false;
            }
        }
    }

    /**
     * Check to allow saving the user contribution
     */
    private void checkCanSaveUserContribution() {
        // Draft ideas never show the button. Outside editing, or without a contribution, it stays
        // visible because pressing it then enters edit mode.
        final boolean isDraft = this.idea.getStatus().compareTo("DRAFT") == 0;
        boolean canSaveUserContribution = !isDraft;
        if (canSaveUserContribution &&
                this.contributionModel.isEditingUserContribution() &&
                this.contributionModel.currentUserHasContribution()) {
            final IdeaUserContribution c = this.contributionModel.getMyContributionCreatingIfNotExist();
            final Spanned other = c.getOther();
            String otherValue = "";
            if (other != null) {
                otherValue = other.toString();
            }
            otherValue = otherValue.trim();
            // While editing, saving needs at least one enabled kind with content: budget magnitude
            // above 0.001, hours other than 0, or non-blank other text. For example, budget
            // 0.0005, hours 0 and other "  " hide the button; hours 2 shows it.
            canSaveUserContribution =
                    (this.contributionModel.canContributeBudget() && Math.abs(c.getBudget()) > 0.001) ||
                            (this.contributionModel.canContributeHours() && c.getHours() != 0)
                            || (this.contributionModel.canContributeOther()
                            && !TextUtils.isEmpty(otherValue));
        }

        // INVISIBLE rather than GONE keeps the button's space, so the layout does not jump as
        // fields change.
        this.view.getMyContributionEditButton().setVisibility(
                canSaveUserContribution ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Next Focus
     * @param current Current Element focus
     * @return Int id next focus
     */
    private int getMycontributionEditNextFocus(final FloatLabel current) {
        // The next-field order is hours, budget, other, skipping disabled kinds.
        final boolean budget = this.contributionModel.canContributeBudget();
        final boolean other = this.contributionModel.canContributeOther();
        if (current == this.view.getMyContributionEditHours()) {
            if (budget) {
                return this.view.getContributionEditBudgetIdentificator();
            } else if (other) {
                return this.view.getContributionEditOtherIdentificator();
            }
        } else if (
                current == this.view.getMyContributionEditBudget()) {
            if (other) {
                return this.view.getContributionEditOtherIdentificator();
            }
        }
        // Returned for the last enabled field or any other view; -1 equals View.NO_ID.
        return -1;
    }

    /**
     * Set the length of the texts
     * @param editable Text View
     * @param numCharMax Contador max de caracteres
     */
    private void addLengthFilterToEditable(TextView editable,
            final int numCharMax) {
        // Replaces the whole filter array, so any earlier filters on the field are dropped and a
        // repeated call just resets the limit.
        editable.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
                numCharMax) });
    }

    /**
     * Implementation of the Nextinit Listener Interface
     */
    @Override
    public void onNextinitConnectionError(
            final NextinitConnectionException exception) {
        // Hides the indicator and shows a message derived from the exception; the model and
        // hasQueriedData are left as they were and no redraw happens.
        this.ui.hideLoading();
        this.ui.showMessage(NextinitResponseError.errorMessageFromException(this.context, exception));
    }

    /**
     * method that shows the message
     * @param messageId id message
     */
    private void showToast(final int messageId) {
        // The message text comes from the resource id and is shown through AlertHelper on this
        // activity.
        AlertHelper.showAlert(this.context, this.context.getResources().getText(messageId));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onConnectionComplete(final ConnectionResponse response) {
        // Branches on the type of this.connection, the most recent request, rather than on
        // anything in the response.
        this.ui.hideLoading();
        if (this.connection.getType() == IdeaUserContributionType.GET) {
            // Marking the fetch done stops queryContributions(false) from fetching again.
            this.hasQueriedData = true;
            // GET data is an ApiObjectModel whose items are unchecked-cast to contributions and
            // replace the model's list.
            final ApiObjectModel<?> paginatedObject = (ApiObjectModel<?>) response.getData();
            if (this.contributionModel == null) {
                this.contributionModel = new NXTIdeaDetailUserContributionModel((List<IdeaUserContribution>) paginatedObject.getItems());
            } else {
                this.contributionModel.setContributionList((List<IdeaUserContribution>) paginatedObject.getItems());
            }

        } else if (this.connection.getType() == IdeaUserContributionType.DELETE) {
            if (this.contributionModel != null) {
                // Keeps the scroll position for the following redraw and ends edit mode before the
                // user's entry is removed from the local list.
                this.keepScrollPosition = true;
                this.contributionModel.setEditingUserContribution(false);
                this.contributionModel.deleteUserContribution();
                showToast(R.string._idea_make_it_real_contribution_deleted);
            }
        } else if (this.connection.getType() == IdeaUserContributionType.POST ||
                this.connection.getType() == IdeaUserContributionType.PUT) {
            // The contribution returned by the server is merged into the list and edit mode ends;
            // the alert says created after a POST and updated after a PUT.
            final IdeaUserContribution userContribution = (IdeaUserContribution) response.getData();
            if (this.contributionModel != null) {
                showToast(this.connection.getType() == IdeaUserContributionType.POST ? R.string._idea_make_it_real_contribution_created : R.string._idea_make_it_real_contribution_updated);
                this.contributionModel.addOrUpdateUserContributionToContributionList(userContribution);
                this.contributionModel.setEditingUserContribution(false);
            }
        }
        // Every completed request ends with a flag reload and a full redraw, whatever its type.
        configureContributionModel();
    }

    /**
     * The remaining listener callbacks are left empty; only completion and errors change state.
     */
    @Override
    public void onConnectionStart(final ConnectionResponse response) {
    }

    @Override
    public void onConnectionResponse(final ConnectionResponse response) {

    }

    @Override
    public void onConnectionHeader(final ConnectionResponse response) {
    }

    @Override
    public void onConnectionBitmap(final ConnectionResponse response) {
    }

    /**
     * Implementation for TextWatcher
     */
    private static class TextWatcherAfterTextChanged implements TextWatcher {
        /**
         * Base Constructor
         */
        public TextWatcherAfterTextChanged() {}
        /**
         * {@inheritDoc}
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Adapter for the View Grids
     */
    private class ContributionsAdapter extends BaseAdapter {
        /**
         * Model data
         */
        private List<ContributionsAdapterModel> data;

        /**
         * Constructor
         */
        public ContributionsAdapter() {
        }

        /**
         * Set the data
         * @param data List Model
         */
        public void setData (final List<ContributionsAdapterModel> data) {
            // notifyDataSetChanged makes the grid query the count and rows again after each redraw
            // replaces the list.
            this.data = data;
            notifyDataSetChanged();
        }
        /**
         * {@inheritDoc}
         */
        @Override
        public int getCount() {
            // setData must run before the grid asks for a count; redrawModel sets the data before
            // attaching the adapter.
            return this.data.size();
        }
        /**
         * {@inheritDoc}
         */
        @Override
        public Object getItem(int position) {
            return this.data.get(position);
        }
        /**
         * {@inheritDoc}
         */
        @Override
        public long getItemId(int position) {
            // Positions serve as ids, so ids do not stay tied to a contributor when the list
            // changes.
            return position;
        }
        /**
         * {@inheritDoc}
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            ViewHolder viewHolder;
            // Rows are recycled: a row is inflated, and its ViewHolder stored as the tag, only
            // when no view is reused.
            if(convertView == null) {
                convertView = inflater.inflate(R.layout.layout_idea_detail_user_contributions_adapter_view, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }
            else{
                viewHolder = (ViewHolder) convertView.getTag();
            }
            //Get Item for the actual position
            final ContributionsAdapterModel modelAdapter = (ContributionsAdapterModel) getItem(position);

            // The tint is applied on every bind because a recycled row may still show another
            // user's image.
            ColorManager.setImageTintDrawable(viewHolder.userBGImg, viewHolder.userImg, inflater.getContext(), ColorManager.TintedImage.USER_GENERICO);
            viewHolder.userImg.downloadWithTintedBg(modelAdapter.getImgURL(), viewHolder.userBGImg);

            viewHolder.contributionText.setText(modelAdapter.getText());
            // Raises the text above its sibling views so the user images do not cover it.
            viewHolder.contributionText.bringToFront();
            return convertView;
        }
        /**
         * View Holder
         */
        private  class ViewHolder {
            /**
             * Managed view
             */
            public ManagedImageView userBGImg;
            /**
             * Managed Image
             */
            public ManagedImageView userImg;
            /**
             * TextView
             */
            public TextView contributionText;
            /**
             * Constructor
             * @param rootView View
             */
            public ViewHolder(View rootView){
                // Each row's views are looked up once here instead of on every getView call.
                userBGImg = (ManagedImageView) rootView.findViewById(R.id.contribution_user_icon_bg);
                userImg = (ManagedImageView) rootView.findViewById(R.id.contribution_user_icon);
                contributionText = (TextView) rootView.findViewById(R.id.contribution_text);
            }

        }
    }
}
