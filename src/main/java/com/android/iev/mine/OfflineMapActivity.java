/*
 * Lists hot cities from the Baidu offline map service. initData creates the MKOfflineMap with this
 * activity as its listener and feeds getHotCityList into an OfflineMapAdapter on the list view
 * found in initViews. The state callback and click handler are empty, so no download progress is
 * shown here.
 */
package com.android.iev.mine;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.android.iev.R;
import com.android.iev.base.BaseActivity;
import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;

import java.util.ArrayList;

public class OfflineMapActivity extends BaseActivity implements MKOfflineMapListener{
	
	private MKOfflineMap mOffline;
	private ListView mListView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_offline_map);
	}

	@Override
	public void onGetOfflineMapState(int type, int state) {
		
	}

	@Override
	public void initViews() {
		TextView nameTv =(TextView)findViewById(R.id.title_tv_name);
		nameTv.setText("离线地图");
		findViewById(R.id.title_img_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mListView = (ListView)findViewById(R.id.offline_listview);
		
	}
	
	@Override
	public void initData() {
		
		mOffline = new MKOfflineMap();
		// init must run before any query on mOffline, including the hot-city list read next.
		mOffline.init(this);
		
		// mListView is read here, so initViews has to have run before initData.
		ArrayList<MKOLSearchRecord> list = mOffline.getHotCityList();
		mListView.setAdapter(new OfflineMapAdapter(list, this));
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void addListeners() {
		
	}

}
