/*
 * Lets one object act as both the group and the child click listener of an ExpandableListView.
 * Each click goes to the matching wrapped listener, and that listener's result is returned to the
 * list.
 */
package com.syreno.nextinit.view.wrapper;

import android.view.View;
import android.widget.ExpandableListView;

/**
 * One object for both click listeners of an ExpandableListView, passing the clicks on to the
 * wrapped group and child listeners.
 */
public class NXTExpandableListViewChildGroupClickListenerWrapper implements ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener {

    /**
     * Protected so that a subclass can put the wrapped listeners back on the list.
     */
    protected final ExpandableListView.OnGroupClickListener groupClickListener;
    protected final ExpandableListView.OnChildClickListener childClickListener;

    public NXTExpandableListViewChildGroupClickListenerWrapper(ExpandableListView.OnGroupClickListener groupClickListener, ExpandableListView.OnChildClickListener childClickListener) {
        this.groupClickListener = groupClickListener;
        this.childClickListener = childClickListener;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Returning true tells the list the click was handled, so the list does not expand or
        // collapse the group itself.
        return groupClickListener.onGroupClick(parent, v, groupPosition, id);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        return childClickListener.onChildClick(parent, v, groupPosition, childPosition, id);
    }
}
