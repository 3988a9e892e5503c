/*
 * Carries one address suggestion: a display name plus latitude and longitude, read through
 * getters.
 */
package com.android.iev.model;

/** 地址搜索提示 */
public class MapTipsModel {

	private String name;
	private double latitude;
	private double longitude;

	public String getName() {
		return name;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
