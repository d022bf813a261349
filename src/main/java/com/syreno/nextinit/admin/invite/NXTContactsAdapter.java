/*
 * Adapts a list of contacts into a searchable, alphabetically sectioned list with pinned headers,
 * and tracks which contacts the user has toggled as selected. setData stores the list and builds
 * an alphabet indexer from the display names. Filtering runs doFilter on each item, and
 * getFilterSectionIndexer builds a fresh indexer for the filtered subset. getView inflates or
 * reuses a row and binds the name, email, thumbnail, section header and a check mark that follows
 * the selection list. Selection membership relies on Contact.equals, which compares email and
 * display name.
 */
package com.syreno.nextinit.admin.invite;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.framework.library.view.ManagedImageView;
import com.syreno.nextinit.R;
import com.syreno.nextinit.util.layout.ColorManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import lb.library.SearchablePinnedHeaderListViewAdapter;
import lb.library.StringArrayAlphabetIndexer;

public class NXTContactsAdapter extends
        SearchablePinnedHeaderListViewAdapter<NXTContactsAdapter.Contact> {

	private LayoutInflater mInflater;
	private ArrayList<Contact> mContacts;
	/**
	 * Toggled by onItemClick. Because contains and remove use Contact.equals, two Contact objects
	 * with the same email and name count as the same selection.
	 */
	private ArrayList<Contact> selectedContacts;

	public NXTContactsAdapter(Context context, ArrayList<Contact> contacts) {
		mInflater = LayoutInflater.from(context);

		setData(contacts);
		selectedContacts = new ArrayList<Contact>();
	}

	/**
	 * Stores the contacts and rebuilds the alphabetical section indexer from their names.
	 *
	 * @param contacts
	 *            contacts to show
	 */
	public void setData(ArrayList<Contact> contacts) {
		mContacts = contacts;

		// The names array keeps the order of contacts, so indexer positions line up with list
		// positions.
		String[] contactNames = generateContactNames(contacts);
		setSectionIndexer(new StringArrayAlphabetIndexer(
				contactNames, true));
	}

	/**
	 *  Contact pojo
	 */
	public static class Contact {
		public String email;
		public String displayName;
		public String photoId;
		public Uri contactUri;

		@Override
		public boolean equals(Object o) {
			boolean equals = false;

			if (o instanceof Contact) {
				Contact contact = (Contact) o;
				// A null email or displayName only matches another null value;
				// hashCode is not overridden, so hash-based collections will not match equal
				// contacts.
				equals = TextUtils.equals(email, contact.email)
						&& TextUtils.equals(displayName, contact.displayName);
			}

			return equals;
		}
	}

	public ArrayList<Contact> getSelectedContacts() {
		return selectedContacts;
	}

	/**
	 * Toggles the contact at this position in or out of the selection. No redraw is triggered
	 * here, so the check mark changes only when the list next rebinds the row.
	 */
	public void onItemClick(int position) {
		Contact contact = getItem(position);

		if (selectedContacts.contains(contact)) {
			// ArrayList.remove(Object) drops only the first entry equal to the contact.
			selectedContacts.remove(contact);
		} else {
			selectedContacts.add(contact);
		}
	}

	/**
	 *  View container
	 */
	private class ViewHolder
	{
		public TextView email;
		public TextView fullname;
		public ManagedImageView img;
		public TextView headerView;
		public ImageView selectedImg;
	}

	@Override
	public CharSequence getSectionTitle(int sectionIndex) {
		// The cast holds because both setData and getFilterSectionIndexer install a
		// StringArrayAlphabetIndexer, whose sections are AlphaBetSection objects.
		return ((StringArrayAlphabetIndexer.AlphaBetSection) getSections()[sectionIndex]).getName();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup root) {
		ViewHolder holder;
		Context context = mInflater.getContext();

		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.layout_invite_contacts_list_item, root, false);
			holder.email = (TextView) convertView.findViewById(R.id.contact_email);
			holder.fullname = (TextView) convertView.findViewById(R.id.contact_fullname);
			holder.img = (ManagedImageView) convertView.findViewById(R.id.contact_user_img);
			holder.headerView = (TextView) convertView.findViewById(R.id.header_text);
			holder.selectedImg = (ImageView) convertView.findViewById(R.id.contact_selected);
			convertView.setTag(holder);

			// The tint is applied only when a row is first created; recycled rows keep the filter
			// on their check icon.
			int color = ColorManager.getCorporateColor(context);
			// SRC_ATOP paints the corporate colour over the icon's opaque pixels and leaves its
			// transparent pixels untouched.
			ColorFilter cf = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
			holder.selectedImg.setColorFilter(cf);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}

		Contact contact = getItem(position);

		String fullname = contact.displayName;
		holder.fullname.setText(fullname);
		holder.email.setText(contact.email);

		Drawable placeholder = ContextCompat.getDrawable(context,
				R.drawable.user_unknown);
		holder.img.loadContactsThumbnalAndCache(context, contact.photoId, placeholder,
				context.getResources().getDimensionPixelSize(
						R.dimen.user_icon_width));

		// INVISIBLE keeps the check mark's space, so text does not shift when the selection
		// changes.
		holder.selectedImg.setVisibility(selectedContacts.contains(contact) ? View.VISIBLE : View.INVISIBLE);

		holder.headerView.setTextColor(ColorManager
				.getCorporateColor(mInflater.getContext()));
		bindSectionHeader(holder.headerView, null, position);

		return convertView;
	}

	@Override
	public boolean doFilter(Contact item, CharSequence query)
	{
		boolean elegible = true;
		// An empty or null query accepts every item. Otherwise the match is a case-insensitive
		// substring test in the default locale: "an" matches "Dana". A contact with an empty
		// display name is rejected once a query is typed.
		if (!TextUtils.isEmpty(query))
		{
			String text = item.displayName;
			if (TextUtils.isEmpty(text)
					|| !text.toLowerCase(Locale.getDefault()).contains(query.toString().toLowerCase(Locale.getDefault())))
			{
				elegible = false;
			}
		}

		return elegible;
	}

	@Override
	public ArrayList<Contact> getOriginalList() {
		return mContacts;
	}

	@Override
	public SectionIndexer getFilterSectionIndexer(ArrayList<Contact> elems) {
		String[] contactNames = generateContactNames(elems);
		return new StringArrayAlphabetIndexer(contactNames, true);
	}

	/**
	 * A null list yields an empty array. A null display name stays as a null entry, which keeps
	 * positions aligned with the contacts.
	 */
	private String[] generateContactNames(List<Contact> contacts) {
		ArrayList<String> results = new ArrayList<String>();

		if (contacts != null) {
			for (Contact contactEntity : contacts) {
				results.add(contactEntity.displayName);
			}
		}

		return results.toArray(new String[results.size()]);
	}
}
