/*
 * Describes one station in a site list: id, title and address, lat and lng coordinates, counts of
 * AC and DC piles, and a distance.
 */
package com.android.iev.test;

/** 站点列表中的一个站点，坐标为国测局坐标 */
public class TestMarkerModel {

	private String siteId;
	private String title;
	private String address;
	private double lat;
	private double lng;
	private int acPileCount;
	private int dcPileCount;
	/**
	 * Stored as a long, so the distance holds whole metres only.
	 */
	private long distance;

	public String getSiteId() {
		return siteId;
	}

	public String getTitle() {
		return title;
	}

	public String getAddress() {
		return address;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	public int getAcPileCount() {
		return acPileCount;
	}

	public int getDcPileCount() {
		return dcPileCount;
	}

	/** 米 */
	public long getDistance() {
		return distance;
	}
}
