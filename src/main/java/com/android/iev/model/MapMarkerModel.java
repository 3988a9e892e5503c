/*
 * Describes one charging station for the map: its name and address, longitude and latitude, how
 * many fast and slow charging piles it has, and three text fields about charging, service and
 * parking fees.
 */
package com.android.iev.model;

/** 地图上的充电站 */
public class MapMarkerModel {

	private String name;
	private String address;
	private double longitude;
	private double latitude;
	/**
	 * The count fields stay 0 if they are never filled.
	 */
	private int fastChargingPileCount;
	private int slowChargingPileCount;
	private String chargefreeMess;
	private String servicefreeInformation;
	private String parkingfeeInformation;

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public int getFastChargingPileCount() {
		return fastChargingPileCount;
	}

	public int getSlowChargingPileCount() {
		return slowChargingPileCount;
	}

	public String getChargefreeMess() {
		return chargefreeMess;
	}

	public String getServicefreeInformation() {
		return servicefreeInformation;
	}

	public String getParkingfeeInformation() {
		return parkingfeeInformation;
	}
}
