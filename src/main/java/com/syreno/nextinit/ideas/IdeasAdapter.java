/*
 * Feeds a list of idea rows from one of two sources: a plain array set by setData, or a paginated
 * model set by setModel and served by the base class. A typed-in filter can narrow either source
 * to the ideas whose titles contain the text. Each count, item, id, view-type and view method
 * first checks for spacer positions below mNumColumns, then picks its source from model and the
 * filtering flag. The Filter builds a new list, and its publish step refills dataVisible in place.
 * In model mode that flag sends rows to dataVisible while a search is active, and back to the base
 * class once the text is cleared.
 */
package com.syreno.nextinit.ideas;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.library.util.Functions;
import com.framework.library.view.ManagedImageView;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.syreno.nextinit.NXTPaginatedAdapter;
import com.syreno.nextinit.R;
import com.syreno.nextinit.helpers.NXTTransitionHelper;
import com.syreno.nextinit.model.ApiObjectModel;
import com.syreno.nextinit.model.Idea;
import com.syreno.nextinit.util.NFunctions;
import com.syreno.nextinit.util.layout.ColorManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Adaptador para los listados de ideas.
 */

public class IdeasAdapter extends NXTPaginatedAdapter<Idea> implements Filterable {
    /**
     * Set by performFiltering: true for a non-empty constraint and false for an empty one. In
     * model mode it decides whether positions resolve through dataVisible or through the base
     * class.
     */
    private boolean filtering;
    private LayoutInflater inflater;

    /**
     * Backing list for the rows in array mode, and in model mode while filtering. The filter
     * replaces its contents in place, so it must not alias the data array.
     */
    private List<Idea> dataVisible;
    /**
     * Non-null only in array mode, since setModel clears it. performFiltering uses its presence to
     * choose between copying this array and reading the model's items.
     */
    private Idea[] data;

    /**
     * Passed to every ManagedImageView before its download call when a row is bound, so rows bound
     * during a scroll pick up the current state.
     */
    private boolean scrolling;
    private Drawable drawableDefault;

    /**
     * One instance, MATCH_PARENT for width and height, shared by every row view this adapter
     * inflates.
     */
    private AbsListView.LayoutParams mRowLayoutParams;
    /**
     * Given to NFunctions.getUrl together with the image URL on every bind. It starts at 0 until
     * setItemHeight supplies a value.
     */
    private int mItemHeight = 0;
    private int mNumColumns = 0;

    private static final int IdeasResourceViewId = R.layout.layout_idea_list_item;

    /**
     * Loads the placeholder drawable once and starts in array mode through setData. A null array
     * leaves dataVisible null, so getCount falls back to the base class.
     */
    public IdeasAdapter(LayoutInflater inflater, Idea[] objects, EditText ideasEditText, Context context) {
        this.filtering = false;
        this.inflater = inflater;
        this.drawableDefault = this.inflater.getContext().getResources().getDrawable(R.drawable.bg_idea_list);

        this.mRowLayoutParams = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );

