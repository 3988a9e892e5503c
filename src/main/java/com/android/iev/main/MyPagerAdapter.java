/*
 * Serves a caller-built list of fragments to a pager: page position is the list index and the page
 * count is the list size.
 */
package com.android.iev.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/** 首页五个标签页 */
public class MyPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> mList;

	public MyPagerAdapter(FragmentManager fm, List<Fragment> list) {
		super(fm);
		mList = list;
	}

	@Override
	public Fragment getItem(int position) {
		return mList.get(position);
	}

	@Override
	public int getCount() {
		return mList.size();
	}
}
