/*
 * Stand-in for the ViewFlow library (no registry here serves it): one child per adapter item,
 * setSelection shows that child alone and tells the indicator.
 */
package org.taptwo.android.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.Adapter;
import android.widget.FrameLayout;

public class ViewFlow extends FrameLayout {

	private Adapter mAdapter;
	private CircleFlowIndicator mIndicator;
	private int mCurrent;

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			addView(adapter.getView(i, null, this));
		}
		setSelection(0);
	}

	public Adapter getAdapter() {
		return mAdapter;
	}

	public void setFlowIndicator(CircleFlowIndicator indicator) {
		mIndicator = indicator;
		indicator.setViewFlow(this);
	}

	public int getSelectedItemPosition() {
		return mCurrent;
	}

	/**
	 * A swipe changes nothing here, and only this call moves to another item, unlike the library's
	 * ViewFlow, which scrolls between items on a fling.
	 */
	public void setSelection(int position) {
		mCurrent = position;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(i == position ? VISIBLE : GONE);
		}
		if (mIndicator != null) {
			mIndicator.invalidate();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setSelection(mCurrent);
	}
}
