/*
 * Holds a section: an element that also carries its JSON rows, icons, a selected title and icon,
 * and a default row. calculateHiddenRows filters the rows by a user-type mask into shownElems,
 * which the menu uses for all index-based lookups. Subclasses chosen through section_class can
 * replace its behaviour.
 */
package com.syreno.nextinit.lateralmenu;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class NXTLateralMenuSection extends NXTLateralMenuElem {

    private static final long serialVersionUID = 1L;

    @SerializedName("title_selected")
    private String               titleSelected;

    @SerializedName("icon")
    private String               icon;

    @SerializedName("logout")
    private boolean              logout;

    @SerializedName("icon_selected")
    private String               iconSelected;

    @SerializedName("rows")
    private NXTLateralMenuElem[] elems;

    /**
     * Stays 0 when the JSON omits the key.
     */
    @SerializedName("default_selection_row")
    private int                  defaultSelectionRow;

    @SerializedName("section_class")
    private String               sectionClass;

    private List<NXTLateralMenuElem> shownElems;

    public NXTLateralMenuSection() {
    }

    /**
     * The rows array and shown-row list are shared with section rather than copied, so changes to
     * row objects appear in both sections.
     */
    public NXTLateralMenuSection(NXTLateralMenuSection section) {
        super(section);
        this.titleSelected = section.getTitleSelected();
        this.logout = section.isLogout();
        this.icon = section.getIcon();
        this.iconSelected = section.getIconSelected();
        this.elems = section.getElems();
        this.defaultSelectionRow = section.getDefaultSelectionRow();
        this.sectionClass = section.sectionClass;
        this.shownElems = section.getShownElems();
    }

    @Override
    public String getTitle() {
        String theTitle = super.getTitle();
        return theTitle;
    }

    public String getIcon() {
        return icon;
    }

    public String getIconSelected() {
        // Falls back to the normal icon when no selected icon is given.
        return TextUtils.isEmpty(iconSelected) ? getIcon() : iconSelected;
    }

    public String getTitleSelected() {
        // Falls back to the normal title when no selected title is given.
        return TextUtils.isEmpty(titleSelected) ? getTitle() : titleSelected;
    }

    public boolean isLogout() {
        return logout;
    }

    public NXTLateralMenuElem[] getElems() {
        return elems;
    }

    public List<NXTLateralMenuElem> getShownElems() { return shownElems; }

    protected void setShownElems(List<NXTLateralMenuElem> shownElems) {
        this.shownElems = shownElems;
    }

    public int getDefaultSelectionRow() {
        return defaultSelectionRow;
    }

    /**
     * Builds a new list on each call that keeps JSON order, so shown indices shift. Rows requiring
     * 0, 1 and 2 give shown index 1 as JSON row 1 with mask 1, but JSON row 2 with mask 2. With no
     * rows, shownElems keeps its previous value.
     */
    public void calculateHiddenRows(int mask) {
        if(elems != null) {
            shownElems = new ArrayList<>(elems.length);
            for (int i = 0; i < elems.length; i++) {
                if (elems[i].isAllowed(mask)) {
                    shownElems.add(elems[i]);
                }
            }
        }
    }

    public boolean canBeShown() {
        //TODO: Adding here the visibility check from prefs.
        return true;
    }

}
