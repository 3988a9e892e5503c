/* Stand-in for the Baidu map SDK's offline maps: one city's offline package. */
package com.baidu.mapapi.map.offline;

public class MKOLSearchRecord {

	public String cityName;
	/** 数据包大小，字节 */
	public int size;

	public MKOLSearchRecord(String cityName, int size) {
		this.cityName = cityName;
		this.size = size;
	}
}
