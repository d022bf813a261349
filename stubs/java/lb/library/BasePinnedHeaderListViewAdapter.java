// Stand-in for lb.library's BasePinnedHeaderListViewAdapter.
package lb.library;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * A list adapter split into sections by a SectionIndexer, whose rows show their section's title in
 * a header when they start the section.
 */
public abstract class BasePinnedHeaderListViewAdapter extends BaseAdapter implements SectionIndexer {

	private SectionIndexer sectionIndexer;

	public abstract CharSequence getSectionTitle(int sectionIndex);

	public void setSectionIndexer(SectionIndexer sectionIndexer) {
		this.sectionIndexer = sectionIndexer;
	}

	@Override
	public Object[] getSections() {
		return sectionIndexer == null ? new Object[0] : sectionIndexer.getSections();
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		return sectionIndexer == null ? -1 : sectionIndexer.getPositionForSection(sectionIndex);
	}

	@Override
	public int getSectionForPosition(int position) {
		return sectionIndexer == null ? -1 : sectionIndexer.getSectionForPosition(position);
	}

	/**
	 * Shows headerView with the section title when position starts its section, and hides it
	 * otherwise. dividerView is not used here (the app passes null).
	 */
	protected void bindSectionHeader(TextView headerView, View dividerView, int position) {
		final int section = getSectionForPosition(position);
		if (section >= 0 && getPositionForSection(section) == position) {
			headerView.setText(getSectionTitle(section));
			headerView.setVisibility(View.VISIBLE);
		} else {
			headerView.setVisibility(View.GONE);
		}
	}
}
