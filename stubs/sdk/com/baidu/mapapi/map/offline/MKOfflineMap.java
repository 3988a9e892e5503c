/*
 * Stand-in for the Baidu map SDK's offline maps (part of a map renderer, not rebuilt here):
 * it holds a small list of hot cities and their package sizes; nothing is downloaded.
 */
package com.baidu.mapapi.map.offline;

import java.util.ArrayList;

public class MKOfflineMap {

	public boolean init(MKOfflineMapListener listener) {
		return true;
	}

	public ArrayList<MKOLSearchRecord> getHotCityList() {
		ArrayList<MKOLSearchRecord> list = new ArrayList<MKOLSearchRecord>();
		list.add(new MKOLSearchRecord("北京市", 78643200));
		list.add(new MKOLSearchRecord("上海市", 55574528));
		list.add(new MKOLSearchRecord("广州市", 40894464));
		list.add(new MKOLSearchRecord("深圳市", 34603008));
		list.add(new MKOLSearchRecord("天津市", 29360128));
		return list;
	}
}
