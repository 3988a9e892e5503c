/*
 * Gives screens one start-up path: the layout-id setContentView runs the three hooks right after
 * the layout is set, so a subclass must call super.onCreate first or mContext is still null inside
 * them.
 */
package com.android.iev.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * 所有页面的基类：设置布局后依次调用 initViews、initData、addListeners
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {

	protected Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		initViews();
		initData();
		addListeners();
	}

	public abstract void initViews();

	public abstract void initData();

	public abstract void addListeners();
}
