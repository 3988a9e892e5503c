/* Stand-in for the Baidu map SDK: a marker added to the map. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker {

	private final MarkerOptions mOptions;

	Marker(MarkerOptions options) {
		mOptions = options;
	}

	public String getTitle() {
		return mOptions.title;
	}

	public LatLng getPosition() {
		return mOptions.position;
	}
}
