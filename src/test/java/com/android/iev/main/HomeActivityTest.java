/*
 * Drives HomeActivity under Robolectric to check that its bottom radio tabs and its five-page
 * ViewPager follow each other in both directions, and that the back key quits only on a second
 * press. The quit path ends in System.exit. The second test therefore installs a SecurityManager
 * for a moment whose checkExit throws, so the exit shows up as an exception instead of ending the
 * test JVM.
 */
package com.android.iev.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.iev.R;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@Test
	public void tabsAndPagesStayInStep() {
		HomeActivity activity = Robolectric.setupActivity(HomeActivity.class);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
		RadioGroup tabs = (RadioGroup) activity.findViewById(R.id.radioGroup);
		assertEquals(R.id.item_homePage, tabs.getCheckedRadioButtonId());
		assertEquals(5, pager.getAdapter().getCount());

		int[] buttons = {R.id.item_homePage, R.id.item_charge, R.id.item_buy, R.id.item_car, R.id.item_mine};
		// Walking from the last tab down means each check asks for a different page than the one
		// already shown, so a pager that never moved cannot pass.
		for (int i = buttons.length - 1; i >= 0; i--) {
			tabs.check(buttons[i]);
			assertEquals(i, pager.getCurrentItem());
		}
		for (int i = 0; i < buttons.length; i++) {
			pager.setCurrentItem(i);
			assertEquals(buttons[i], tabs.getCheckedRadioButtonId());
		}
		// Idling the main looper lets pending fragment work run, so the fifth page's fragment has
		// a view to search.
		shadowOf(Looper.getMainLooper()).idle();
		TextView mineTitle = (TextView) ((MyPagerAdapter) pager.getAdapter()).getItem(4).getView().findViewById(R.id.title_tv_name);
		assertEquals("个人中心", mineTitle.getText().toString());
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() {
		HomeActivity activity = Robolectric.setupActivity(HomeActivity.class);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		// 1.5 s of main-looper time passes, which is inside the window, so the next press should
		// be taken as the exit press.
		ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
		SecurityManager previous = System.getSecurityManager();
		// checkPermission accepts every permission, so only checkExit objects, and the finally
		// block puts the earlier manager back for later tests.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			// Reached only if onKeyDown returned without calling System.exit.
			fail("System.exit was not called");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(previous);
		}
		// The exception cut off everything after System.exit, so this holds only if finish was
		// called before the exit.
		assertTrue(activity.isFinishing());
	}
}
