/*
 * Lists offline map records in the built-in two-line row: the first line shows the city name and
 * the second the package size in megabytes.
 */
package com.android.iev.mine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;

import java.util.ArrayList;
import java.util.Locale;

/** 离线地图城市列表：城市名和数据包大小 */
public class OfflineMapAdapter extends BaseAdapter {

	private ArrayList<MKOLSearchRecord> mList;
	private Context mContext;

	public OfflineMapAdapter(ArrayList<MKOLSearchRecord> list, Context context) {
		mList = list;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// simple_list_item_2 supplies the text1 and text2 views filled below; a recycled row
			// already has them.
			convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		// size is divided by 1024 twice and printed with one decimal, so 5,242,880 becomes "5.0M";
		// Locale.CHINA fixes the decimal point.
		MKOLSearchRecord record = mList.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(record.cityName);
		((TextView) convertView.findViewById(android.R.id.text2)).setText(String.format(Locale.CHINA, "%.1fM", record.size / 1024f / 1024f));
		return convertView;
	}
}
