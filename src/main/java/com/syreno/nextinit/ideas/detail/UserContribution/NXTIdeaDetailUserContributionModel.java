package com.syreno.nextinit.ideas.detail.UserContribution;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.syreno.nextinit.helpers.SharedPreferencesManager;
import com.syreno.nextinit.model.IdeaUserContribution;
import com.syreno.nextinit.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Model to represent contributions inside Idea Detail
 */
public class NXTIdeaDetailUserContributionModel {

    /**
     * Current user contribution in the contribution list
     */
    private IdeaUserContribution myContribution;

    /**
     * Current user is editing his contribution
     */
    private boolean editingUserContribution=false;

    //region Contributions List

    /**
     * True if contributions can be made to this idea
     */
    private boolean contributionEnabled;
    /**
     * True if user can contribute hours to this idea
     */
    private boolean canContributeHours;
    /**
     * True if user can contribute budget to this idea
     */
    private boolean canContributeBudget;
    /**
     * True if user can contribute other types of contributions to this idea
     */
    private boolean canContributeOther;
    /**
     * Locale to use for currency formatting
     */
    private String contributionLocale;

    /**
     * List of contributions to this idea
     */
    private ArrayList<IdeaUserContribution> contributionList;

    /**
     * Total hours contributed to this idea
     */
    private int contributionResumeHours;
    /**
     * Total budget contributed to this idea
     */
    private float contributionResumeBudget;

    //endregion

    public NXTIdeaDetailUserContributionModel() {
    }

    /**
     * The given list is copied, so later changes to it do not affect this model.
     */
    public NXTIdeaDetailUserContributionModel(List<IdeaUserContribution> contributionList) {
        setContributionList(contributionList);
    }

    /**
     * A null list makes the ArrayList copy throw. The order matters: the list must be set before
     * the current user's entry is looked up and the totals are summed.
     */
    public void setContributionList(List<IdeaUserContribution> contributionList) {
        this.contributionList = new ArrayList<>(contributionList);
        findCurrentUserContribution();
        calculateContributionResume();
    }

    public void setContributionFlagsEnabled(boolean contributionEnabled, boolean canContributeHours, boolean canContributeBudget, boolean canContributeOther, String contributionLocale) {
        this.contributionEnabled = contributionEnabled;
        this.canContributeHours = canContributeHours;
        this.canContributeBudget = canContributeBudget;
        this.canContributeOther = canContributeOther;
        this.contributionLocale = contributionLocale;
    }

    /**
     * Removes current user contribution from the contribution list
     */
    public void deleteUserContribution() {
        // Only the first entry belonging to the current user is removed; the editing flag is also
        // reset.
        myContribution = null;
        IdeaUserContribution contrib = getCurrentUserContributionFromContributionsList();
        if(contrib!=null) {
            contributionList.remove(contrib);
            calculateContributionResume();
        }
        editingUserContribution = false;
    }

    /**
     * Removes the current user contribution from the list if exists and adds the contribution received as parameter
     * @param contribution Current user contribution
     */
    public void addOrUpdateUserContributionToContributionList(IdeaUserContribution contribution) {
        // The contribution must belong to the current user (its user identifier equal to the
        // stored user email), or the lookup after adding leaves myContribution null. Deleting
        // first keeps a single entry per user, as long as the list held at most one before.
        assert contribution != null;
        deleteUserContribution();
        contributionList.add(contribution);
        findCurrentUserContribution();
        assert myContribution != null;
        calculateContributionResume();
    }

    /**
     * Returns the current user contribution or if not exists, creates a new IdeaUserContribution to building it
     */
    public IdeaUserContribution getMyContributionCreatingIfNotExist() {
        // A newly created contribution is only cached, not added to the list, until
        // addOrUpdateUserContributionToContributionList is called.
        if(myContribution==null) {
            findCurrentUserContribution();
        }
        if(myContribution==null) {
            myContribution = new IdeaUserContribution();
        }
        return myContribution;
    }

    /**
     * Returns whether the passed contribution has no data values or information
     * @param userContribution The contribution to check
     */
    public boolean isEmptyContribution(IdeaUserContribution userContribution) {
        // Empty means every enabled type is unset; budgets within 0.0001 of zero count as zero.
        // Disabled types are ignored, so with all three disabled every contribution is empty.
        return (!canContributeHours || userContribution.getHours()==0) &&
                (!canContributeBudget || !(Math.abs(userContribution.getBudget()) > 0.0001f)) &&
                (!canContributeOther || TextUtils.isEmpty(userContribution.getOther()));
    }


