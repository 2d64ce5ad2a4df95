/*
 * Feeds the main screen's ViewPager from a list owned by the caller; the page count and the page
 * order both follow that list.
 */
package com.obdalin.mall.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages of the main screen: one fragment per page, in list order.
 */
public class MyViewPagerAdapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> mFragmentList;

	public MyViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragmentList) {
		super(fm);
		// The list is stored as given, not copied, so later changes by the caller show up after
		// the pager is notified.
		mFragmentList = fragmentList;
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls this only for pages it has not created yet. Replacing a list
		// entry does not swap a page that already exists.
		return mFragmentList.get(position);
	}

	@Override
	public int getCount() {
		return mFragmentList.size();
	}
}
