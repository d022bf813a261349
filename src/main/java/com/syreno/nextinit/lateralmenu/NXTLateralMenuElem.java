/*
 * Holds one menu row as Gson reads it from the JSON keys in its annotations, plus a customValue
 * with no JSON key that only subclasses can set. isAllowed decides whether a section keeps the row
 * when it filters its rows by user type. onClick is an empty hook for subclasses.
 */
package com.syreno.nextinit.lateralmenu;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NXTLateralMenuElem implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("title")
    private String title;

    /**
     * Bitmask of user types allowed to see this row; 0 means every user.
     */
    @SerializedName("user_type_required")
    private int userTypeRequired;

    @SerializedName("fragment_class")
    private String fragmentClass;

    //TODO: Think about using flags.
    @SerializedName("visibilityFlags")
    private int visibilityFlags;

    @SerializedName ("identificator")
    private String identificator;

    private String customValue;

    public NXTLateralMenuElem() {
    }

    /**
     * Copies every field from elem; the strings are shared, not duplicated.
     */
    public NXTLateralMenuElem(NXTLateralMenuElem elem) {
        this.title = elem.getTitle();
        this.userTypeRequired = elem.userTypeRequired;
        this.fragmentClass = elem.getFragmentClass();
        this.visibilityFlags = elem.visibilityFlags;
        this.identificator = elem.getIdentificator();
        this.customValue = elem.getCustomValue();
    }


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFragmentClass() {
        return fragmentClass;
    }

    public boolean isAllowed(int mask) {
        // Allowed when no type is required or any required bit is in mask: required 6 with mask 2
        // gives 6 & 2 = 2, so the row is shown, while mask 8 gives 0, so it is hidden.
        return (userTypeRequired == 0) || ((userTypeRequired & mask) != 0);
    }

    public String getIdentificator() {
        return identificator;
    }

    protected void setUserTypeRequired(int userTypeRequired) {
        this.userTypeRequired = userTypeRequired;
    }

    protected void setFragmentClass(String fragmentClass) {
        this.fragmentClass = fragmentClass;
    }

    protected void setVisibilityFlags(int visibilityFlags) {
        this.visibilityFlags = visibilityFlags;
    }

    protected void setCustomValue(String value) {
        customValue = value;
    }

    public String getCustomValue() {
        return customValue;
    }

    public void onClick() {}
}
