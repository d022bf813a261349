/*
 * A list adapter base that shows the model's items followed by one extra footer row while the
 * model reports it can query more. Row kind is decided by position alone: any position at or past
 * the item count is the loading row, which is disabled, has no item and id -1, and is drawn by
 * getFooterView; other positions go to the subclass's getDataRow. setModel swaps the data and
 * tells the list to redraw.
 */
package com.syreno.nextinit;

import android.graphics.PorterDuff;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syreno.nextinit.model.ApiObjectModel;
import com.syreno.nextinit.util.layout.ColorManager;

import java.util.List;

public abstract class NXTPaginatedAdapter<T> extends BaseAdapter {

    public static final int VIEW_TYPE_LOADING = 0;
    public static final int VIEW_TYPE_ITEM = 1;

    /**
     * Null until setModel; getCount then reports zero rows, so the list asks for no positions
     * before a model is set.
     */
    protected ApiObjectModel<T> model;

    protected List<T> getItems() {
        return model.getItems();
    }

    public void setModel(ApiObjectModel<T> model) {
        this.model = model;
        notifyDataSetChanged();
    }

    /**
     * Example: with 10 items and more to load, getCount is 11 and position 10 is the loading row.
     */
    private int getInnerItemViewType(int position) {
        if (position >= model.getItems().size()) {
            // more data will be loaded. Probably.
            return VIEW_TYPE_LOADING;
        }
        return VIEW_TYPE_ITEM;
    }

    @Override
    public int getCount() {
        // One row for the footer when more can be queried, plus the item count; a null item list
        // counts as zero.
        int size = 0;
        if (model != null) {
            if (model.canQueryMore()) {
                size = 1;
            }
            size += model.getItems() == null ? 0 : model.getItems().size();
        }
        return size;
    }

    @Override
    public boolean isEnabled(int position) {
        return getInnerItemViewType(position) == VIEW_TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the two values VIEW_TYPE_LOADING and VIEW_TYPE_ITEM, which the list uses to
        // recycle views separately per type.
        return 2;
    }

    @Override
    public Object getItem(int position) {
        return getInnerItemViewType(position) == VIEW_TYPE_ITEM ? model.getItems().get(position)
                : null;
    }

    @Override
    public long getItemId(int position) {
        return getInnerItemViewType(position) == VIEW_TYPE_ITEM ? position : -1;
    }

    @Override
    public int getItemViewType(int position) {
        return getInnerItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int itemType = getInnerItemViewType(position);
        return itemType == VIEW_TYPE_LOADING ? getFooterView(position, convertView, parent)
                : getDataRow(position, convertView, parent);
    }

    public View getFooterView(int position, View convertView, ViewGroup parent) {
        View ret = null;
        // Builds a new centered text row with a hint each time, without reusing convertView.
        if (!model.canQueryMore()) {
            TextView footerView = new TextView(parent.getContext());
            footerView.setHint("Reached the last row.");
            footerView.setGravity(Gravity.CENTER);
            ret = footerView;
        } else {
            // Reuses the recycled view when one is passed; otherwise inflates the progress layout
            // without attaching it to the parent.
            if (convertView != null) {
                ret = convertView;
            } else {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                ret = inflater.inflate(R.layout.layout_paginated_progress, parent, false);
            }
            ProgressBar proggressBar = (ProgressBar) ret.findViewById(R.id.progressBar);
            // Tints the spinner's indeterminate drawable with the corporate color.
            proggressBar.getIndeterminateDrawable()
                    .setColorFilter(ColorManager.getCorporateColor(parent.getContext()), PorterDuff.Mode.SRC_IN);
            proggressBar.animate();
        }
        return ret;
    }

    public abstract View getDataRow(int position, View convertView, ViewGroup parent);
}
