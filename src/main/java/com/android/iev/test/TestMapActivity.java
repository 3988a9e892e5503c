/*
 * Shows a map that follows the device's location, draws one marker per site from a site-list
 * response, and offers address suggestions while the user types. initViews binds the views and the
 * map, initData starts repeating location updates and builds two MapNet request objects, and
 * addListeners wires typing, suggestion picks, map touches and marker taps. The first location fix
 * centers the map and requests the site list. Its response fills mMarkerArr and draws markers
 * whose titles are indexes into that list, so a marker tap can show its site in the info panel.
 */
package com.android.iev.test;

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

import com.android.iev.R;
import com.android.iev.base.BaseActivity;
import com.android.iev.map.FilterActivity;
import com.android.iev.map.TipsAdapter;
import com.android.iev.model.MapTipsModel;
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
import com.baidu.mapapi.utils.CoordinateConverter;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestMapActivity extends BaseActivity {

	/**
	 * Request code passed to FilterActivity and matched in onActivityResult before filterSearch
	 * runs.
	 */
	private final int FILTER_REQUEST_CODE = 1001;
	BaiduMap mBaiduMap;
	MapView mMapView;

	private EditText mEdit;
	private ImageView mClearImg;

	private ListView mListView;
	private TipsAdapter mAdapter;

	/**
	 * mNet fetches the site list that becomes markers, and mTipsNet fetches address suggestions
	 * for the list view. Both are MapNet instances created in initData with different status
	 * codes.
	 */
	private TestNetConnection mNet;
	private TestNetConnection mTipsNet;

	LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	private LinearLayout mMarkerLayout;
	private TextView mMarkNameTv, mKuaiTv, mManTv, mJuliTv, mTingcheTv,
			mChongdianTv, mFuwuTv, mAddress;

	/**
	 * mCurrentLocation is set on the first location fix; mEndLocation is set from the tapped site
	 * each time showMarkerLayout runs.
	 */
	private LatLng mCurrentLocation, mEndLocation;
	private Button mGotoButton;
	/**
	 * Site id of the marker last shown in the info panel, sent as the "id" extra by the go button;
	 * it stays null until a marker has been tapped.
	 */
	private String id;

	/**
	 * Created by the first site-list response and cleared on each later one; each marker's title
	 * is its index in this list.
	 */
	private ArrayList<TestMarkerModel> mMarkerArr = null;

	BitmapDescriptor addressMarker = BitmapDescriptorFactory
			.fromResource(R.drawable.icon_address_marker);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_location);
	}

	@Override
	protected void onPause() {
		// The map view needs the activity's pause and resume forwarded to it.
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
		// Location updates stop before the map is torn down, and nulling mMapView makes
		// MyLocationListenner drop any fix that still arrives.
		mLocClient.stop();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}

	@Override
	public void initViews() {
		findViewById(R.id.title_img_back).setOnClickListener(this);
		findViewById(R.id.title_img_right).setVisibility(View.GONE);
		findViewById(R.id.title_tv_right).setVisibility(View.GONE);

		mEdit = (EditText) findViewById(R.id.map_edit_search);
		mClearImg = (ImageView) findViewById(R.id.map_img_clear);
		mListView = (ListView) findViewById(R.id.map_listView);
		mMapView = (MapView) findViewById(R.id.bmapView);
		// mBaiduMap is taken from the map view here, so initData and addListeners, which both use
		// it, depend on this method running first.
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
		mGotoButton.setText("去充电");
	}

	/**
	 * 显示地图中心点上方信息
	 * 
	 * @param data
	 */
	private void showMarkerLayout(TestMarkerModel data) {
		// Fills the info panel from one site and keeps its id and coordinates for the go button.
		// The distance is divided by 1000 and shown with two decimals, so 1500 becomes 1.50km.
		mMarkerLayout.setVisibility(View.VISIBLE);
		mMarkNameTv.setText(data.getTitle());
		mKuaiTv.setText(data.getDcPileCount() + "个");
		mManTv.setText(data.getAcPileCount() + "个");
		id = data.getSiteId();
		double distance = (double) data.getDistance() / 1000;
		DecimalFormat df = new DecimalFormat("0.00");
		mJuliTv.setText(df.format(distance) + "km");
		mAddress.setText(data.getAddress());
		mEndLocation = new LatLng(data.getLat(), data.getLng());
	}

	/**
	 * Configures the location layer with the accuracy circle colors and starts a LocationClient
	 * that reports a GPS-enabled fix in bd09ll coordinates every 1000 ms to myListener. It then
	 * creates the two request objects, one per response type.
	 */
	@Override
	public void initData() {
		// 定位初始化
		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		mCurrentMarker = BitmapDescriptorFactory
				.fromResource(R.drawable.icon_geo);
		mCurrentMarker = null;
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
				mCurrentMode, true, mCurrentMarker, accuracyCircleFillColor,
				accuracyCircleStrokeColor));
		mBaiduMap.setMyLocationEnabled(true); // 开启定位图层
		mLocClient = new LocationClient(this); // 实例化LocationClient类

		mLocClient.registerLocationListener(myListener); // 注册监听函数

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();

		// 每类请求各用一个连接，结果按其请求的类别解析
		class MapNet extends TestNetConnection {
			/**
			 * Fixed per instance; it picks which branch of doNetSucced parses the response.
			 */
			private final int netStatus;

			MapNet(int netStatus) {
				super(TestMapActivity.this);
				this.netStatus = netStatus;
			}

			@Override
			public void doNetSucced(String json) {
				switch (netStatus) {
				case NET_GET_TIPS:
					// Suggestion response: a JSON array whose elements Gson maps to MapTipsModel.
					// The adapter is built on the first response and refilled on later ones. On
					// malformed JSON the exception is printed and the list keeps its old items.
					ArrayList<MapTipsModel> arr = new ArrayList<MapTipsModel>();
					try {
						JSONArray jsonArr = new JSONArray(json);
						for (int i = 0; i < jsonArr.length(); i++) {
							MapTipsModel model = new Gson().fromJson(
									jsonArr.get(i).toString(),
									MapTipsModel.class);
							arr.add(model);
						}
						if (mAdapter == null) {
							mAdapter = new TipsAdapter(arr, TestMapActivity.this);
						} else {
							mAdapter.setItems(arr, true);
						}
						mListView.setAdapter(mAdapter);
						mListView.setVisibility(View.VISIBLE);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case NET_GET_DATA:
					try {
						// Old overlays and entries are removed first, so the loop index i stored
						// in each marker title matches the site's position in mMarkerArr. The
						// response must be an object whose "result" object holds "nearbySites" as
						// a JSON array string.
						mBaiduMap.clear();
						if (mMarkerArr != null) {
							mMarkerArr.clear();
						} else {
							mMarkerArr = new ArrayList<TestMarkerModel>();
						}
						JSONObject jso = new JSONObject(json);
						jso = jso.getJSONObject("result");
						String nearbySites = jso.getString("nearbySites");
						JSONArray jsonArr = new JSONArray(nearbySites);
						for (int i = 0; i < jsonArr.length(); i++) {
							TestMarkerModel model = new Gson().fromJson(
									jsonArr.get(i).toString(),
									TestMarkerModel.class);
							mMarkerArr.add(model);
							// 将坐标转换为百度坐标
							LatLng ll = new LatLng(model.getLat(), model
									.getLng());
							CoordinateConverter converter = new CoordinateConverter();
							converter
									.from(CoordinateConverter.CoordType.COMMON);
							converter.coord(ll);
							// Each site's position is converted from the COMMON coordinate type
							// before the marker is placed.
							ll = converter.convert();

							// The marker icon is the map_marker layout, inflated and rendered to a
							// bitmap, with its label built from the site's AC and DC pile counts.
							View marker = getLayoutInflater().inflate(
									R.layout.map_marker, null);
							TextView tv = (TextView) marker
									.findViewById(R.id.marker_tv);
							tv.setText(model.getAcPileCount()
									+ model.getDcPileCount() + "");
							BitmapDescriptor bitmap = BitmapDescriptorFactory
									.fromView(marker);
							// 标记的 title 存放其在 mMarkerArr 中的下标
							MarkerOptions options = new MarkerOptions()
									.position(ll).icon(bitmap).zIndex(9)
									.title(i + "");
							mBaiduMap.addOverlay(options);
						}

					} catch (JSONException e) {
						// A JSON error ends the loop, leaving markers only for the sites parsed
						// before it; the earlier clear still applies.
						e.printStackTrace();
					}
					break;
				}
			}

			@Override
			public void doNetFaild(String error) {

			}

		}
		// Separate instances let suggestion and site-list responses each reach their own parsing
		// branch, even when both are in flight.
		mNet = new MapNet(NET_GET_DATA);
		mTipsNet = new MapNet(NET_GET_TIPS);
	}

	/**
	 * When false, the next call to addresSearch, jwSearch or filterSearch sets it back to true and
	 * sends nothing. onItemClick clears it so that its own setText does not start a new suggestion
	 * request.
	 */
	private boolean isRereshTips = true;

	/**
	 * 模糊查询
	 * 
	 * @param address
	 */
	private void addresSearch(String address) {
		if (!isRereshTips) {
			isRereshTips = true;
			return;
		}
		ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("address", address));
		// false means no loading dialog is shown for suggestion requests.
		mTipsNet.start("addrsearch.action", parameters, false);
	}

	/**
	 * 地图经纬度搜索
	 * 
	 * @param longitude
	 * @param latitude
	 */
	private void jwSearch(double longitude, double latitude) {
		if (!isRereshTips) {
			isRereshTips = true;
			return;
		}
		// The request is fixed and sends no form parameters.
		mNet.start("http://test-m.sites.example/queue/siteList?lng=116.5&lat=39.9",
				null, false);
	}

	/**
	 * 地图筛选搜索
	 * 
	 * @param inter
	 * @param type
	 * @param pay
	 */
	private void filterSearch(int inter, int type, int pay) {

		// Sends the three values chosen in FilterActivity; the response is parsed as a site list
		// and replaces the markers.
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

	@Override
	public void addListeners() {
		mGotoButton.setOnClickListener(this);
		mClearImg.setOnClickListener(this);
		mEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// count is the number of characters just inserted, so deletions (count 0) and an
				// emptied field never search. Typing "a" into an empty field gives length 1 and
				// count 1, and searches "a".
				if (s.length() > 0 && count != 0) {
					addresSearch(s.toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MapTipsModel data = (MapTipsModel) mAdapter.getItem(position);
				// This must be set before setText, which fires onTextChanged with the new text and
				// would otherwise request suggestions for it.
				isRereshTips = false;
				mEdit.setText(data.getName());
				mListView.setVisibility(View.GONE);
				ImmUtils.hide(TestMapActivity.this);

				// Moves the map to the chosen suggestion at zoom 16, the same zoom as the first
				// location fix.
				LatLng ll = new LatLng(data.getLatitude(), data.getLongitude());
				MapStatus.Builder builder = new MapStatus.Builder();
				builder.target(ll).zoom(16.0f);
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory
						.newMapStatus(builder.build()));
			}
		});

		mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {

			@Override
			public void onTouch(MotionEvent arg0) {
				// Any touch on the map hides the site info panel.
				mMarkerLayout.setVisibility(View.GONE);
			}
		});

		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

			@Override
			public void onMapStatusChangeStart(MapStatus arg0) {

			}

			@Override
			public void onMapStatusChangeFinish(MapStatus arg0) {
			}

			@Override
			public void onMapStatusChange(MapStatus arg0) {

			}
		});

		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				// The title is parsed back into an index. This only works while mMarkerArr is the
				// list the current markers were built from.
				showMarkerLayout(mMarkerArr.get(Integer.parseInt(marker
						.getTitle())));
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
		case R.id.title_tv_right:
			Intent i = new Intent(this, FilterActivity.class);
			startActivityForResult(i, FILTER_REQUEST_CODE);
			break;
		case R.id.title_img_right:
			showSearchView();
			break;
		case R.id.map_img_clear:
			// Clearing the text triggers no search because the field's length becomes 0.
			ImmUtils.hide(this);
			mEdit.setText(null);
			hideSearchView();
			break;
		case R.id.location_goto_button:
			Intent intent = new Intent(mContext, MarkerDetailActivity.class);
			// id is null if no marker has been tapped yet.
			intent.putExtra("id", id);
			startActivity(intent);
			break;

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
			// The adapter exists only after the first suggestion response, so it is checked before
			// it is handed null.
			mAdapter.setItems(null, true);
		}
		mClearImg.setVisibility(View.GONE);
		mEdit.setVisibility(View.GONE);
		mListView.setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result extras must hold "inter", "type" and "pay"; getInt gives 0 for a missing key.
		if (resultCode == RESULT_OK && requestCode == FILTER_REQUEST_CODE) {
			filterSearch(data.getExtras().getInt("inter"), data.getExtras()
					.getInt("type"), data.getExtras().getInt("pay"));
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			// Every fix moves the location dot; only the first also centers the map and requests
			// the site list.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			// isFirstLoc is never set back to true, so jwSearch runs once per activity instance.
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatus.Builder builder = new MapStatus.Builder();
				builder.target(ll).zoom(16.0f);
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory
						.newMapStatus(builder.build()));
				jwSearch(location.getLongitude(), location.getLatitude());
				mCurrentLocation = ll;
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	private MyLocationConfiguration.LocationMode mCurrentMode;
	BitmapDescriptor mCurrentMarker;
	boolean isFirstLoc = true;// 是否首次定位
	/**
	 * ARGB colors passed as the fill and stroke of the accuracy circle.
	 */
	private final static int accuracyCircleFillColor = 0xAAFFFF88;
	private final static int accuracyCircleStrokeColor = 0xAA00FF00;

	/**
	 * Status codes that choose the parsing branch of a MapNet.
	 */
	private final static int NET_GET_TIPS = 1;
	private final static int NET_GET_DATA = 2;
	
}
