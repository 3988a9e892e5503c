/*
 * Stand-in for the Baidu map SDK's MapView (a map renderer, not rebuilt here): a plain view that
 * shows the markers added to its BaiduMap as a column of their own views, which can be tapped.
 * A touch on it reaches the map's touch listener.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class MapView extends LinearLayout {

	private final BaiduMap mMap = new BaiduMap(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		setBackgroundColor(0xFFE3EDE0);
	}

	public BaiduMap getMap() {
		return mMap;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		mMap.touched(event);
		return super.dispatchTouchEvent(event);
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
		removeAllViews();
	}
}