        setData(objects);
    }

    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    @Override
    public void setModel(ApiObjectModel<Idea> modelObject) {
        // A null model is ignored and the current source stays. Otherwise the items are copied
        // into dataVisible so the filter has a list to refill, and data is cleared so
        // performFiltering reads from the model.
        if (modelObject != null) {
            this.data = null;
            this.model = modelObject;
            this.dataVisible = new ArrayList<>(this.model.getItems());
            notifyDataSetChanged();
        }
    }

    /**
     * Copies the array into a new ArrayList rather than keeping Arrays.asList directly: that view
     * has a fixed size, and clear() would throw when publishResults replaces its contents.
     * Clearing model switches every position method to the array branch.
     */
    public void setData(Idea[] objects) {
        if (objects != null) {
            model = null;
            this.data = objects;
            this.dataVisible = new ArrayList<>(Arrays.asList(objects));
            notifyDataSetChanged();
        }
    }

    /**
     * Spacer rows are added to the row count. For example, in array mode with 5 ideas and no
     * spacers this returns 0 + 5. In model mode without a filter it returns the base class count
     * instead.
     */
    @Override
    public int getCount() { return this.mNumColumns + ((model==null || filtering) && dataVisible!=null ? dataVisible.size() : super.getCount());}

    @Override
    public Object getItem(int position) {
        // Spacer positions have no item and return null. Every other position is shifted down by
        // mNumColumns before the lookup.
        return position < this.mNumColumns ? null : (model==null || filtering ? dataVisible.get(position - this.mNumColumns) : super.getItem(position-this.mNumColumns));
    }

    @Override
    public long getItemId(int position) {
        // In array mode the id is the index into dataVisible. In model mode the base class
        // supplies it, including while filtering.
        return position < this.mNumColumns ? 0 : (model==null ? position-this.mNumColumns : super.getItemId(position-this.mNumColumns));
    }

    @Override
    public int getViewTypeCount() {
        // Array mode uses type 0 for rows and 1 for spacers. Model mode adds one type to the base
        // class count, and getItemViewType gives spacers type 2.
        return model==null ? 2 : super.getViewTypeCount() + 1;
    }

    @Override
    public boolean isEnabled(int position) {
        return model==null ? true : super.isEnabled(position-this.mNumColumns);
    }

    @Override
    public int getItemViewType(int position) {
        return model==null ? (position < this.mNumColumns ? 1 : 0) : (position < this.mNumColumns? 2 : super.getItemViewType(position-this.mNumColumns));
    }

    @Override
    public boolean hasStableIds() { return true; }

    @Override
    public View getDataRow(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view is reused only if its tag is a ViewHolder. Any other view, such as a
        // plain spacer View, is dropped and a fresh row is inflated.
        if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof ViewHolder) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            // Inflating without a parent applies none of the XML root's layout params, which is
            // why the shared params are set right after.
            convertView = inflater.inflate(IdeasResourceViewId, null);
            // Set the correct layout parameters
            convertView.setLayoutParams(mRowLayoutParams);
            holder = new ViewHolder();
            holder.title = (TextView)convertView.findViewById(R.id.idea_title);
            holder.imageIdea = (ManagedImageView)convertView.findViewById(R.id.idea_image);
            holder.pieGraphBig = (CircularProgressView)convertView.findViewById(R.id.piegraph_big);
            holder.pieGraphSmall = (CircularProgressView)convertView.findViewById(R.id.piegraph_small);
            holder.ivStatus =  (ImageView)convertView.findViewById(R.id.layout_idea_list_item_status);
            holder.imageUser = (ManagedImageView)convertView.findViewById(R.id.idea_owner_icon);
            holder.imageUserBg = (ManagedImageView)convertView.findViewById(R.id.idea_owner_icon_bg);
            convertView.setTag(holder);
        }
        // Set the correct height, preventing it from getting smaller
        // if the column is not full.
        if (convertView.getLayoutParams().height < this.mRowLayoutParams.height) {
            convertView.getLayoutParams().height = this.mRowLayoutParams.height;
        }

        Idea idea = (Idea)super.getItem(position);

        // Binding is skipped when the base class returns no idea for this position.
        if (holder != null && idea != null) {
            // Transition
            NXTTransitionHelper.configureViewTransition(this.inflater.getContext(), holder.imageIdea, NXTTransitionHelper.NXTTransition.IDEA_LIST_TO_DETAIL_IMAGE, position, 0);
            NXTTransitionHelper.configureViewTransition(this.inflater.getContext(), holder.imageUser, NXTTransitionHelper.NXTTransition.IDEA_LIST_TO_DETAIL_IMAGE, position, 1);

            holder.title.setText(idea.getTitle());

            String imageUrl="";
            // Only the first image of the idea is shown. With no images the URL stays empty, and
            // drawableDefault goes along as the placeholder.
            if (idea.getImages() != null && !idea.getImages().isEmpty()) {
                imageUrl = idea.getImages().get(0).getUrl();
            }
            holder.imageIdea.setScrolling(this.scrolling);
            holder.imageIdea.download(NFunctions.getUrl(imageUrl,mItemHeight), drawableDefault);

            // Usuario dueño de la idea.
            holder.imageUser.setScrolling(this.scrolling);
            boolean anonIdea = idea.isAnonymous();
            // Anonymous ideas get the bundled unknown-user drawable and no download. Other ideas
            // first tint the background view, then download the owner photo over it.
            if (anonIdea) {
                holder.imageUser.setImage(parent.getContext().getResources().getDrawable(R.drawable.user_unknown), true);
            } else {
                ColorManager.setImageTintDrawable(holder.imageUserBg, holder.imageUserBg, inflater.getContext(), ColorManager.TintedImage.USER_GENERICO);
                holder.imageUser.downloadWithTintedBg(idea.getOwnerPhoto(), holder.imageUserBg);
            }


            // PieGraph
            NFunctions.updatePieGraph(holder.pieGraphBig, holder.pieGraphSmall, idea, ColorManager.getCorporateColor(this.inflater.getContext()), -1);
        }

        // For any status other than PENDING_SUPPORT, a status icon replaces the owner's icon.
        updateStatusImage(holder, idea.getStatus());

        return convertView;
    }

    private void updateStatusImage(ViewHolder holder, String status) {
        // Both branches set the visibility of both views, because recycled rows may still show the
        // other state. For example, "SUPPORTED" sets ic_funded, hides the owner icon and shows the
        // status icon, while null or "PENDING_SUPPORT" does the reverse.
        if (status != null && !status.equals("PENDING_SUPPORT")) {
            switch (status) {
                case "ROUND_CLOSED":
                case "SUPPORTED":
                    holder.ivStatus.setImageResource(R.drawable.ic_funded);
                    break;
                case "DELETED":
                case "COUNTDOWN_EXPIRED":
                case "DISCARDED":
                    holder.ivStatus.setImageResource(R.drawable.ic_discard);
                    break;
                case "IMPLEMENTED":
                    holder.ivStatus.setImageResource(R.drawable.ic_implemented);
                    break;
                case "PILOT_ACTIVE":
                    holder.ivStatus.setImageResource(R.drawable.ic_pilot);
                    break;
                case "APPROVED_BY_IT":
                    holder.ivStatus.setImageResource(R.drawable.ic_approved);
                    break;
            }
            holder.imageUser.setVisibility(View.GONE);
            holder.ivStatus.setVisibility(View.VISIBLE);
        } else {
            holder.imageUser.setVisibility(View.VISIBLE);
            holder.ivStatus.setVisibility(View.GONE);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // height layer
        if (position < this.mNumColumns) {
            if (convertView == null) {
                convertView = new View(this.inflater.getContext());
            }
            // Set the layout height
            convertView.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, Functions.dipToPixels(this.inflater.getContext(), 45)));
            return convertView;
        }

        // Model mode delegates to the base class with the spacer offset removed, unless a filter
        // shows its rows from dataVisible.
        if (model!=null && !filtering) {
            return super.getView(position-this.mNumColumns, convertView, parent);
        }

        ViewHolder holder;

        // In array mode this relies on the list recycling views by getItemViewType. A recycled
        // view of type 0 is therefore a row that was tagged with a ViewHolder when it was
        // inflated.
        if (convertView == null) {
            // Inflating against the parent with attachToRoot false lets the XML params resolve
            // without adding the view to the list. They are then replaced by the shared row
            // params.
            convertView = inflater.inflate(IdeasResourceViewId, parent, false);
            convertView.setLayoutParams(this.mRowLayoutParams);
            holder = new ViewHolder();
            holder.title = (TextView)convertView.findViewById(R.id.idea_title);
            holder.imageIdea = (ManagedImageView)convertView.findViewById(R.id.idea_image);
            holder.pieGraphBig = (CircularProgressView) convertView.findViewById(R.id.piegraph_big);
            holder.pieGraphSmall = (CircularProgressView) convertView.findViewById(R.id.piegraph_small);
            holder.ivStatus =  (ImageView)convertView.findViewById(R.id.layout_idea_list_item_status);
            holder.imageUser = (ManagedImageView)convertView.findViewById(R.id.idea_owner_icon);
            holder.imageUserBg = (ManagedImageView)convertView.findViewById(R.id.idea_owner_icon_bg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        // Set the correct height, preventing it from getting smaller
        // if the column is not full.
        if (convertView.getLayoutParams().height < this.mRowLayoutParams.height) {
            convertView.getLayoutParams().height = this.mRowLayoutParams.height;
        }

        // dataVisible holds either the full list or the filtered one, so the spacer offset is the
        // only shift needed.
        Idea idea = this.dataVisible.get(position-this.mNumColumns);

        holder.title.setText(idea.getTitle());

        String imageUrl="";
        if (idea.getImages()!=null && !idea.getImages().isEmpty()) {
            imageUrl = idea.getImages().get(0).getUrl();
        }
        holder.imageIdea.setScrolling(this.scrolling);
        holder.imageIdea.download(NFunctions.getUrl(imageUrl,mItemHeight), drawableDefault);

        // Usuario dueño de la idea.
        holder.imageUser.setScrolling(this.scrolling);
        if (idea.isAnonymous()) {
            holder.imageUser.setImage(parent.getContext().getResources().getDrawable(R.drawable.user_unknown), true);
        } else {
            ColorManager.setImageTintDrawable(holder.imageUserBg, holder.imageUserBg, inflater.getContext(), ColorManager.TintedImage.USER_GENERICO);
            holder.imageUser.downloadWithTintedBg(idea.getOwnerPhoto(), holder.imageUserBg);
        }

        // PieGraph
        NFunctions.updatePieGraph(holder.pieGraphBig, holder.pieGraphSmall, idea, ColorManager.getCorporateColor(this.inflater.getContext()), -1);

        // For any status other than PENDING_SUPPORT, a status icon replaces the owner's icon.
        updateStatusImage(holder, idea.getStatus());

        return convertView;
    }

    @Override
    public Filter getFilter() {

        // A new Filter is created on every call. Android's Filter runs performFiltering on a
        // worker thread and publishResults on the UI thread.
        return new Filter() {

            @Override
            protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
                // Refresh
                dataVisible.clear();
                dataVisible.addAll((ArrayList<Idea>) results.values);
                notifyDataSetChanged();
            }

            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                Filter.FilterResults oReturn = new Filter.FilterResults();
                List<Idea> allData;
                // In array mode the array is copied each time. In model mode the model's current
                // list is read, so pages loaded since setModel are included.
                if (data != null) {
                    allData = new ArrayList<>(Arrays.asList(data));
                } else {
                    allData = model.getItems();
                }
                // An empty constraint turns filtering off, which sends model mode back to the base
                // class rows. It still publishes the full list so dataVisible matches it.
                if (TextUtils.isEmpty(constraint)) {
                    filtering = false;
                    // No filter
                    oReturn.values = allData;
                    oReturn.count = allData.size();
                } else {
                    filtering = true;
                    ArrayList<Idea> filteredData = new ArrayList<>();
                    for (Idea row : allData) {
                        // Pattern.quote makes the typed text match literally and CASE_INSENSITIVE
                        // ignores case, while find() accepts it anywhere in the title. For
                        // example, "solar" matches "New Solar Panels", and "a.b" matches only a
                        // literal "a.b".
                        Pattern p = Pattern.compile(
                                Pattern.quote(constraint.toString()), Pattern.CASE_INSENSITIVE);
                        Matcher m = p.matcher(row.getTitle());

                        if (m.find()) {
                            filteredData.add(row);
                        }
                    }
                    // Filtered Data
                    oReturn.values = filteredData;
                    oReturn.count = filteredData.size();
                }
                return oReturn;
            }
        };
    }

    public void setItemHeight(int mItemHeight) {
        // Setting the same height again is a no-op. A new height forces a redraw so image URLs are
        // rebuilt with it.
        if(mItemHeight == this.mItemHeight) {
            return;
        }
        this.mItemHeight = mItemHeight;
        notifyDataSetChanged();
    }

    // Columns are not supported; the number of columns stays unchanged.
    public void setNumColumns(int numColumns) {
    }
    /**
     * Returns the number of spacer rows placed before the ideas, which is also the offset
     * subtracted from every position.
     */
    public int getNumColumns() {
        return mNumColumns;
    }

    /**
     * @class ViewHolder
     * @description Reference views in the layout
     */
    static class ViewHolder {
        TextView title;
        com.framework.library.view.ManagedImageView imageIdea;
        ManagedImageView imageUser;
        ManagedImageView imageUserBg;
        CircularProgressView pieGraphBig;
        CircularProgressView pieGraphSmall;
        ImageView ivStatus;
    }

}
