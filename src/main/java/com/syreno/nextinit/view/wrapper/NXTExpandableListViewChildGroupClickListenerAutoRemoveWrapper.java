package com.syreno.nextinit.view.wrapper;

import android.view.View;
import android.widget.ExpandableListView;

/**
 * Handles only the first click: it puts the wrapped listeners back on the list, so they receive
 * the following clicks directly, and passes this click on to them.
 */
public class NXTExpandableListViewChildGroupClickListenerAutoRemoveWrapper extends NXTExpandableListViewChildGroupClickListenerWrapper {

    public NXTExpandableListViewChildGroupClickListenerAutoRemoveWrapper(ExpandableListView.OnGroupClickListener groupClickListener, ExpandableListView.OnChildClickListener childClickListener) {
        super(groupClickListener, childClickListener);
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // The listeners are restored before forwarding. If the wrapped listener installs other
        // listeners while handling the click, those stay in place.
        restore(parent);
        return super.onGroupClick(parent, v, groupPosition, id);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        restore(parent);
        return super.onChildClick(parent, v, groupPosition, childPosition, id);
    }

    /**
     * Both listeners are reinstalled after either kind of click, so a group click also ends the
     * wrapping of child clicks.
     */
    private void restore(ExpandableListView parent) {
        parent.setOnGroupClickListener(groupClickListener);
        parent.setOnChildClickListener(childClickListener);
    }
}
