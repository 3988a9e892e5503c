/*
 * Shows a web page under a title bar: setContentView triggers initViews, which sets the title and
 * the back button, and initData, which loads the url extra into the web view.
 */
package com.android.iev.web;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.iev.R;
import com.android.iev.base.BaseActivity;

/**
 * 网页页面：标题为 extra "name"，加载 extra "url"
 */
public class WebActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
	}

	@Override
	public void initViews() {
		((TextView) findViewById(R.id.title_tv_name)).setText(getIntent().getStringExtra("name"));
		findViewById(R.id.title_img_back).setOnClickListener(this);
	}

	@Override
	public void initData() {
		((WebView) findViewById(R.id.web_webview)).loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void addListeners() {
	}

	@Override
	public void onClick(View v) {
		// The back image is the only view this class registers, so any click here closes the page.
		finish();
	}
}
