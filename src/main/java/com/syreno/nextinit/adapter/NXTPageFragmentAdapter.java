/*
 * Pages over a list of ready-made fragments: getItem returns the fragment at each position
 * directly, so no fragment class, configurator or cache is used.
 */
package com.syreno.nextinit.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

public class NXTPageFragmentAdapter<T extends Fragment> extends NXTPageAdapter<T, T> {

	public NXTPageFragmentAdapter(FragmentManager fm, List<T> items) {
		super(fm, items, null, null);
	}

	@Override
	public Fragment getItem(int position) {
		return items.get(position);
	}
	
}
