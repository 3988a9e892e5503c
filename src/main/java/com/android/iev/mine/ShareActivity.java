/*
 * Popup-style screen offering QQ, WeChat and WeChat Moments sharing through the Umeng social SDK.
 * onCreate inflates the popup layout, wires the option rows, the cancel button and the top area to
 * onClick, and builds one image from the logo address that every share reuses. Each share row
 * builds a ShareAction with the same text, target link and image, starts it and closes this screen
 * at once. onActivityResult forwards results to UMShareAPI so the SDK can complete flows that
 * return from the platform apps.
 */
package com.android.iev.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.iev.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * Extends plain Activity rather than BaseActivity, so it does its own setup in onCreate.
 */
public class ShareActivity extends Activity implements View.OnClickListener, UMShareListener{
	
	private LinearLayout ll_share_qq, ll_share_wechat,ll_share_circle_of_friends;
	private Button bt_cancel;
	private View view_top;
	
	private UMImage img;
	
	String url = "http://www.evservice.example";
	String picUrl = "http://img.evservice.example/images/app/logo_100x100.png";
	String title = "中国电动汽车跨界运营第一品牌，引领绿色环保的生活方式和出行理念，为降低大气污染，推进共享经济和智能化城市建设贡献力量。"
			+ "爱上绿色交通，体验都市新时尚，从这里开始";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.item_share_popup);
		
		initView();
		// Built after initView but before any click can arrive, so every share sees a ready image.
		img = new UMImage(this, picUrl);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		ll_share_qq = (LinearLayout) findViewById(R.id.ll_share_qq);
		ll_share_wechat = (LinearLayout) findViewById(R.id.ll_share_wechat);
		ll_share_circle_of_friends = (LinearLayout) findViewById(R.id.ll_share_circle_of_friends);
		bt_cancel = (Button) findViewById(R.id.bt_cancel);
		view_top = findViewById(R.id.view_top);

		ll_share_qq.setOnClickListener(this);
		ll_share_wechat.setOnClickListener(this);
		ll_share_circle_of_friends.setOnClickListener(this);
		bt_cancel.setOnClickListener(this);
		view_top.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The area above the popup acts as a dismiss tap, like the cancel button.
		case R.id.view_top:
			finish();
			break;
		case R.id.ll_share_wechat:
			new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN).withText(title)
					.withTargetUrl(url).withMedia(img).setCallback(this).share();
			finish();
			break;
		case R.id.ll_share_circle_of_friends:
			new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withText(title)
					.withTargetUrl(url).withMedia(img).setCallback(this).share();
			finish();
			break;
		case R.id.ll_share_qq:
			new ShareAction(this).setPlatform(SHARE_MEDIA.QQ).withText(title).withTargetUrl(url)
				.withMedia(img).setCallback(this).share();
			finish();
			break;
		case R.id.bt_cancel:
			finish();
			break;
		}
	}

	/**
	 * The three share callbacks are empty, so the outcome of a share is not reported to the user.
	 */
	@Override
	public void onCancel(SHARE_MEDIA platform) {
		
	}

	@Override
	public void onError(SHARE_MEDIA platform, Throwable t) {
		
	}

	@Override
	public void onResult(SHARE_MEDIA platform) {
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
}
