/*
 * Checks WelcomeActivity's three-page guide: a click on the first page starts nothing, and only a
 * click on the last page starts HomeActivity and finishes the welcome screen.
 */
package com.android.iev.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;

import com.android.iev.R;
import com.android.iev.main.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	@Test
	public void onlyTheLastGuidePictureOpensHome() {
		WelcomeActivity activity = Robolectric.setupActivity(WelcomeActivity.class);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_view_page);
		assertEquals(3, pager.getAdapter().getCount());

		pager.getChildAt(0).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());

		// Passing false turns off smooth scrolling, so the switch is immediate. The last child
		// view is then taken to be the third page's view.
		pager.setCurrentItem(2, false);
		pager.getChildAt(pager.getChildCount() - 1).performClick();
		assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
