// Stand-in for com.android.ex.chips' BaseRecipientAdapter (with the app's String keys).
package com.android.ex.chips;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The suggestion list of a RecipientEditTextView. Its DefaultFilter finds nothing by itself (there
 * is no contacts search here); subclasses fill the results and DefaultFilter.publishResults shows
 * them. Each row shows the name and the address, with the photo when there is one.
 */
public class BaseRecipientAdapter extends BaseAdapter implements Filterable {

	private final Context context;
	private final int preferredMaxResultCount;
	private List<RecipientEntry> entries = Collections.emptyList();

	/**
	 * queryMode (e-mail or phone in the library) does not matter here: only subclasses search.
	 */
	public BaseRecipientAdapter(Context context, int preferredMaxResultCount, int queryMode) {
		this.context = context;
		this.preferredMaxResultCount = preferredMaxResultCount;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * The entries of the map in its order, then the non-aggregated ones, at most
	 * preferredMaxResultCount in all.
	 */
	protected List<RecipientEntry> constructEntryList(LinkedHashMap<String, List<RecipientEntry>> entryMap,
			List<RecipientEntry> nonAggregatedEntries) {
		final List<RecipientEntry> list = new ArrayList<RecipientEntry>();
		for (Map.Entry<String, List<RecipientEntry>> mapEntry : entryMap.entrySet()) {
			for (RecipientEntry entry : mapEntry.getValue()) {
				if (list.size() >= preferredMaxResultCount)
					return list;
				list.add(entry);
			}
		}
		for (RecipientEntry entry : nonAggregatedEntries) {
			if (list.size() >= preferredMaxResultCount)
				break;
			list.add(entry);
		}
		return list;
	}

	@Override
	public Filter getFilter() {
		return new DefaultFilter();
	}

	@Override
	public int getCount() {
		return entries.size();
	}

	@Override
	public RecipientEntry getItem(int position) {
		return entries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final View view = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
		final RecipientEntry entry = getItem(position);
		final TextView name = (TextView) view.findViewById(android.R.id.text1);
		final TextView address = (TextView) view.findViewById(android.R.id.text2);
		name.setText(entry.getDisplayName());
		address.setText(entry.getDestination());
		Drawable photo = null;
		final byte[] bytes = entry.getPhotoBytes();
		if (bytes != null) {
			photo = new BitmapDrawable(context.getResources(), BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
			final int size = (int) (name.getTextSize() * 2);
			photo.setBounds(0, 0, size, size);
		}
		name.setCompoundDrawables(photo, null, null, null);
		return view;
	}

	/**
	 * Filter results: the entries to suggest. The other parts (entry map, non-aggregated entries,
	 * existing destinations, directory search params) are taken as in the library but not used
	 * here.
	 */
	protected static class DefaultFilterResult {
		final List<RecipientEntry> entries;

		public DefaultFilterResult(List<RecipientEntry> entries, LinkedHashMap<String, List<RecipientEntry>> entryMap,
				List<RecipientEntry> nonAggregatedEntries, Set<String> existingDestinations, List<?> paramsList) {
			this.entries = entries;
		}
	}

	protected class DefaultFilter extends Filter {

		/**
		 * Finds nothing: subclasses search and put a DefaultFilterResult in values.
		 */
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			final FilterResults results = new FilterResults();
			results.values = new DefaultFilterResult(Collections.<RecipientEntry>emptyList(), null, null, null, null);
			results.count = 0;
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			if (results != null && results.values instanceof DefaultFilterResult) {
				entries = ((DefaultFilterResult) results.values).entries;
			} else {
				entries = Collections.emptyList();
			}
			if (entries.isEmpty())
				notifyDataSetInvalidated();
			else
				notifyDataSetChanged();
		}

		/**
		 * A chosen entry is entered as its address.
		 */
		@Override
		public CharSequence convertResultToString(Object resultValue) {
			if (resultValue instanceof RecipientEntry)
				return ((RecipientEntry) resultValue).getDestination();
			return super.convertResultToString(resultValue);
		}
	}
}
