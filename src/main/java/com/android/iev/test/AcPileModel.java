/*
 * Holds one pile's did, status and title as strings, read only through getters.
 */
package com.android.iev.test;

/** 站点的交流电桩 */
public class AcPileModel {

	private String did;
	private String status;
	private String title;

	public String getDid() {
		return did;
	}

	public String getStatus() {
		return status;
	}

	public String getTitle() {
		return title;
	}
}