    /**
     * Returns the list of contributions as processed list of items to use in the displayed list
     * @param context Context
     * @return List of contributions to display
     */
    public List<ContributionsAdapterModel> getAdapterData(Context context) {
        List<ContributionsAdapterModel> list = new ArrayList<>();

        // Empty contributions are skipped, so the result can be shorter than contributionList. The
        // list must have been set before this is called.
        for (IdeaUserContribution userContribution : contributionList){
            if(!isEmptyContribution(userContribution)) {
                ContributionsAdapterModel adapterModel = new ContributionsAdapterModel(userContribution, context);
                list.add(adapterModel);
            }
        }

        return list;
    }

    public class ContributionsAdapterModel {
        private String imgURL;
        private Spannable text;

        /**
         * One line per enabled, non-empty type, in the order hours, budget, other, joined by
         * newlines; for example, 5 hours plus other text "x" gives "5 h\nx".
         */
        private ContributionsAdapterModel(IdeaUserContribution userContribution, Context context) {

            this.imgURL = userContribution.getUser().getPhoto();
            SpannableStringBuilder strBuilder = new SpannableStringBuilder();
            if(canContributeHours && userContribution.getHours()!=0) {
                String valueFormatted = String.format("%d h",userContribution.getHours());
                strBuilder.append(valueFormatted);
            }
            if(canContributeBudget && Math.abs(userContribution.getBudget()) > 0.0001f) {
                if(strBuilder.length()!=0) {
                    strBuilder.append("\n");
                }
                String valueFormatted = Utils.currencyFormat(userContribution.getBudget(),contributionLocale);
                strBuilder.append(Utils.addCoin(context,valueFormatted,contributionLocale));
            }
            if(canContributeOther && !TextUtils.isEmpty(userContribution.getOther())) {
                if(strBuilder.length()!=0) {
                    strBuilder.append("\n");
                }
                strBuilder.append(userContribution.getOther());
            }

            this.text = strBuilder;
        }

        public String getImgURL() {
            return imgURL;
        }

        public Spannable getText() {
            return text;
        }
    }



    private void findCurrentUserContribution() {
        myContribution = getCurrentUserContributionFromContributionsList();
    }

    private IdeaUserContribution getCurrentUserContributionFromContributionsList() {
        if(contributionList!=null) {
            // Entries are matched by comparing the stored user email with each contribution user's
            // identifier; the first match wins, and a stored email must exist.
            String currentUserId = SharedPreferencesManager.getUserEmail();
            for (IdeaUserContribution userContribution : contributionList){
                if(currentUserId.equals(userContribution.getUser().getIdentificator())){
                    return userContribution;
                }
            }
        }
        return null;
    }

    /**
     * Totals add up every contribution, including those getAdapterData hides as empty and types
     * that are disabled.
     */
    private void calculateContributionResume() {
        contributionResumeHours = 0;
        contributionResumeBudget = 0;
        for (IdeaUserContribution contrib : contributionList) {
            contributionResumeHours += contrib.getHours();
            contributionResumeBudget += contrib.getBudget();
        }
    }

    //region Getters

    public boolean isEditingUserContribution() {
        return editingUserContribution;
    }

    public void setEditingUserContribution(boolean editingUserContribution) {
        this.editingUserContribution = editingUserContribution;
    }

    /**
     * Reflects the cached contribution, which may be an unsaved one from
     * getMyContributionCreatingIfNotExist; the next method checks the list itself.
     */
    public boolean currentUserHasContribution() {
        return myContribution != null;
    }

    public boolean currentUserHasContributionInContributionList() { return getCurrentUserContributionFromContributionsList() != null; }

    public List<IdeaUserContribution> getContributionList() {
        return contributionList;
    }

    public boolean isContributionEnabled() {
        return contributionEnabled;
    }

    public boolean canContributeHours() {
        return canContributeHours;
    }

    public boolean canContributeBudget() {
        return canContributeBudget;
    }

    public boolean canContributeOther() {
        return canContributeOther;
    }

    public String getContributionLocale() {
        return contributionLocale;
    }

    public float getContributionResumeBudget() {
        return contributionResumeBudget;
    }

    public int getContributionResumeHours() {
        return contributionResumeHours;
    }

    public boolean hasAnyContribution() {
        return contributionList != null && contributionList.size()>0;
    }

    //endregion
}
