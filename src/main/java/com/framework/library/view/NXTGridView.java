package com.framework.library.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;

/**
 * GridView with full-width header views above the items.
 *
 * <p>
 * Each header takes one whole row: the row's first position holds the header, stretched to the
 * grid's width, and the other positions of the row hold invisible fillers. So with N columns and
 * one header the adapter's item 0 is at grid position N, and click positions are shifted by N.
 * Headers must be added before setAdapter.
 * </p>
 */
public class NXTGridView extends GridView {

	private final ArrayList<FullWidthHeader> headers = new ArrayList<>();
	private View touchTarget;

	public NXTGridView(Context context) {
		super(context);
	}

	public NXTGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NXTGridView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Adds a header row above the items. Call it before setAdapter.
	 */
	public void addHeaderView(View v) {
		// An adapter set while there were no headers is not wrapped, so a header added now could
		// never be shown. Once the adapter is wrapped, more headers can still be added, and the
		// notify below makes the grid lay them out.
		if (getAdapter() != null && !(getAdapter() instanceof HeaderViewGridAdapter)) {
			throw new IllegalStateException("addHeaderView must be called before setAdapter");
		}
		FullWidthHeader header = new FullWidthHeader(getContext());
		header.addView(v);
		headers.add(header);
		if (getAdapter() != null) {
			((HeaderViewGridAdapter) getAdapter()).notifyDataSetChanged();
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// With no headers the adapter is set unwrapped, so its positions are not shifted. A null
		// adapter is passed on as it is.
		if (headers.isEmpty() || adapter == null) {
			super.setAdapter(adapter);
		} else {
			super.setAdapter(new HeaderViewGridAdapter(adapter));
		}
	}

	/**
	 * Lets the refresh layout start a pull only when the grid is scrolled to its top, even when the
	 * grid is not the layout's direct child.
	 */
	public void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
		if (swipeRefreshLayout == null) {
			return;
		}
		swipeRefreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
			@Override
			public boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {
				// Asks the grid itself rather than the child the layout passes in, which may be a
				// wrapper around the grid.
				return canScrollVertically(-1);
			}
		});
	}

	/**
	 * While a target is set (a horizontal pager in a header being dragged), the grid does not take
	 * the gesture for itself, so it stays with the target. Null gives the touches back to the grid.
	 */
	public void setTouchTarget(View target) {
		touchTarget = target;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Not intercepting leaves the whole gesture, including its vertical moves, with the child
		// that is receiving it.
		if (touchTarget != null) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// the number of columns is known only now; a change moves every item
		ListAdapter adapter = getAdapter();
		if (adapter instanceof HeaderViewGridAdapter) {
			((HeaderViewGridAdapter) adapter).setNumColumns(getNumColumns());
		}
	}

	/**
	 * Holds a header and measures it as wide as the grid's content area, not as one column.
	 */
	private class FullWidthHeader extends FrameLayout {
		FullWidthHeader(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// The content width, for example 1080 - 16 - 16 = 1048. Before the grid has a measured
			// width this is 0 or less, and the spec the grid gave is kept.
			int width = NXTGridView.this.getMeasuredWidth() - NXTGridView.this.getPaddingLeft() - NXTGridView.this.getPaddingRight();
			if (width > 0) {
				widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
			}
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * Fills the rest of a header row, as tall as its header, and is never shown.
	 */
	private static class HeaderFiller extends View {
		private final View header;

		HeaderFiller(Context context, View header) {
			super(context);
			this.header = header;
			setVisibility(INVISIBLE);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// The filler takes the header's height so the row gets no shorter or taller than the
			// header. Until the header has been measured, that height is 0.
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
		}
	}

	/**
	 * Puts numColumns positions per header before the wrapped adapter's items.
	 */
	private class HeaderViewGridAdapter extends BaseAdapter implements WrapperListAdapter {
		private final ListAdapter adapter;
		private int numColumns = 1;

		HeaderViewGridAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		void setNumColumns(int columns) {
			// onMeasure calls this on every pass, so it notifies only on a real change. A count
			// below 1 is ignored.
			if (columns >= 1 && columns != numColumns) {
				numColumns = columns;
				notifyDataSetChanged();
			}
		}

		private int headerPositions() {
			// For example, 2 headers and 3 columns take 6 positions, and adapter item 0 sits at
			// position 6.
			return headers.size() * numColumns;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return adapter;
		}

		@Override
		public int getCount() {
			return headerPositions() + adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			int headerPositions = headerPositions();
			return position < headerPositions ? null : adapter.getItem(position - headerPositions);
		}

		@Override
		public long getItemId(int position) {
			int headerPositions = headerPositions();
			return position < headerPositions ? -1 : adapter.getItemId(position - headerPositions);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Header and filler positions are disabled, so not every item is enabled.
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			int headerPositions = headerPositions();
			// Header rows never take clicks. Item positions ask the wrapped adapter, shifted back
			// by the header positions.
			return position >= headerPositions && adapter.isEnabled(position - headerPositions);
		}

		@Override
		public int getViewTypeCount() {
			// The header type is ITEM_VIEW_TYPE_HEADER_OR_FOOTER, which is not counted, so the
			// wrapped adapter's count is enough.
			return adapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			int headerPositions = headerPositions();
			// header rows are never recycled into item views
			return position < headerPositions ? AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER
					: adapter.getItemViewType(position - headerPositions);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int headerPositions = headerPositions();
			if (position < headerPositions) {
				// The row gives the header: with 3 columns, position 4 is row 1, column 1, so it
				// gets a filler for header 1.
				FullWidthHeader header = headers.get(position / numColumns);
				if (position % numColumns == 0) {
					return header;
				}
				// Header positions are not recycled, so a new filler is built each time and
				// convertView is not used.
				return new HeaderFiller(parent.getContext(), header);
			}
			return adapter.getView(position - headerPositions, convertView, parent);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			// Registering on both lets the grid hear its own header and column changes as well as
			// changes to the wrapped data.
			super.registerDataSetObserver(observer);
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			super.unregisterDataSetObserver(observer);
			adapter.unregisterDataSetObserver(observer);
		}
	}
}
