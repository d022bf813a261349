// Stand-in for lb.library's SearchablePinnedHeaderListViewAdapter.
package lb.library;

import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SectionIndexer;

import java.util.ArrayList;

/**
 * A sectioned adapter over the subclass's list that its Filter narrows to the items doFilter
 * accepts, taking the filtered list's section indexer from getFilterSectionIndexer. Until a filter
 * has run (or when the subclass's list has been replaced since), all items are shown.
 */
public abstract class SearchablePinnedHeaderListViewAdapter<T> extends BasePinnedHeaderListViewAdapter implements Filterable {

	private ArrayList<T> filteredList;
	private ArrayList<T> filteredFrom;

	public abstract boolean doFilter(T item, CharSequence query);

	public abstract ArrayList<T> getOriginalList();

	public abstract SectionIndexer getFilterSectionIndexer(ArrayList<T> filteredList);

	private ArrayList<T> shownList() {
		final ArrayList<T> original = getOriginalList();
		if (filteredList != null && filteredFrom == original)
			return filteredList;
		return original != null ? original : new ArrayList<T>();
	}

	@Override
	public int getCount() {
		return shownList().size();
	}

	@Override
	public T getItem(int position) {
		return shownList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				final ArrayList<T> original = getOriginalList();
				final ArrayList<T> matches = new ArrayList<T>();
				if (original != null) {
					for (T item : original) {
						if (doFilter(item, constraint))
							matches.add(item);
					}
				}
				final FilterResults results = new FilterResults();
				results.values = new Object[]{original, matches};
				results.count = matches.size();
				return results;
			}

			@Override
			@SuppressWarnings("unchecked")
			protected void publishResults(CharSequence constraint, FilterResults results) {
				final Object[] values = (Object[]) results.values;
				filteredFrom = (ArrayList<T>) values[0];
				filteredList = (ArrayList<T>) values[1];
				setSectionIndexer(getFilterSectionIndexer(filteredList));
				notifyDataSetChanged();
			}
		};
	}
}
