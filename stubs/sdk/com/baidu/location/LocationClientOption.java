/* Stand-in for the Baidu location SDK: how often to report; the stand-in reports the platform's coordinates as they are. */
package com.baidu.location;

public class LocationClientOption {

	int scanSpan;

	public void setOpenGps(boolean open) {
	}

	public void setCoorType(String coorType) {
	}

	/** 毫秒；0 时只报告一次 */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
