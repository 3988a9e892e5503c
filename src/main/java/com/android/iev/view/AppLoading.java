/*
 * Keeps one loading dialog per context: getInstance reuses it while the same context asks and
 * builds a new one for any other context, and destroy dismisses it and clears it so the next call
 * builds afresh.
 */
package com.android.iev.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.android.iev.R;

/** 网络请求时的加载框，每个页面共用一个 */
public class AppLoading extends Dialog {

	private static AppLoading instance;
	private Context mContext;
	private TextView mMessageTv;

	private AppLoading(Context context) {
		super(context);
		mContext = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_loading);
		// Touching outside keeps the dialog open; back can still cancel it.
		setCanceledOnTouchOutside(false);
		mMessageTv = (TextView) findViewById(R.id.loading_tv);
	}

	public static AppLoading getInstance(Context context) {
		if (instance == null || instance.mContext != context) {
			instance = new AppLoading(context);
		}
		return instance;
	}

	/** null 时显示默认文字 */
	public void setMessage(String message) {
		mMessageTv.setText(message == null ? "加载中..." : message);
	}

	public void destroy() {
		dismiss();
		instance = null;
	}
}
