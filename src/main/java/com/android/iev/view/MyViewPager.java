/*
 * Blocks swiping between pages unless isScrollable is true; the field starts false, so touch
 * paging is off until it is set.
 */
package com.android.iev.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** isScrollable 为 false 时不能滑动切换页面 */
public class MyViewPager extends ViewPager {

	public boolean isScrollable;

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Short-circuit: when false the pager neither consumes nor intercepts touches, leaving
		// them to child views.
		return isScrollable && super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return isScrollable && super.onInterceptTouchEvent(ev);
	}
}
