/*
 * Fills its own intent's name and url extras before super.onCreate, because WebActivity reads them
 * while setting its layout; any values from the caller are overwritten.
 */
package com.android.iev.mine;

import android.os.Bundle;

import com.android.iev.web.WebActivity;

/** 关于我们：与个人中心标签页打开的是同一个网页 */
public class AboutActivity extends WebActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("name", "关于我们");
		getIntent().putExtra("url", "http://m.evservice.example/index.php?m=phone&c=index&a=aboutus");
		super.onCreate(savedInstanceState);
	}
}
