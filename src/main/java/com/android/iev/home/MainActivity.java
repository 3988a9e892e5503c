/*
 * Shows the home screen: a carousel of pictures, a latest-news line and tiles that open other
 * screens. initData sends one request, and Gson turns its JSON response into a HomeModel kept in
 * mData. That response fills the ViewFlow adapter and indicator, starts the slide timer and sets
 * the news title. Until it arrives mData is null, so onClick answers the tiles that need server
 * links with a network-failure toast, while the personal and charger tiles open their screens
 * directly. The slide timer is a Handler that re-posts its own message and advances mCurrentScreen
 * each time.
 */
package com.android.iev.home;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.android.iev.R;
import com.android.iev.base.BaseActivity;
import com.android.iev.map.LocationActivity;
import com.android.iev.mine.MineActivity;
import com.android.iev.net.NetConnection;
import com.android.iev.web.WebActivity;
import com.google.gson.Gson;

import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

public class MainActivity extends BaseActivity {

	/**
	 * Index of the slide last selected through snapToScreen; the timer reads it to work out the
	 * next slide.
	 */
	private int mCurrentScreen;
	private ViewFlow mViewFlow;
	private TextView mMessageTv;
	private NetConnection mNet;
	/**
	 * Parsed home response; it stays null until doNetSucced runs, and onClick checks it before
	 * reading any link from it.
	 */
	private HomeModel mData;

	/**
	 * Delay in milliseconds, used for the first timer message and for every later one, so slides
	 * change about twice a second.
	 */
	private final int timeSpan = 500;// 自动轮换时间

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, otherwise Android
		// throws, so this call has to stay above the next line.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		setContentView(R.layout.activity_main);
	}

	@Override
	public void initViews() {
		mViewFlow = (ViewFlow) findViewById(R.id.viewflow);
		mMessageTv = (TextView) findViewById(R.id.home_message_tv);

		findViewById(R.id.home_layout_news).setOnClickListener(this);
		findViewById(R.id.home_layout_mine).setOnClickListener(this);
		findViewById(R.id.home_layout_charger).setOnClickListener(this);
		findViewById(R.id.home_layout_cart).setOnClickListener(this);
		findViewById(R.id.home_layout_driver).setOnClickListener(this);
		findViewById(R.id.home_message_layout).setOnClickListener(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// This callback only runs when the activity handles the change itself instead of being
		// recreated; passing it on lets the carousel adjust its own layout.
		mViewFlow.onConfigurationChanged(newConfig);
	}

	/**
	 * Selects the slide and records its index together, keeping mCurrentScreen in step with the
	 * slide the timer moved to.
	 */
	private void snapToScreen(int whichScreen) {
		mViewFlow.setSelection(whichScreen);
		mCurrentScreen = whichScreen;
	}

	@Override
	public void initData() {
		mNet = new NetConnection(this) {
			@Override
			public void doNetSucced(String response) {
				mData = new Gson().fromJson(response, HomeModel.class);
				// The adapter is built from the picture list, and the indicator found in the
				// layout is attached to the carousel afterwards.
				mViewFlow.setAdapter(new ImageAdapter(mData.getPicdata(),
						MainActivity.this));
				CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
				mViewFlow.setFlowIndicator(indic);
				// The timer is started only when there are pictures; each of its steps takes the
				// remainder by the adapter's count.
				if (!mData.getPicdata().isEmpty()) {
					startAutoFlowTimer();
				}
				if (!mData.getNewsdata().isEmpty()) {
					mMessageTv.setText(mData.getNewsdata().get(0).getTitle());
				}
			}

			@Override
			public void doNetFaild(String response) {

			}

		};
		// No parameters are passed here, unlike the login screens, which build theirs with
		// AppUtil.formatSendMsg.
		mNet.start("http://www.chargenet.example/index.php?m=mobile&c=index&a=nav", null, true);
	}

	@Override
	public void addListeners() {

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.home_layout_news:// 新闻动态
			// mData is still null before a successful response, and also after a failed request
			// because doNetFaild does nothing; in that case the tile only shows the failure toast.
			if (mData == null) {
				Toast.makeText(this,
						getResources().getString(R.string.net_failed),
						Toast.LENGTH_SHORT).show();
				return;
			}
			Intent webIntent = new Intent(MainActivity.this, WebActivity.class);
			webIntent.putExtra("url", mData.getNews_url());
			webIntent.putExtra("name", "新闻动态");
			startActivity(webIntent);
			break;
		case R.id.home_layout_mine:// 个人中心
			startActivity(new Intent(this, MineActivity.class));
			break;
		case R.id.home_layout_charger:// 充电桩
			startActivity(new Intent(this, LocationActivity.class));
			break;
		case R.id.home_layout_cart:// 导购
			if (mData == null) {
				Toast.makeText(this,
						getResources().getString(R.string.net_failed),
						Toast.LENGTH_SHORT).show();
				return;
			}
			Intent cartIntent = new Intent(MainActivity.this, WebActivity.class);
			cartIntent.putExtra("url", mData.getShpping_url());
			cartIntent.putExtra("name", "导购");
			startActivity(cartIntent);
			break;
		case R.id.home_layout_driver:// 试驾
			if (mData == null) {
				Toast.makeText(this,
						getResources().getString(R.string.net_failed),
						Toast.LENGTH_SHORT).show();
				return;
			}
			Intent driverIntent = new Intent(MainActivity.this, WebActivity.class);
			driverIntent.putExtra("url", mData.getSj_url());
			driverIntent.putExtra("name", "试驾");
			startActivity(driverIntent);
			break;
		case R.id.home_message_layout:// 最新动态
			if (mData == null) {
				Toast.makeText(this,
						getResources().getString(R.string.net_failed),
						Toast.LENGTH_SHORT).show();
				return;
			}
			// With no news item there is no link to open, so the tap is ignored without any
			// message.
			if (mData.getNewsdata().isEmpty()) {
				break;
			}
			Intent messageIntent = new Intent(MainActivity.this,
					WebActivity.class);
			messageIntent.putExtra("url", mData.getNewsdata().get(0).getUrl());
			messageIntent
					.putExtra("name", mData.getNewsdata().get(0).getTitle());
			startActivity(messageIntent);
			break;
		}
	}

	/**
	 * Created in startAutoFlowTimer; handleMessage uses this field to obtain the next message it
	 * posts.
	 */
	private Handler handler;

	public void startAutoFlowTimer() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 转动图片 mCurrentScreen记录的是当前的图片index
				// 我们将mCurrentScreen循环 从第一个到最后一个 再由加载完成后不停的在发此消息 实现了自动转动的效果
				snapToScreen((mCurrentScreen + 1)
						% (mViewFlow.getAdapter().getCount()));
				// Posting again from inside the handler keeps the rotation going indefinitely.
				// Example with three slides: the indices go 0, 1, 2, and then (2 + 1) % 3 wraps
				// back to 0.
				this.sendMessageDelayed(handler.obtainMessage(0), timeSpan);

			}

		};
		// The first message is delayed too, so the first slide stays on screen for one full
		// interval before the first advance.
		handler.sendMessageDelayed(handler.obtainMessage(0), timeSpan);
	}
}
