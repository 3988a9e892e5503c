/*
 * Shows a Baidu map centred on the device's location, with charging-station markers fetched from
 * the server, a detail panel for a tapped station, an address search box with suggestions, and a
 * hand-off to Baidu navigation. The location client's first fix centres the map and asks for
 * stations there. Every finished map move, and every filter result, asks again through mNet, whose
 * reply replaces all markers and mMarkerArr together. Typed text goes through mTipsNet into the
 * suggestion list, and choosing a suggestion moves the map. The isRereshTips flag, shared by the
 * three search methods, lets one request be skipped.
 */
package com.android.iev.map;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.iev.R;
import com.android.iev.base.BaseActivity;
import com.android.iev.model.MapMarkerModel;
import com.android.iev.model.MapTipsModel;
import com.android.iev.net.NetConnection;
import com.android.iev.utils.AppUtil;
import com.android.iev.utils.ImmUtils;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class LocationActivity extends BaseActivity {

	/**
	 * ARGB values with alpha 0xAA, so the accuracy circle around the location dot stays partly
	 * see-through over the map.
	 */
	private static final int accuracyCircleFillColor = 0xAAFFFF88;
	private static final int accuracyCircleStrokeColor = 0xAA00FF00;
	private TextView mMarkNameTv;
	private TextView mKuaiTv;
	private TextView mManTv;
	private TextView mJuliTv;
	private TextView mChongdianTv;
	private TextView mFuwuTv;
	private TextView mTingcheTv;
	private TextView mAddress;
	private Button mGotoButton;
	MapView mMapView;
	BaiduMap mBaiduMap;
	/**
	 * Cleared on the first fix, so later updates arriving every second only move the location dot
	 * and never re-centre the map or search again.
	 */
	boolean isFirstLoc = true;// 是否首次定位
	private MyLocationConfiguration.LocationMode mCurrentMode;
	BitmapDescriptor mCurrentMarker;
	/**
	 * Tags the FilterActivity launch so onActivityResult can tell its reply apart.
	 */
	private final int FILTER_REQUEST_CODE = 1001;
	private EditText mEdit;
	private ImageView mClearImg;
	private TipsAdapter mAdapter;
	private ListView mListView;
	private LinearLayout mMarkerLayout;
	// 定位client
	LocationClient mLocClient;
	/**
	 * Also used as the navigation start point in onClick, so it stays null until a first fix
	 * arrives.
	 */
	private LatLng mCurrentLocation;
	private NetConnection mNet;
	private NetConnection mTipsNet;
	/**
	 * Each MapNet instance keeps one of these two tags and parses every reply by it.
	 */
	private final int NET_GET_TIPS = 1;
	private final int NET_GET_DATA = 2;

	// 定位结果监听
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// mMapView is set to null in onDestroy, so a fix delivered after destruction returns
			// here instead of touching a destroyed map.
			if (location == null || mMapView == null) {
				return;
			}
			MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius()).direction(100).latitude(location.getLatitude()).longitude(location.getLongitude())
					.build();
			mBaiduMap.setMyLocationData(locData);
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
				MapStatus.Builder builder = new MapStatus.Builder();
				builder.target(ll).zoom(18.0f);
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
				// 开始获取定位点附近充电桩
				jwSearch(location.getLongitude(), location.getLatitude());
				mCurrentLocation = ll;
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * Registered with mLocClient in initData; one instance serves all fixes.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	BitmapDescriptor addressMarker = BitmapDescriptorFactory.fromResource(R.drawable.icon_address_marker);
	/**
	 * Position i holds the station whose marker has title "i"; both are rebuilt together on each
	 * station reply.
	 */
	private ArrayList<MapMarkerModel> mMarkerArr;
	/**
	 * Destination for the navigation button, set from the last station shown in the detail panel.
	 */
	private LatLng mEndLocation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_location);
	}

	@Override
	protected void onPause() {
		// The MapView needs the activity's pause and resume forwarded to it.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// 退出时销毁定位
		mLocClient.stop();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		// Nulling the view is what the location listener's null check relies on.
		mMapView = null;
		super.onDestroy();
	}

	@Override
	public void initViews() {
		findViewById(R.id.title_img_back).setOnClickListener(this);
		findViewById(R.id.title_img_right).setOnClickListener(this);
		findViewById(R.id.title_tv_right).setOnClickListener(this);
		mEdit = (EditText) findViewById(R.id.map_edit_search);
		mClearImg = (ImageView) findViewById(R.id.map_img_clear);
		mListView = (ListView) findViewById(R.id.map_listView);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		mMarkerLayout = (LinearLayout) findViewById(R.id.location_marker_layout);
		mMarkNameTv = (TextView) findViewById(R.id.location_marker_name_tv);
		mKuaiTv = (TextView) findViewById(R.id.location_marker_kuai_tv);
		mManTv = (TextView) findViewById(R.id.location_marker_man_tv);
		mJuliTv = (TextView) findViewById(R.id.location_marker_juli_tv);
		mChongdianTv = (TextView) findViewById(R.id.location_marker_chongdianfei_tv);
		mFuwuTv = (TextView) findViewById(R.id.location_marker_fuwufei_tv);
		mTingcheTv = (TextView) findViewById(R.id.location_marker_tingchefei_tv);
		mAddress = (TextView) findViewById(R.id.location_marker_address_tv);
		mGotoButton = (Button) findViewById(R.id.location_goto_button);
	}

	/**
	 * Fills and shows the detail panel for one station, and records it as the navigation target.
	 */
	private void showMarkerLayout(MapMarkerModel data) {
		mMarkerLayout.setVisibility(View.VISIBLE);
		mMarkNameTv.setText(data.getName());
		mKuaiTv.setText(data.getFastChargingPileCount() + "个");
		mManTv.setText(data.getSlowChargingPileCount() + "个");
		// Needs mCurrentLocation, which is set only by the first location fix; before it, no
		// distance is shown. The result is divided by 1000 because the label is in km.
		if (mCurrentLocation != null) {
			double distance = AppUtil.Distance(mCurrentLocation.longitude, mCurrentLocation.latitude, data.getLongitude(), data.getLatitude()) / 1000.0;
			// 1.234 shows as "1.23" and 0.5 as "0.50".
			DecimalFormat df = new DecimalFormat("0.00");
			mJuliTv.setText(df.format(distance) + "km");
		}
		mChongdianTv.setText("充电费：" + data.getChargefreeMess());
		mFuwuTv.setText("服务费：" + data.getServicefreeInformation());
		mTingcheTv.setText("停车费：" + data.getParkingfeeInformation());
		mAddress.setText(data.getAddress());
		mEndLocation = new LatLng(data.getLatitude(), data.getLongitude());
	}

	@Override
	public void initData() {
		// 开启定位图层
		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		mCurrentMarker = BitmapDescriptorFactory.fromResource(R.drawable.icon_geo);
		mCurrentMarker = null;
		// Passing mCurrentMarker, which was set to null on the line above, together with the two
		// colours configures the location layer before it is enabled.
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true, mCurrentMarker, accuracyCircleFillColor, accuracyCircleStrokeColor));
		mBaiduMap.setMyLocationEnabled(true);
		// 定位初始化
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Asks for a new fix every 1000 ms. Only the first one triggers a search, through
		// isFirstLoc.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		// Failures are ignored, so the map keeps its previous markers and tips. Each kind of request
		// has its own connection, so a result is parsed by the kind of the request that it answers.
		class MapNet extends NetConnection {
			/**
			 * Fixed at construction, so a reply is always parsed as the kind of request its
			 * connection was made for.
			 */
			private final int netStatus;

			MapNet(int netStatus) {
				super(LocationActivity.this);
				this.netStatus = netStatus;
			}

			@Override
			public void doNetSucced(String result) {
				switch (netStatus) {
				case NET_GET_DATA:
					try {
						// Old overlays and models are dropped first so each marker title i matches
						// index i of the rebuilt list.
						mBaiduMap.clear();
						if (mMarkerArr != null) {
							mMarkerArr.clear();
						} else {
							mMarkerArr = new ArrayList<MapMarkerModel>();
						}
						JSONArray jsonArr = new JSONArray(result);
						for (int i = 0; i < jsonArr.length(); i++) {
							Gson gson = new Gson();
							MapMarkerModel data = gson.fromJson(jsonArr.get(i).toString(), MapMarkerModel.class);
							mMarkerArr.add(data);
							LatLng ll = new LatLng(data.getLatitude(), data.getLongitude());
							View view = getLayoutInflater().inflate(R.layout.map_marker, null);
							TextView tv = (TextView) view.findViewById(R.id.marker_tv);
							// If both counts are numeric, Java adds them before appending "", so 3
							// slow and 2 fast piles show as "5".
							tv.setText(data.getSlowChargingPileCount() + data.getFastChargingPileCount() + "");
							BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromView(view);
							// 标题存放在列表中的位置，点击时据此取回数据
							MarkerOptions options = new MarkerOptions().position(ll).icon(markerIcon).zIndex(9).title(i + "");
							mBaiduMap.addOverlay(options);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case NET_GET_TIPS:
					// A new list is built each time, so a failed parse leaves the adapter showing
					// the previous suggestions.
					ArrayList<MapTipsModel> arr = new ArrayList<MapTipsModel>();
					try {
						JSONArray jsonArr = new JSONArray(result);
						for (int i = 0; i < jsonArr.length(); i++) {
							Gson gson = new Gson();
							MapTipsModel data = gson.fromJson(jsonArr.get(i).toString(), MapTipsModel.class);
							arr.add(data);
						}
						// The adapter is created once and later only given new items. setAdapter
						// is still called each time, and the list is made visible again.
						if (mAdapter == null) {
							mAdapter = new TipsAdapter(arr, LocationActivity.this);
						} else {
							mAdapter.setItems(arr, true);
						}
						mListView.setAdapter(mAdapter);
						mListView.setVisibility(View.VISIBLE);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				}
			}

			@Override
			public void doNetFaild(String result) {
			}
		}
		// Separate connections let a suggestion request and a station request be sent at the same
		// time, each with its own parsing.
		mNet = new MapNet(NET_GET_DATA);
		mTipsNet = new MapNet(NET_GET_TIPS);
	}

	/**
	 * Sends the typed text as "address" through mTipsNet. Unless the skip flag is set, in which
	 * case it only resets the flag.
	 */
	private void addresSearch(String keyword) {
		// A pending skip is consumed here. The flag goes back to true and no request is sent.
		if (!isRereshTips) {
			isRereshTips = true;
			return;
		}
		ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("address", keyword));
		mTipsNet.start("addrsearch.action", parameters, false);
	}

	/**
	 * Takes longitude first, then latitude, and sends both as decimal strings. The reply is parsed
	 * into station markers.
	 */
	private void jwSearch(double jingdu, double weidu) {
		if (!isRereshTips) {
			isRereshTips = true;
			return;
		}
		ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("longitude", String.valueOf(jingdu)));
		parameters.add(new BasicNameValuePair("latitude", String.valueOf(weidu)));
		mNet.start("jwsearch.action", parameters, false);
	}

	/**
	 * Sends the three filter values from FilterActivity. The reply goes through mNet, so it
	 * replaces the markers just as a position search does.
	 */
	private void filterSearch(int inter, int type, int pay) {
		if (!isRereshTips) {
			isRereshTips = true;
			return;
		}
		ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("inter", String.valueOf(inter)));
		parameters.add(new BasicNameValuePair("type", String.valueOf(type)));
		parameters.add(new BasicNameValuePair("pay", String.valueOf(pay)));
		mNet.start("adsearch.action", parameters, false);
	}

	/**
	 * When false, the next call to any of the three search methods only resets it and sends
	 * nothing. It is cleared when a suggestion is chosen, so the setText that follows does not
	 * start a new suggestion search. If the chosen name were empty, no text-change search would
	 * run, and the next station search would be the one skipped.
	 */
	private boolean isRereshTips = true;

	@Override
	public void addListeners() {
		mGotoButton.setOnClickListener(this);
		mClearImg.setOnClickListener(this);
		mEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// count is the number of characters just inserted, so pure deletions and clearing
				// the box never start a search. For example, typing one letter gives count 1.
				if (s.length() > 0 && count != 0)
					addresSearch(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MapTipsModel data = (MapTipsModel) mAdapter.getItem(position);
				// Must come before setText, whose text-change callback runs addresSearch and would
				// otherwise fetch suggestions for the chosen name.
				isRereshTips = false;
				mEdit.setText(data.getName());
				mListView.setVisibility(View.GONE);
				ImmUtils.hide(LocationActivity.this);
				LatLng ll = new LatLng(data.getLatitude(), data.getLongitude());
				MapStatus.Builder builder = new MapStatus.Builder();
				builder.target(ll).zoom(18.0f);
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
			}
		});
		// MapClick
		mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {

			@Override
			public void onTouch(MotionEvent arg0) {
				// Any touch on the map hides the station panel. A marker tap then shows it again
				// through the marker listener.
				mMarkerLayout.setVisibility(View.GONE);
			}
		});
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

			@Override
			public void onMapStatusChangeStart(MapStatus arg0) {
			}

			@Override
			public void onMapStatusChangeFinish(MapStatus status) {
				// 搜索充电桩
				jwSearch(status.target.longitude, status.target.latitude);
			}

			@Override
			public void onMapStatusChange(MapStatus arg0) {
			}
		});
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				// The marker's title is its index into mMarkerArr, set when the markers were
				// built.
				MapMarkerModel data = mMarkerArr.get(Integer.parseInt(marker.getTitle()));
				showMarkerLayout(data);
				// Returning false leaves the map's default marker handling in place after the
				// panel is shown.
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_img_back:
			finish();
			break;
		case R.id.title_tv_right: {// 筛选
			Intent i = new Intent(LocationActivity.this, FilterActivity.class);
			startActivityForResult(i, FILTER_REQUEST_CODE);
			break;
		}
		case R.id.title_img_right: {// 搜索
			showSearchView();
			break;
		}
		case R.id.map_img_clear: {// 清除输入
			ImmUtils.hide(LocationActivity.this);
			// Clearing the text gives length 0 in onTextChanged, so no suggestion search runs.
			mEdit.setText(null);
			hideSearchView();
			break;
		}
		// Starts navigation from the first location fix to the station last shown in the panel. If
		// the navigation call throws, only a toast is shown.
		case R.id.location_goto_button: {
			NaviParaOption para = new NaviParaOption();
			para.startPoint(mCurrentLocation);
			para.startName("从这里开始");
			para.endPoint(mEndLocation);
			para.endName("到这来结束");
			try {
				BaiduMapNavigation.openBaiduMapNavi(para, LocationActivity.this);
			} catch (BaiduMapAppNotSupportNaviException e) {
				e.printStackTrace();
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("您尚未安装百度地图app或app版本过低，点击确认安装？");
				Toast.makeText(this, "您尚未安装百度地图app或app版本过低，点击确认安装？", Toast.LENGTH_SHORT).show();
			}
			break;
		}
		default:
			break;
		}
	}

	private void showSearchView() {
		mClearImg.setVisibility(View.VISIBLE);
		mEdit.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.VISIBLE);
		mEdit.requestFocus();
		ImmUtils.show(this, mEdit);
	}

	private void hideSearchView() {
		if (mAdapter != null) {
			// Empties the suggestions so an old list does not appear when the search view is shown
			// again.
			mAdapter.setItems(null, true);
		}
		mClearImg.setVisibility(View.GONE);
		mEdit.setVisibility(View.GONE);
		mListView.setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled filter screen changes nothing, and the current markers remain.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case FILTER_REQUEST_CODE:
				// Bundle.getInt returns 0 for a missing key, so an absent filter value is sent as
				// 0.
				int inter = data.getExtras().getInt("inter");
				int type = data.getExtras().getInt("type");
				int pay = data.getExtras().getInt("pay");
				filterSearch(inter, type, pay);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
