/*
 * Reads the menu's sections from the raw JSON resource through Gson, with
 * NXTLateralMenuSectionDeserializer choosing each section's class. It then swaps the section
 * titled "Nextinits" for an NXTNextinitLateralMenuSection built from it, and hands the resulting
 * list to an ExpandableListAdapter. Most public methods delegate selection state and group lookup
 * to that adapter. getItemByIdentificator and getClassForGroupAndSubgroup index into each
 * section's shown rows. Those rows stay null until a section's calculateHiddenRows or
 * setShownElems fills them.
 */
package com.syreno.nextinit.lateralmenu;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.widget.ExpandableListView;

import com.framework.library.json.JSONParser;
import com.framework.library.util.Functions;
import com.google.gson.GsonBuilder;
import com.syreno.nextinit.ExpandableListAdapter;
import com.syreno.nextinit.R;
import com.syreno.nextinit.lateralmenu.nextinitInstanceConfig.NXTNextinitLateralMenuSection;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Arrays;
import java.util.List;

public class NXTLateralMenu {

    /**
     * Backed by the array from getSections through Arrays.asList, so the list has a fixed size and
     * already holds the Nextinits wrapper.
     */
    private final List<NXTLateralMenuSection> sections;
    private final ExpandableListAdapter listAdapter;
    private final NXTNextinitLateralMenuSection nextInitLateralMenuSection;

    public NXTLateralMenu(Context context) {
        NXTLateralMenuSection[] sects = getSections(context);
        int nextInitIndex = findNextInitIndex(sects);
        // The resource must contain a section titled exactly "Nextinits"; otherwise the index is
        // -1 and this array access throws ArrayIndexOutOfBoundsException.
        nextInitLateralMenuSection = new NXTNextinitLateralMenuSection(sects[nextInitIndex]);
        // The wrapper replaces the original in the array, so the adapter and every lookup see it,
        // and the field keeps a direct reference to it.
        sects[nextInitIndex] = nextInitLateralMenuSection;

        sections = Arrays.asList(sects);
        listAdapter = new ExpandableListAdapter(context, sections);
    }

    /**
     * Returns the index of the first section whose title equals "Nextinits", or -1 when none does.
     */
    private int findNextInitIndex(NXTLateralMenuSection[] sections) {
        for(int i = 0; i < sections.length; i++) {
            //TODO: Fix this to avoid being dependant from translations!
            if(sections[i].getTitle().equals("Nextinits")) {
                return i;
            }
        }
        return -1;
    }

    private NXTLateralMenuSection[] getSections(Context context) {
        // The raw resource must hold a JSON array of section objects.
        Reader       jsonReader  = new InputStreamReader(context.getResources().openRawResource(R.raw.lateral_menu));
        GsonBuilder  gsonBuilder = JSONParser.defaultGsonBuilder();
        
        // Registering for the base section type lets each array element pick its own subclass from
        // its section_class key.
        gsonBuilder.registerTypeAdapter(NXTLateralMenuSection.class, new NXTLateralMenuSectionDeserializer());
        return gsonBuilder.create().fromJson(jsonReader, NXTLateralMenuSection[].class);
    }

    public NXTLateralMenuSection getSection(int groupPosition) {
        // The cast assumes every group in the adapter is a section.
        return (NXTLateralMenuSection) listAdapter.getGroup(groupPosition);
    }

    public void update(ExpandableListView expandableListView) {
        listAdapter.calculateHiddenRows();
        // A null view still gets the hidden rows recalculated; only the adapter binding is
        // skipped.
        if(expandableListView != null) expandableListView.setAdapter(listAdapter);
    }

    public ExpandableListAdapter getListAdapter() {
        return listAdapter;
    }

    public void setGroupAndChildPosition(int groupPosition, int childPosition) {
        listAdapter.setGroupPositionSelected(groupPosition);
        listAdapter.setChildPostionSelected(childPosition);
    }

    public void setGroupPosition(int groupPosition) {
        listAdapter.setGroupPositionSelected(groupPosition);
    }

    public int getGroupPositionSelected() {
        return listAdapter.getGroupPositionSelected();
    }

    public int getChildPositionSelected() {
        return listAdapter.getChildPostionSelected();
    }

    public int getLastGroupPositionSelected() {
        return listAdapter.getLastGroupPositionSelected();
    }

    public void setChildPositionSelected(int childPosition) {
        listAdapter.setChildPostionSelected(childPosition);
    }

    public String getTitleForGroup(int group, Context context) {
        // The adapter's group title is used as a string resource name and resolved into the
        // displayed text.
        return Functions.getStringResourceByName(listAdapter.getTitleForGroup(group), context);
    }

    public void onChildClicked(int groupPosition, int childPosition) {
        // What a click does depends on the element's subclass; the base onClick does nothing.
        NXTLateralMenuElem item = (NXTLateralMenuElem) listAdapter.getChild(groupPosition, childPosition);
        item.onClick();
    }

    /**
     * Searches from the last section backwards; a section match gives child -1, a row match gives
     * its shown-row index, and no match gives null.
     */
    public Pair<Integer, Integer> getItemByIdentificator(@NonNull String identificator) {
        // Because the search runs backwards, an identificator used twice resolves to the later
        // section or row, and a section's own identificator is checked before its rows.
        for (int i = sections.size() - 1; i >= 0; i--) {
            if (identificator.equals(sections.get(i).getIdentificator())) {
                return new Pair<>(i, -1);
            }

            // Only shown rows are searched, so j is a shown-row index, hidden rows never match,
            // and a section whose shown list is still null is skipped.
            List<NXTLateralMenuElem> elems = sections.get(i).getShownElems();
            if (elems != null) {
                for (int j = elems.size() - 1; j >= 0; j--) {
                    if (identificator.equals(elems.get(j).getIdentificator())) {
                        return new Pair<>(i, j);
                    }
                }
            }
        }

        return null;
    }

    public Class<?> getClassForGroupAndSubgroup(int group, int subgroup) {
        NXTLateralMenuSection section = getSection(group);

        List<NXTLateralMenuElem> shownElemns = section.getShownElems();

        // subgroup indexes the shown rows; a value outside that list throws
        // IndexOutOfBoundsException.
        NXTLateralMenuElem elem = (shownElemns == null) ? null : shownElemns.get(subgroup);

        Class clazz = null;
        try {
            String theClassStr = (elem != null) ? elem.getFragmentClass() : null;
            // A row with an empty fragment_class uses its section's class: a row with no class
            // inside a section whose fragment_class is X resolves to X.
            if (TextUtils.isEmpty(theClassStr)) theClassStr = section.getFragmentClass();
            if (!TextUtils.isEmpty(theClassStr)) clazz = Class.forName(theClassStr);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return clazz;
    }
}
