/*
 * Checks the home screen without and with a network: offline, each page link only shows the
 * network-failure toast, while online the banner, the news line and every link follow the server's
 * home answer.
 */
package com.android.iev.home;

import static com.android.iev.Ui.await;
import static com.android.iev.Ui.click;
import static com.android.iev.Ui.started;
import static com.android.iev.Ui.startedClass;
import static com.android.iev.Ui.text;
import static com.android.iev.Ui.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.iev.R;
import com.android.iev.Ui;
import com.android.iev.map.LocationActivity;
import com.android.iev.mine.MineActivity;
import com.android.iev.net.NetConnection;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.taptwo.android.widget.ViewFlow;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@BeforeClass
	public static void backend() {
		Ui.backend();
	}

	@Test
	public void homePageShowsTheServersDataAndOpensItsPages() {
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is kept so it can be restored for the online half.
		NetworkInfo connected = network.getActiveNetworkInfo();
		shadowOf(network).setActiveNetworkInfo(null);
		MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Starting offline shows exactly one toast before any click.
		await(() -> ShadowToast.shownToastCount() == 1);
		int[] pages = {R.id.home_layout_news, R.id.home_layout_cart, R.id.home_layout_driver, R.id.home_message_layout};
		for (int i = 0; i < pages.length; i++) {
			click(offline, pages[i]);
			// Each click adds one toast on top of the start-up one: after the first click the
			// count is 2.
			assertEquals(i + 2, ShadowToast.shownToastCount());
			assertEquals(offline.getString(R.string.net_failed), toast());
			assertNull(started(offline));
		}

		shadowOf(network).setActiveNetworkInfo(connected);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		ViewGroup banners = (ViewGroup) main.findViewById(R.id.viewflow);
		// Waits until all three banner images are present and the last one has a drawable, which
		// shows the pictures were downloaded.
		await(() -> banners.getChildCount() == 3 && ((ImageView) banners.getChildAt(2)).getDrawable() != null);
		assertEquals("朝阳区新增二十座公共充电站", text(main, R.id.home_message_tv));
		ViewFlow flow = (ViewFlow) banners;
		// The banner turns by itself: checked every 500 ms of main-looper time it shows pictures
		// 0, 1 and 2, then wraps to 0.
		for (int picture : new int[] {0, 1, 2, 0}) {
			assertEquals(picture, flow.getSelectedItemPosition());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}

		// Pairs of expected title and url, in the same order as pages; the last pair is the first
		// news item.
		String[][] expected = {{"新闻动态", "http://www.chargenet.example/news"}, {"导购", "http://www.chargenet.example/shop"},
				{"试驾", "http://www.chargenet.example/drive"}, {"朝阳区新增二十座公共充电站", "http://www.chargenet.example/news/1.html"}};
		for (int i = 0; i < pages.length; i++) {
			click(main, pages[i]);
			// started consumes the intent, so each click is checked against its own request.
			Intent web = started(main);
			assertEquals(expected[i][0], web.getStringExtra("name"));
			assertEquals(expected[i][1], web.getStringExtra("url"));
		}
		click(main, R.id.home_layout_mine);
		assertEquals(MineActivity.class.getName(), startedClass(main));
		click(main, R.id.home_layout_charger);
		assertEquals(LocationActivity.class.getName(), startedClass(main));
	}

	/** The answer as the home page's own connection hands it on, with no banners and no news. */
	@Test
	public void homeDataWithoutNewsOrBannersLeavesTheNewsLineEmpty() throws Exception {
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network is off, so the screen's own request fails and only the answer injected below
		// fills it.
		shadowOf(network).setActiveNetworkInfo(null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The private connection field is read by reflection so its success callback can be fed a
		// reply directly.
		Field net = MainActivity.class.getDeclaredField("mNet");
		net.setAccessible(true);
		((NetConnection) net.get(main)).doNetSucced("{\"picdata\":[],\"newsdata\":[],\"news_url\":\"http://www.chargenet.example/news\"}");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// With an empty news list the news line stays blank, and tapping it opens no page.
		assertEquals("", text(main, R.id.home_message_tv));
		click(main, R.id.home_message_layout);
		assertNull(started(main));
	}
}
