/*
 * Keeps one process-wide stack of fragments added through it. add records the fragment with its
 * container id and commits the add; remove pops the newest entry and commits its removal. Both
 * commit the transaction passed in, so each call needs a fresh, uncommitted transaction.
 */
package com.framework.library.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;

public class BackStackFragment {

	private static BackStackFragment instance = null;
	private ArrayList<FragmentSaved> fragments = new ArrayList<FragmentSaved>();

	static class FragmentSaved {
		Fragment fragment;
		int resid;
		FragmentSaved(Fragment f, int r) {
			fragment = f;
			resid = r;
		}
	}

	public static BackStackFragment getInstance() {
		if (instance == null) {
			instance = new BackStackFragment();
		}
		return instance;
	}

	public void add(FragmentTransaction fragmentTransaction, Fragment fragment, int resId) {
		fragments.add(new FragmentSaved(fragment, resId));
		fragmentTransaction.add(resId, fragment).commit();
	}

	/**
	 * Returns false when the stack is empty, and the transaction is then left uncommitted.
	 */
	public boolean remove(FragmentTransaction fragmentTransaction) {
		boolean ret = false;
		int n = fragments.size();
		if (n > 0) {
			FragmentSaved fragment = fragments.get(n-1);
			fragments.remove(n - 1);
			fragmentTransaction.remove(fragment.fragment).commit();
			ret = true;
		}

		return ret;
	}
}
