// Stand-in for lb.library's StringArrayAlphabetIndexer.
package lb.library;

import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Sections by the upper-cased first letter of each string, "#" for strings that do not start with
 * a letter. With useOnlyUsedSections only letters that occur get a section, in order of first
 * occurrence; otherwise A to Z and "#" all do.
 */
public class StringArrayAlphabetIndexer implements SectionIndexer {

	/**
	 * One section: its name and the first position that belongs to it (-1 when none does).
	 */
	public static class AlphaBetSection {
		private final String name;
		int startIndex = -1;

		AlphaBetSection(String name) {
			this.name = name;
		}

		public CharSequence getName() {
			return name;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	private final AlphaBetSection[] sections;
	private final int[] sectionOfPosition;

	public StringArrayAlphabetIndexer(String[] items, boolean useOnlyUsedSections) {
		final ArrayList<AlphaBetSection> list = new ArrayList<AlphaBetSection>();
		if (!useOnlyUsedSections) {
			for (char c = 'A'; c <= 'Z'; c++)
				list.add(new AlphaBetSection(String.valueOf(c)));
			list.add(new AlphaBetSection("#"));
		}
		sectionOfPosition = new int[items.length];
		for (int i = 0; i < items.length; i++) {
			final String name = sectionName(items[i]);
			int index = -1;
			for (int s = 0; s < list.size(); s++) {
				if (list.get(s).name.equals(name)) {
					index = s;
					break;
				}
			}
			if (index < 0) {
				list.add(new AlphaBetSection(name));
				index = list.size() - 1;
			}
			if (list.get(index).startIndex < 0)
				list.get(index).startIndex = i;
			sectionOfPosition[i] = index;
		}
		sections = list.toArray(new AlphaBetSection[list.size()]);
	}

	private static String sectionName(String item) {
		if (item != null && item.length() > 0 && Character.isLetter(item.charAt(0)))
			return item.substring(0, 1).toUpperCase(Locale.getDefault());
		return "#";
	}

	@Override
	public Object[] getSections() {
		return sections;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		if (sectionIndex < 0 || sectionIndex >= sections.length)
			return -1;
		return sections[sectionIndex].startIndex;
	}

	@Override
	public int getSectionForPosition(int position) {
		if (position < 0 || position >= sectionOfPosition.length)
			return -1;
		return sectionOfPosition[position];
	}
}
