/*
 * Feeds a pager from an IndexedHashMap of tab title to fragment class name. The page count is the
 * map size, each page is a fragment created from the class name at its index, and each title is
 * the key at that index.
 */
package com.privenex.taflib.navigation;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.privenex.taflib.Gtaf;
import com.privenex.taflib.types.IndexedHashMap;
import com.privenex.taflib.ui.custom.CustomFragmentStatePagerAdapter;

public class TabsPagerAdapter extends CustomFragmentStatePagerAdapter {

	private IndexedHashMap<String,String> mPages;
	private Context mContext;

	public TabsPagerAdapter(FragmentManager fm, IndexedHashMap<String,String> pages) {
		super(fm);
		mPages = pages;
		mContext = Gtaf.getContext();
	}

	@Override
	public int getCount() {
		return mPages.size();
	}

	@Override
	public Fragment getItem(int index) {
		// Creates a fresh fragment by class name for this index, using the application context
		// obtained from Gtaf.
		return Fragment.instantiate(mContext, mPages.get(index));
	}


	@Override
	public CharSequence getPageTitle(int index) {
		return mPages.getKey(index);
	}


	/**
	 * POSITION_NONE makes the pager treat every page as changed after notifyDataSetChanged, so all
	 * pages are rebuilt.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

}
