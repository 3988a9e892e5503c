/*
 * Walks the charging flow against the backend. TestMapActivity shows sites as pile-count markers,
 * and its go button opens MarkerDetailActivity for a site id. The detail screen lists piles and
 * starts a charge, saving chargeId in preferences. ChargeInfoActivity is built without extras and
 * works from that saved id to show, refresh and stop the charge. BillActivity then shows the
 * unpaid bill, and paying toasts the backend's JSON with code 402. Each later screen depends on
 * the chargeId saved earlier, so the order start, info, stop, bill matters.
 */
package com.android.iev.test;

import static com.android.iev.Ui.await;
import static com.android.iev.Ui.awaitToast;
import static com.android.iev.Ui.click;
import static com.android.iev.Ui.started;
import static com.android.iev.Ui.startedClass;
import static com.android.iev.Ui.text;
import static com.android.iev.Ui.toast;
import static com.android.iev.Ui.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.iev.R;
import com.android.iev.Ui;
import com.android.iev.utils.PreferencesUtils;
import com.baidu.mapapi.map.Marker;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChargingTest {

	@BeforeClass
	public static void backend() {
		Ui.backend();
	}

	@Test
	public void testMapShowsSitesAtBaiduCoordinatesAndOpensPileDetail() {
		Ui.lastKnownLocation(39.9, 116.5);
		TestMapActivity map = Robolectric.buildActivity(TestMapActivity.class).setup().get();
		ViewGroup markers = (ViewGroup) map.findViewById(R.id.bmapView);
		await(() -> markers.getChildCount() == 7);
		assertEquals("12", ((TextView) markers.getChildAt(0)).getText().toString());
		Marker second = (Marker) markers.getChildAt(1).getTag();
		// The second site's position is checked to within 1e-5 in both latitude and longitude.
		assertEquals(39.89939, second.getPosition().latitude, 1e-5);
		assertEquals(116.47551, second.getPosition().longitude, 1e-5);

		markers.getChildAt(1).performClick();
		assertEquals("双井富力城充电站", text(map, R.id.location_marker_name_tv));
		assertEquals("0个", text(map, R.id.location_marker_kuai_tv));
		assertEquals("5个", text(map, R.id.location_marker_man_tv));
		assertEquals("2.75km", text(map, R.id.location_marker_juli_tv));
		assertEquals("北京市朝阳区东三环中路59号", text(map, R.id.location_marker_address_tv));
		click(map, R.id.location_goto_button);
		Intent detail = started(map);
		assertEquals(MarkerDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The site id goes to the detail screen as a string extra.
		assertEquals("1004", detail.getStringExtra("id"));

		// The search box still answers after a marker has been opened.
		type(map, R.id.map_edit_search, "南站");
		ListView tips = (ListView) map.findViewById(R.id.map_listView);
		await(() -> tips.getAdapter() != null && tips.getAdapter().getCount() == 1);
	}

	@Test
	public void tipsTypedWhileSitesLoadKeepBothAnswers() {
		TestMapActivity map = Robolectric.buildActivity(TestMapActivity.class).setup().get();
		// The fix is set only after the activity exists. One second of looper time lets it be
		// picked up, and the query is then typed while the sites load.
		Ui.lastKnownLocation(39.9, 116.5);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		type(map, R.id.map_edit_search, "南站");
		ViewGroup markers = (ViewGroup) map.findViewById(R.id.bmapView);
		ListView tips = (ListView) map.findViewById(R.id.map_listView);
		await(() -> markers.getChildCount() == 7 && tips.getAdapter() != null);
		assertEquals(1, tips.getAdapter().getCount());
	}

	@Test
	public void chargeOnTheFirstPileThenStopAndSeeTheUnpaidBill() throws Exception {
		MarkerDetailActivity detail = Robolectric.buildActivity(MarkerDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MarkerDetailActivity.class).putExtra("id", "1007")).setup().get();
		// The pile list gives each pile's did, status and title. The first pile of site 1007 is
		// idle, so start can use it.
		await(() -> text(detail, R.id.marker_detail_tv).startsWith("did：100701\nstatus：空闲\ntitle：交流桩01\ndid：100702"));
		click(detail, R.id.marker_detail_start);
		await(detail::isFinishing);
		String chargeId = PreferencesUtils.getString(detail, "chargeId");
		// The start toast shows the same chargeId that was saved in preferences.
		assertEquals(chargeId, toast());
		assertEquals(ChargeInfoActivity.class.getName(), startedClass(detail));

		// Built with no extras, so it can only find the charge through the saved chargeId.
		ChargeInfoActivity info = Robolectric.buildActivity(ChargeInfoActivity.class).setup().get();
		await(() -> text(info, R.id.charge_info_tv).startsWith("charge_id：" + chargeId + "\n充电状态：充电中\n"));
		assertTrue(text(info, R.id.charge_info_tv).matches("(?s).*开始时间：\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\n.*"));
		String energy = energy(info);
		// Real time has to pass so that the energy reading can grow before the refresh.
		Thread.sleep(1100);
		click(info, R.id.charge_info_refresh);
		// Refresh succeeds only when the number read after the label rises above the earlier
		// value.
		await(() -> Double.parseDouble(energy(info)) > Double.parseDouble(energy));

		click(info, R.id.charge_info_stop);
		awaitToast("充电结束");
		assertEquals(BillActivity.class.getName(), startedClass(info));

		BillActivity bill = Robolectric.buildActivity(BillActivity.class).setup().get();
		await(() -> text(bill, R.id.bill_info_tv).startsWith("charge_id：" + chargeId + "\n账单号：B" + chargeId + "\n账单生成时间：20"));
		assertTrue(text(bill, R.id.bill_info_tv).endsWith("元\n支付状态：未支付"));
		((TextView) bill.findViewById(R.id.bill_info_tv)).setText("");
		click(bill, R.id.bill_info_refresh);
		await(() -> text(bill, R.id.bill_info_tv).endsWith("支付状态：未支付"));
		click(bill, R.id.bill_info_pay);
		// toast() may still be null until the pay answer arrives.
		await(() -> toast() != null && toast().contains("\"code\":402"));
	}

	private static String energy(ChargeInfoActivity info) {
		String text = text(info, R.id.charge_info_tv);
		// 7 is the label's length in characters. The value is read as the rest of the text after
		// it, so the label must come last.
		return text.substring(text.indexOf("当前充电度数：") + 7).trim();
	}

	@Test
	public void unknownSiteListsNoPilesAndUnknownChargeFails() {
		MarkerDetailActivity detail = Robolectric.buildActivity(MarkerDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MarkerDetailActivity.class).putExtra("id", "9999")).setup().get();
		// For an unknown site the loading dialog closes and the pile list stays empty.
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("", text(detail, R.id.marker_detail_tv));
		click(detail, R.id.marker_detail_start);
		assertEquals("暂无可用电桩", toast());
		// Start only toasts that no pile is available, and the screen stays open.
		assertFalse(detail.isFinishing());

		// No charge was started in this test, so the info screen's query ends in a failure toast.
		Robolectric.buildActivity(ChargeInfoActivity.class).setup();
		awaitToast("查询失败");
	}
}
