/*
 * Exercises LocationActivity against the local backend started by Ui.backend. A seeded last-known
 * fix near the station data loads marker views into the map view; each marker shows a pile count,
 * and tapping one fills a detail panel. Other tests cover the search box, where a chosen tip
 * recentres the map, reloads the stations around it and hides the tip list. They also cover a
 * start with no fix and the filter round trip through FilterActivity. Counts are polled with
 * Ui.await rather than read once, because the answers arrive later than the call that asked for
 * them.
 */
package com.android.iev.map;

import static com.android.iev.Ui.await;
import static com.android.iev.Ui.click;
import static com.android.iev.Ui.text;
import static com.android.iev.Ui.toast;
import static com.android.iev.Ui.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.iev.R;
import com.android.iev.Ui;
import com.baidu.mapapi.map.Marker;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

	/**
	 * Rebuilt before each test by firstFix. markers is the map view, and each of its children is
	 * one marker view.
	 */
	private LocationActivity map;
	private ViewGroup markers;

	@BeforeClass
	public static void backend() {
		// Starts the backend once for the whole class.
		Ui.backend();
	}

	/** A platform fix near the data's stations; the first fix loads the seven within 6 km. */
	@Before
	public void firstFix() {
		Ui.lastKnownLocation(39.9, 116.5);
		map = Robolectric.buildActivity(LocationActivity.class).setup().get();
		markers = (ViewGroup) map.findViewById(R.id.bmapView);
		// Waiting for exactly seven children makes sure the first load has finished before any
		// test reads a marker.
		await(() -> markers.getChildCount() == 7);
	}

	private String marker(int i) {
		return ((TextView) markers.getChildAt(i)).getText().toString();
	}

	@Test
	public void markersShowPileCountsAndATapFillsThePanel() {
		// A marker's text is its station's pile count as a string.
		assertEquals("12", marker(0));
		markers.getChildAt(1).performClick();
		View panel = map.findViewById(R.id.location_marker_layout);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals("双井富力城充电站", text(map, R.id.location_marker_name_tv));
		assertEquals("0个", text(map, R.id.location_marker_kuai_tv));
		assertEquals("5个", text(map, R.id.location_marker_man_tv));
		// Distance from the fix is shown in kilometres with two decimals.
		assertEquals("2.75km", text(map, R.id.location_marker_juli_tv));
		assertEquals("充电费：1.10元/度", text(map, R.id.location_marker_chongdianfei_tv));
		assertEquals("服务费：0.60元/度", text(map, R.id.location_marker_fuwufei_tv));
		assertEquals("停车费：6元/小时", text(map, R.id.location_marker_tingchefei_tv));
		assertEquals("北京市朝阳区东三环中路59号", text(map, R.id.location_marker_address_tv));

		click(map, R.id.location_goto_button);
		// The test environment has no map app installed, so the go button only toasts the install
		// prompt.
		assertEquals("您尚未安装百度地图app或app版本过低，点击确认安装？", toast());

		long now = SystemClock.uptimeMillis();
		// A touch down on the map itself, outside any marker, hides the panel again.
		markers.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(View.GONE, panel.getVisibility());
	}

	/** Opens the search, types words and taps the one tip that they find. */
	private static ListView chooseTip(LocationActivity activity, String words) {
		// Waiting for exactly one tip makes sure position 0 is the only match, not a stale entry.
		click(activity, R.id.title_img_right);
		type(activity, R.id.map_edit_search, words);
		ListView tips = (ListView) activity.findViewById(R.id.map_listView);
		await(() -> tips.getAdapter() != null && tips.getAdapter().getCount() == 1);
		tips.performItemClick(null, 0, 0);
		return tips;
	}

	@Test
	public void aChosenTipMovesTheMapWithoutReloadingTips() {
		ListView tips = chooseTip(map, "国贸");
		assertEquals(View.VISIBLE, map.findViewById(R.id.map_edit_search).getVisibility());
		assertEquals("国贸三期充电站", text(map, R.id.map_edit_search));
		assertEquals(View.GONE, tips.getVisibility());
		// Choosing the tip reloads the stations around its place, giving six markers. The first
		// marker's tag is the Marker whose latitude is matched exactly below.
		await(() -> markers.getChildCount() == 6);
		Marker nearest = (Marker) markers.getChildAt(0).getTag();
		assertEquals(39.9097, nearest.getPosition().latitude, 1e-9);
		assertEquals("8", marker(0));
		// Checked again after the reload, to show that loading stations does not bring the tip
		// list back.
		assertEquals(View.GONE, tips.getVisibility());

		click(map, R.id.map_img_clear);
		assertEquals(View.GONE, map.findViewById(R.id.map_edit_search).getVisibility());
		// Clearing hides the search box and also empties the tip adapter.
		assertEquals(0, tips.getAdapter().getCount());
	}

	@Test
	public void tipsTypedWhileStationsLoadKeepBothAnswers() {
		ListView tips = chooseTip(map, "国贸");
		type(map, R.id.map_edit_search, "南站");
		// The second query is typed while the reload from the chosen tip is still pending. Both
		// answers must land: six markers, and a visible list holding one tip.
		await(() -> markers.getChildCount() == 6 && tips.getVisibility() == View.VISIBLE);
		assertEquals("8", marker(0));
		assertEquals(1, tips.getAdapter().getCount());
	}

	@Test
	public void aStationTappedBeforeAnyFixShowsNoDistance() {
		LocationManager manager = (LocationManager) map.getSystemService(Context.LOCATION_SERVICE);
		// With no GPS last-known location, the new activity starts without a fix, so the panel has
		// no distance to show.
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		LocationActivity noFix = Robolectric.buildActivity(LocationActivity.class).setup().get();
		ViewGroup stations = (ViewGroup) noFix.findViewById(R.id.bmapView);
		chooseTip(noFix, "国贸");
		await(() -> stations.getChildCount() == 6);
		stations.getChildAt(0).performClick();
		assertEquals("国贸三期充电站", text(noFix, R.id.location_marker_name_tv));
		assertEquals("", text(noFix, R.id.location_marker_juli_tv));
	}

	@Test
	public void filterCodesLoadOnlyMatchingStations() {
		click(map, R.id.title_tv_right);
		// The title button starts FilterActivity for a result. The test builds the filter from
		// that same intent and feeds its result back with receiveResult, because Robolectric does
		// not run the round trip itself.
		Intent request = shadowOf(map).getNextStartedActivityForResult().intent;
		assertEquals(FilterActivity.class.getName(), request.getComponent().getClassName());
		Activity filter = Robolectric.buildActivity(FilterActivity.class, request).setup().get();
		click(filter, R.id.filter_rg4_button3);
		click(filter, R.id.filter_ok_button);
		shadowOf(map).receiveResult(request, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
		// The rg4 button3 filter leaves two of the stations, shown as counts 3 and 12.
		await(() -> markers.getChildCount() == 2);
		assertEquals("3", marker(0));
		assertEquals("12", marker(1));
	}
}
