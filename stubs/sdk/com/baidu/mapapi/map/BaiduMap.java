/*
 * Stand-in for the Baidu map SDK's map (a renderer, not rebuilt here): it keeps the markers,
 * shows each marker's view in its MapView, tagged with the marker (a tap fires
 * OnMarkerClickListener with that marker); it draws no own position, and animateMapStatus reports
 * the new status at once.
 */
package com.baidu.mapapi.map;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

public class BaiduMap {

	public interface OnMapTouchListener {
		void onTouch(MotionEvent event);
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final MapView mMapView;
	private OnMapTouchListener mTouchListener;
	private OnMapStatusChangeListener mStatusListener;
	private OnMarkerClickListener mMarkerListener;

	BaiduMap(MapView mapView) {
		mMapView = mapView;
	}

	public void setMyLocationData(MyLocationData data) {
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void animateMapStatus(MapStatusUpdate update) {
		if (mStatusListener != null) {
			mStatusListener.onMapStatusChangeStart(update.status);
			mStatusListener.onMapStatusChange(update.status);
			mStatusListener.onMapStatusChangeFinish(update.status);
		}
	}

	public Marker addOverlay(MarkerOptions options) {
		final Marker marker = new Marker(options);
		options.icon.view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mMarkerListener != null) {
					mMarkerListener.onMarkerClick(marker);
				}
			}
		});
		options.icon.view.setTag(marker);
		mMapView.addView(options.icon.view, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		return marker;
	}

	public void clear() {
		mMapView.removeAllViews();
	}

	public void setOnMapTouchListener(OnMapTouchListener listener) {
		mTouchListener = listener;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		mStatusListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerListener = listener;
	}

	void touched(MotionEvent event) {
		if (mTouchListener != null) {
			mTouchListener.onTouch(event);
		}
	}
}
