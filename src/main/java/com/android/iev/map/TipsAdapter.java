/*
 * Shows one row per address suggestion, holding the suggestion's name in a plain single-text row;
 * setItems swaps in new results and can redraw the list.
 */
package com.android.iev.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.iev.model.MapTipsModel;

import java.util.ArrayList;

/** 地址搜索提示列表 */
public class TipsAdapter extends BaseAdapter {

	private ArrayList<MapTipsModel> mList;
	private Context mContext;

	public TipsAdapter(ArrayList<MapTipsModel> list, Context context) {
		mList = list;
		mContext = context;
	}

	/** list 为 null 时清空列表 */
	public void setItems(ArrayList<MapTipsModel> list, boolean notify) {
		// Only this method turns null into an empty list; the constructor stores its argument as
		// given.
		mList = list == null ? new ArrayList<MapTipsModel>() : list;
		// With notify false the list is not redrawn until notifyDataSetChanged is called
		// elsewhere.
		if (notify) {
			notifyDataSetChanged();
		}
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
			// The built-in row's root is itself a TextView, which is why convertView is cast
			// directly below.
			convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(mList.get(position).getName());
		return convertView;
	}
}
