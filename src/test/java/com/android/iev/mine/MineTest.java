/*
 * Covers the personal-centre screens: the mine tab inside HomeActivity, the standalone
 * MineActivity, and the share, offline map, feedback, about and version-check screens its rows
 * reach. Login state is the userId preference. With none set, the head and name open
 * VerifyMobileActivity; with one set, the name is fetched from the backend. Navigation is checked
 * through the intents captured by Ui.started and Ui.startedClass. Feedback is checked on the
 * server side by reading target/feedback.log. The backend.version system property is set in one
 * test so that the check reports the latest version.
 */
package com.android.iev.mine;

import static com.android.iev.Ui.await;
import static com.android.iev.Ui.awaitToast;
import static com.android.iev.Ui.click;
import static com.android.iev.Ui.started;
import static com.android.iev.Ui.startedClass;
import static com.android.iev.Ui.toast;
import static com.android.iev.Ui.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.iev.R;
import com.android.iev.Ui;
import com.android.iev.login.VerifyMobileActivity;
import com.android.iev.main.HomeActivity;
import com.android.iev.utils.PreferencesUtils;
import com.android.iev.web.WebActivity;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MineTest {

	@BeforeClass
	public static void backend() {
		Ui.backend();
	}

	@Test
	public void mineTabLoggedOutOpensSignIn() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		((RadioGroup) home.findViewById(R.id.radioGroup)).check(R.id.item_mine);
		home.findViewById(R.id.mine_head_img).performClick();
		assertEquals(VerifyMobileActivity.class.getName(), startedClass(home));
		home.findViewById(R.id.mine_name_tv).performClick();
		assertEquals(VerifyMobileActivity.class.getName(), startedClass(home));
		home.findViewById(R.id.mine_clear_layout).performClick();
		// Clearing the cache needs no login; only its toast is expected.
		assertEquals("缓存清除完成", toast());
	}

	@Test
	public void mineTabLoggedInShowsTheNameOnCheckAndOnResume() {
		PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "userId", "10001");
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = controller.get();
		TextView name = (TextView) home.findViewById(R.id.mine_name_tv);
		((RadioGroup) home.findViewById(R.id.radioGroup)).check(R.id.item_mine);
		// The name arrives from the backend once the tab is shown.
		await(() -> name.getText().toString().equals("张三"));
		// The name is blanked and then clicked, and still nothing starts, so the login decision
		// follows the preference and not the shown text.
		name.setText("");
		name.performClick();
		assertEquals(null, started(home));
		// A pause and resume fetches the name again.
		controller.pause().resume();
		await(() -> name.getText().toString().equals("张三"));

		home.findViewById(R.id.mine_share_layout).performClick();
		assertEquals(ShareActivity.class.getName(), startedClass(home));
		home.findViewById(R.id.mine_offline_map_layout).performClick();
		assertEquals(OfflineMapActivity.class.getName(), startedClass(home));
		home.findViewById(R.id.mine_feedback_layout).performClick();
		assertEquals(FeedBackActivity.class.getName(), startedClass(home));
		home.findViewById(R.id.mine_about_layout).performClick();
		// From the tab, About opens WebActivity with name and url extras, while MineActivity's
		// About row below opens AboutActivity instead.
		Intent about = started(home);
		assertEquals(WebActivity.class.getName(), about.getComponent().getClassName());
		assertEquals("关于我们", about.getStringExtra("name"));
		assertEquals("http://m.evservice.example/index.php?m=phone&c=index&a=aboutus", about.getStringExtra("url"));
	}

	@Test
	public void versionCheckOffersANewerVersionElseSaysLatest() {
		MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
		click(mine, R.id.mine_version_layout);
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs any work posted by the click before the started intent is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent update = started(mine);
		assertEquals(Intent.ACTION_VIEW, update.getAction());
		assertEquals("https://www.evservice.example/download/iev.apk", update.getDataString());

		// The finally block clears the property so that other tests see the default backend
		// answer.
		System.setProperty("backend.version", "1.0");
		try {
			click(mine, R.id.mine_version_layout);
			awaitToast("已经是最新版本");
		} finally {
			System.clearProperty("backend.version");
		}
	}

	@Test
	public void mineScreenRowsAndBack() {
		MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
		click(mine, R.id.mine_share_layout);
		assertEquals(ShareActivity.class.getName(), startedClass(mine));
		click(mine, R.id.mine_offline_map_layout);
		assertEquals(OfflineMapActivity.class.getName(), startedClass(mine));
		click(mine, R.id.mine_about_layout);
		Intent aboutIntent = started(mine);
		assertEquals(AboutActivity.class.getName(), aboutIntent.getComponent().getClassName());
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, aboutIntent).setup().get();
		assertEquals("关于我们", ((TextView) about.findViewById(R.id.title_tv_name)).getText().toString());
		assertEquals("http://m.evservice.example/index.php?m=phone&c=index&a=aboutus",
				shadowOf((WebView) about.findViewById(R.id.web_webview)).getLastLoadedUrl());
		// The header back button finishes the screen.
		click(mine, R.id.title_img_back);
		assertTrue(mine.isFinishing());
	}

	@Test
	public void feedbackNeedsContentAndContactThenReachesTheServer() throws Exception {
		PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "userId", "10001");
		FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		// Content is validated before contact, so each click with a field missing gives that
		// field's toast.
		click(feedback, R.id.feedback_ok);
		assertEquals("请输入反馈内容", toast());
		// The nanoTime suffix makes the content unique, so the log check matches this run's line
		// and not one left by an earlier run.
		String content = "充电桩扫码失败 " + System.nanoTime();
		type(feedback, R.id.feedback_content, content);
		click(feedback, R.id.feedback_ok);
		assertEquals("请输入联系方式", toast());
		type(feedback, R.id.feedback_contact, "13800138000");
		click(feedback, R.id.feedback_ok);
		await(feedback::isFinishing);
		assertEquals("反馈已收到，我们会尽快答复", toast());
		// Each log line holds the userId, the content and the contact, separated by tabs.
		assertTrue(Files.readAllLines(Paths.get("target/feedback.log")).contains("10001\t" + content + "\t13800138000"));
	}

	@Test
	public void offlineMapListsHotCitiesWithSizes() {
		OfflineMapActivity offline = Robolectric.buildActivity(OfflineMapActivity.class).setup().get();
		ListView list = (ListView) offline.findViewById(R.id.offline_listview);
		assertEquals(5, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("北京市", ((TextView) first.findViewById(android.R.id.text1)).getText().toString());
		// text2 carries the size in megabytes with one decimal.
		assertEquals("75.0M", ((TextView) first.findViewById(android.R.id.text2)).getText().toString());
	}

	@Test
	public void shareHandsTitleUrlAndPictureToTheShareSheet() {
		// Platform ids and expected chooser titles are paired by index.
		int[] platforms = {R.id.ll_share_wechat, R.id.ll_share_circle_of_friends, R.id.ll_share_qq};
		String[] names = {"WEIXIN", "WEIXIN_CIRCLE", "QQ"};
		for (int i = 0; i < platforms.length; i++) {
			ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
			click(share, platforms[i]);
			Intent chooser = started(share);
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			assertEquals(names[i], chooser.getStringExtra(Intent.EXTRA_TITLE));
			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("从这里开始 http://www.evservice.example"));
			assertEquals("http://img.evservice.example/images/app/logo_100x100.png", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
			// The share screen finishes after handing the chooser off.
			assertTrue(share.isFinishing());
		}
		// Both the cancel button and the top view close the sheet.
		for (int close : new int[] {R.id.bt_cancel, R.id.view_top}) {
			Activity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
			click(share, close);
			assertTrue(share.isFinishing());
		}
	}
}
