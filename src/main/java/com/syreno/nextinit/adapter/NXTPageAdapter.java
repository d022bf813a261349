/*
 * Supplies pager pages by creating one instance of a given fragment class per list item, with an
 * optional configurator filling each fragment's arguments from its item. Created fragments are
 * cached weakly by item, so an item reuses its fragment while that fragment is still alive.
 * Replacing the list clears the cache before the pager is notified.
 */
package com.syreno.nextinit.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.lang.ref.WeakReference;
import java.util.Hashtable;
import java.util.List;

public class NXTPageAdapter<T,U> extends FragmentStatePagerAdapter {
	List<T> items;
	Class<? extends Fragment> fragmentClass;
	NXTPageFragmentConfigurator<T> fragmentConfigurator;
	/**
	 * Keys rely on the items' equals and hashCode, so equal items share one cached fragment.
	 */
	Hashtable<T, WeakReference<Fragment>> fragments = new Hashtable<T, WeakReference<Fragment>>();

	public NXTPageAdapter(FragmentManager fm, List<T> items, Class<? extends Fragment> fragmentClass, NXTPageFragmentConfigurator<T> fragmentConfigurator) { 
		super(fm);
		this.items = items;
		this.fragmentClass = fragmentClass;
        this.fragmentConfigurator = fragmentConfigurator;
	}

	@Override
	public synchronized Fragment getItem(int position) {
		Fragment frag = null;
		try {
			T item = items.get(position);
			WeakReference<Fragment> reference = fragments.get(item);
			frag = reference != null ? reference.get() : null;
			
			if (frag == null) {
				frag = this.fragmentClass.newInstance();
				if (fragmentConfigurator != null) {
					Bundle arguments = new Bundle();
					fragmentConfigurator.addConfigurationToItem(item, arguments);
					frag.setArguments(arguments);
				}
				
				fragments.put(item, new WeakReference<Fragment>(frag));
			}
		} catch (Exception e) {
			e.printStackTrace();
			frag = null;
		}
		
		return frag;
	}

	@Override
	public int getCount() {
		return items.size();
	}
	
	public List<T> getItems() {
		return items;
	}
	
	public void setItems(List<T> items) {
		this.items = items;
		fragments.clear();
		notifyDataSetChanged();
	}
	
	public static interface NXTPageFragmentConfigurator<T> {
		void addConfigurationToItem(T item, Bundle configurator);
	}
	
}
