/*
 * Feeds a GridView with the draft's image and video elements, plus one trailing cell for adding
 * more that appears only when the list is not empty. The list is the one passed in, changed in
 * place by adding and deleting. selectView marks a cell as selected, which shows its delete and
 * set-cover buttons, and as cover candidate; setCoverCurrentSelected makes that candidate the
 * cover, whose index the page reads through getCoverView.
 */
package com.syreno.nextinit.challenges.propose.pages;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.framework.library.view.ManagedImageView;
import com.syreno.nextinit.R;

import java.util.List;

class ChallengeProposeAddImageVideoAdapter extends BaseAdapter {

    private static class ViewHolder {
        ManagedImageView imageView;
        View container;
        Button deleteImage;
        Button setAsCover;
        View isCover;
    }

    // View types
    private static final int VIEW_TYPE_DEFAULT = 0;
    private static final int VIEW_TYPE_ADD_PHOTO = 1;

    int getCoverView() {
        return coverView;
    }

    private LayoutInflater inflater;
    private Drawable defaultDrawable;

    private List<ImageVideoElement> items;
    /**
     * Selected cell, -1 when none.
     */
    private int selectedView = -1;
    /**
     * Cover index, starting at the first element; after setCoverCurrentSelected with nothing
     * selected it is -1, and then no cell is marked.
     */
    private int coverView = 0;
    /**
     * Cover candidate set by selectView; it becomes coverView only in setCoverCurrentSelected.
     */
    private int coverIndex = -1;
    private View.OnClickListener addImageClickListener;

    ChallengeProposeAddImageVideoAdapter(LayoutInflater inflater, List<ImageVideoElement> items) {
        this.inflater = inflater;
        setItems(items);
        defaultDrawable = ContextCompat.getDrawable(inflater.getContext(), R.drawable.bg_idea_list);
    }

    /*******************
     Data management
     *******************/

    void setAddImageClickListener(View.OnClickListener addImageClickListener) {
        this.addImageClickListener = addImageClickListener;
    }

    /**
     * Click listeners are attached only when a cell is inflated, so they have to be set before the
     * grid first asks for views.
     */
    void setSelectCoverClickListener(View.OnClickListener selectCoverClickListener) {
        this.selectCoverClickListener = selectCoverClickListener;
    }

    void setDeleteElemClickListener(View.OnClickListener deleteElemClickListener) {
        this.deleteElemClickListener = deleteElemClickListener;
    }

    private View.OnClickListener selectCoverClickListener;
    private View.OnClickListener deleteElemClickListener;

    void addImage(Uri imageUri) {
        ImageVideoElement elem = new ImageVideoElement();
        // An image uses its path both as uri and as thumbnail path.
        elem.uri = elem.thumbPath = imageUri.getPath();
        addItem(elem);
    }

    public void addVideo (Uri videoUri) {
        ImageVideoElement elem = new ImageVideoElement();
        elem.type = ImageVideoElement.Type.VIDEO;
        // A video gets no thumbPath; getView shows the default drawable for it.
        elem.uri = videoUri.getPath();
        addItem(elem);
    }

    private void addItem(ImageVideoElement elem) {
        items.add(elem);
        // Any selection is dropped, so no cell shows its buttons after the grid redraws.
        clearSelection();
        notifyDataSetChanged();
    }

    private void clearSelection() {
        selectedView = -1;
        coverIndex = -1;
    }

    void selectView(int index) {
        selectedView = index;
        coverIndex = selectedView;
    }

    void setCoverCurrentSelected() {
        coverView = coverIndex;
        clearSelection();
    }

    void deleteCurrentSelected() {
        // Delete image imageSelected
        if (selectedView >= 0 && selectedView < items.size()) {
            items.remove(selectedView);
            // Keeps the cover on the same element when an earlier one is removed: cover 2 and
            // delete 1 gives cover 1. Deleting the cover itself moves it one back, and at 0 it
            // stays 0, so the next element becomes cover.
            if (selectedView <= coverView) {
                if (coverView > 0) {
                    coverView -= 1;
                }
            }
            clearSelection();
            notifyDataSetChanged();
        }
    }
    /*******************
     Adapter
     *******************/

    @Override
    public int getCount() {
        // An empty list gives zero cells, so the GridView shows its empty view instead of a lone
        // add cell; otherwise one cell is added after the elements.
        int count = items.size();
        if (count == 0) {
            return 0;
        }
        return 1 + count;
    }

    @Override
    public Object getItem(int position) {
        // The add cell has no item and returns null.
        return position >= items.size() ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2; // default and add photo item
    }

    @Override
    public int getItemViewType(int position) {
        // The add photo item follows the images, only when there are any
        int count = items.size();
        // A position equal to the element count is the add cell: with 3 elements, cells 0 to 2 are
        // elements and cell 3 adds.
        return count == 0 || position != count ? VIEW_TYPE_DEFAULT : VIEW_TYPE_ADD_PHOTO;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        View view = convertView;
        // A recycled view already has its listeners and ViewHolder, so it is only refilled below.
        if (convertView == null) {
            switch (viewType) {
                case VIEW_TYPE_ADD_PHOTO:
                    // Only if we have images: add photo item
                    view = inflater.inflate(R.layout.layout_challenge_propose_add_image_list_addimage_item, parent, false);
                    view.setOnClickListener(addImageClickListener);
                    break;
                default:
                    // Normal view
                    view = inflater.inflate(R.layout.layout_challenge_propose_add_image_list_image_item, parent, false);
                    ViewHolder viewHolder = new ViewHolder();
                    viewHolder.imageView = (ManagedImageView) view.findViewById(R.id.image);
                    viewHolder.container = view.findViewById(R.id.container);
                    viewHolder.deleteImage = (Button) view.findViewById(R.id.delete);
                    viewHolder.setAsCover = (Button) view.findViewById(R.id.setCover);
                    viewHolder.isCover = view.findViewById(R.id.isCover);

                    viewHolder.setAsCover.setOnClickListener(selectCoverClickListener);
                    viewHolder.deleteImage.setOnClickListener(deleteElemClickListener);
                    view.setTag(viewHolder);
                    break;
            }
        }

        if (viewType == VIEW_TYPE_DEFAULT) {
            // Fill with item data
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            ImageVideoElement element = items.get(position);
            if (element.type == ImageVideoElement.Type.IMAGE) {
                viewHolder.imageView.loadThumbnailAndCache(inflater.getContext(), element.thumbPath, defaultDrawable);
            } else if (element.type == ImageVideoElement.Type.VIDEO) {
                // No thumbnail is loaded for videos; show the default so a recycled cell is cleared
                viewHolder.imageView.setImageDrawable(defaultDrawable);
            }
            // Only the selected cell shows its button container, and only the cover cell its cover
            // marker.
            viewHolder.container.setVisibility(selectedView == position ? View.VISIBLE : View.GONE);
            viewHolder.isCover.setVisibility(coverView != position ? View.GONE : View.VISIBLE);

        }
        return view;
    }

    /*******************
     Simple getter and setters
     *******************/

    public void setItems(List<ImageVideoElement> items) {
        // Keeps the caller's list itself; adds and deletes change it directly.
        this.items = items;
        notifyDataSetChanged();
    }

    public List<ImageVideoElement> getItems() {
        return items;
    }

}
