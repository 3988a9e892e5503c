/*
 * WebActivity takes a title and an address from the name and url intent extras. It shows the title
 * in the header and loads the address in its WebView, and the header back button finishes it.
 */
package com.android.iev.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.iev.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

	@Test
	public void showsNameLoadsUrlAndBackCloses() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
				.putExtra("name", "新闻动态").putExtra("url", "http://www.chargenet.example/news");
		WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
		assertEquals("新闻动态", ((TextView) activity.findViewById(R.id.title_tv_name)).getText().toString());
		assertEquals("http://www.chargenet.example/news", shadowOf((WebView) activity.findViewById(R.id.web_webview)).getLastLoadedUrl());
		// The header back button is the only close path tested here.
		activity.findViewById(R.id.title_img_back).performClick();
		assertTrue(activity.isFinishing());
	}
}
