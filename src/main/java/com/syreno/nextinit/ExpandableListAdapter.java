/*
 * Feeds the side menu's expandable list. It keeps only the sections, and within them the elements,
 * that the current user's role mask allows and that can be shown. It also tracks which group or
 * child is selected and draws it with a selected marker. `shownSections` backs every group and
 * child lookup, so `calculateHiddenRows` must run before the list is drawn; the constructor does
 * this, and callers run it again when the user's roles change. Selection is held both as positions
 * and as the one view currently drawn as selected, tagged with its own group and child positions.
 */
package com.syreno.nextinit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.framework.library.util.Functions;
import com.syreno.nextinit.helpers.SharedPreferencesManager;
import com.syreno.nextinit.lateralmenu.NXTLateralMenuElem;
import com.syreno.nextinit.lateralmenu.NXTLateralMenuSection;
import com.syreno.nextinit.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Adaptador que se utilizará para el menu lateral.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<NXTLateralMenuSection> sections;
    /**
     * A value of -1 means nothing is selected. A selected group with child -1 means the group
     * header itself is the selection.
     */
    private int childPostionSelected = -1, groupPositionSelected = -1, lastGroupPositionSelected = -1;
    private View selectedView;
    private List<NXTLateralMenuSection> shownSections;
    /**
     * Both flags come from integer resources. The mask is the OR of the flags whose role the user
     * holds.
     */
    private int innovationFlag, adminFlag, userAllowanceMask;

    public ExpandableListAdapter(final Context c, final List<NXTLateralMenuSection> sections) {
        context = c;
        this.sections = sections;
        selectedView = null;
        innovationFlag = context.getResources().getInteger(R.integer.lateral_menu_innovation_viewer);
        adminFlag = context.getResources().getInteger(R.integer.lateral_menu_admin_viewer);

        resetSelection();
        calculateHiddenRows();
    }

    /**
     * Reestablece los valores relativos a una posible seleccion.
     */
    private void resetSelection(){
        childPostionSelected = - 1;
        groupPositionSelected = -1;
        lastGroupPositionSelected = -1;
        selectedView = null;
    }

    /**
     * Calcula las filas que no se mostraran en el menu lateral dado el tipo de usuario.
     */
    public void calculateHiddenRows() {
        // If the user has the innovation role but not the admin role, the mask equals
        // `innovationFlag`; with both roles it is `innovationFlag | adminFlag`; with neither it is
        // 0.
        userAllowanceMask = (SharedPreferencesManager.isUserInnovation() ? innovationFlag : 0)
                | (SharedPreferencesManager.isUserAdmin() ? adminFlag : 0);
        // `shownSections` is rebuilt on every call so that role changes take effect; `sections`
        // itself stays in the same order and size.
        shownSections = new ArrayList<>(sections.size());
        for(NXTLateralMenuSection section: sections) {
            if(section.isAllowed(userAllowanceMask) && section.canBeShown()) {
                shownSections.add(section);
                // Each kept section recomputes its own visible elements with the same mask, and
                // `getShownElems` later returns that result.
                section.calculateHiddenRows(userAllowanceMask);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public Object getChild(final int groupPosition, final int childPosition) {
        // `childPosition` indexes the section's shown elements, not all of its elements.
        return ((NXTLateralMenuSection) getGroup(groupPosition)).getShownElems()
                .get(childPosition);
    }

    @Override
    public long getChildId(final int groupPosition, final int childPosition) {
        // Ids are plain positions, which is why `hasStableIds` returns false.
        return childPosition;
    }

    public int getChildPostionSelected() {
        return childPostionSelected;
    }

    @Override
    public int getChildrenCount(final int groupPosition) {
        final List<NXTLateralMenuElem> elems = ((NXTLateralMenuSection) getGroup(groupPosition)).getShownElems();
        // A section whose shown list is null reports zero children.
        return elems == null ? 0 : elems.size();
    }

    /**
     * Comprueba si el view seleccionado se corresponde con la posicion actual donde estamos y en
     * caso de no corresponderse, se deja de considerar seleccionado.
     */
    private void checkSelectedElemMatchesGroupChildPos(@NonNull final View v, final int groupPos, final int childPos){
        // Only a recycled view that is the remembered selected view is examined. Any other view
        // leaves the selection untouched.
        if(selectedView != null && v == selectedView){
            final Object viewGroupPos = selectedView.getTag(R.integer.lateral_menu_group_identificator);
            final Object viewchildPos = selectedView.getTag(R.integer.lateral_menu_groupchild_identificator);
            boolean clear = true;

            // The reference is kept only when both tags are Integers matching `groupPos` and
            // `childPos`. For example, a view tagged (2, -1) that is reused for child (2, 0) is
            // dropped as the selected view.
            if(viewGroupPos != null && viewGroupPos instanceof Integer
                    && ((Integer)viewGroupPos).intValue() == groupPos
                    && viewchildPos != null && viewchildPos instanceof Integer){
                if(((Integer)viewchildPos).intValue() != childPos){
                    clear = true;
                }
                else{
                    clear = false;
                }
            }

            if(clear){
                selectedView = null;
            }
        }
    }

    /**
     * The tags written here are what `checkSelectedElemMatchesGroupChildPos` compares when this
     * view is recycled.
     */
    private void setSelectedElem(View v, int groupPosition, int childPosition){
        selectedView = v;
        selectedView.setTag(R.integer.lateral_menu_group_identificator, groupPosition);
        selectedView.setTag(R.integer.lateral_menu_groupchild_identificator, childPosition);
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, View convertView,
                             final ViewGroup parent) {
        final NXTLateralMenuElem childElem = (NXTLateralMenuElem) getChild(groupPosition, childPosition);
        if (convertView == null) {
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.layout_drawer_child_list_item, parent, false);
        }
        else{
            // A recycled view may be the remembered selected view now showing a different row, so
            // the stale reference is cleared before the view is redrawn.
            checkSelectedElemMatchesGroupChildPos(convertView, groupPosition, childPosition);
        }

        // For example, with group 1 and child 0 selected, only row (1, 0) gets the selected icon
        // and becomes `selectedView`. Every other child gets the unselected icon.
        if (groupPosition == groupPositionSelected && childPosition == childPostionSelected) {
            ((TextView) convertView).
                    setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_stat_notify_selected, 0, 0, 0);
            setSelectedElem(convertView, groupPosition, childPosition);
        } else {
            ((TextView) convertView).
                    setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_stat_notify_no_selected, 0, 0, 0);
        }
        // The element's title is a resource name, which is resolved to the displayed string.
        final String itemValue = Functions.getStringResourceByName(childElem.getTitle(), context);
        ((TextView) convertView).setText(itemValue);

        return convertView;
    }

    @Override
    public Object getGroup(final int groupPosition) {
        return shownSections.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return shownSections.size();
    }

    @Override
    public long getGroupId(final int groupPosition) {
        return groupPosition;
    }

    public int getGroupPositionSelected() {
        return groupPositionSelected;
    }

    public int getLastGroupPositionSelected() {
        return lastGroupPositionSelected;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {
        final NXTLateralMenuSection section = (NXTLateralMenuSection) getGroup(groupPosition);

        if (convertView == null) {
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.layout_drawer_group_list_item, parent, false);
        }
        else{
            // Headers are tagged with child position -1, so -1 is passed here to match them.
            checkSelectedElemMatchesGroupChildPos(convertView, groupPosition, -1);
        }

        // The expanded state, not the selection, picks between the selected and normal title and
        // icon.
        final String text = Functions.getStringResourceByName(isExpanded ? section.getTitleSelected() : section.getTitle(), context);

        ((TextView) convertView).setText(text);

        final Drawable drawable = Utils.getDrawableByName(context, isExpanded ? section.getIconSelected() : section.getIcon());

        ((TextView) convertView).setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

        // A header is marked as the selected view only when no child of any group is selected.
        if(groupPosition == groupPositionSelected && childPostionSelected == -1){
            setSelectedElem(convertView, groupPosition, -1);
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(final int groupPosition, final int childPosition) {
        return true;
    }

    public void setChildPostionSelected(final int childPostionSelected) {
        this.childPostionSelected = childPostionSelected;
    }

    public void setGroupPositionSelected(final int groupPositionSelected) {
        // Starting from -1/-1, calling with 3 leaves last at -1 and sets current to 3. Calling
        // with 5 then sets last to 3 and current to 5. Calling with 5 again sets last to 5.
        if (this.groupPositionSelected != lastGroupPositionSelected) {
            this.lastGroupPositionSelected = this.groupPositionSelected;
        }
        this.groupPositionSelected = groupPositionSelected;
    }

    public String getTitleForGroup(int group) {
        final NXTLateralMenuSection section = ((NXTLateralMenuSection) getGroup(group));
        // Unlike `getGroupView`, this picks the selected title by selection, not by expansion.
        return group != groupPositionSelected ? section.getTitle() : section.getTitleSelected();
    }

    View getSelectedView() {
        return selectedView;
    }
}
