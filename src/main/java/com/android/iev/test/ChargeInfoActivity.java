/*
 * Shows charging progress for the charge id saved in preferences and can stop that charge.
 * mProgressNet queries progress when the screen opens and on each refresh. mNet sends the stop
 * request and, on code "200", opens BillActivity. Both requests take the charge id from
 * preferences, not from the intent, so they follow whatever charge MarkerDetailActivity saved
 * last.
 */
package com.android.iev.test;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.android.iev.R;
import com.android.iev.base.BaseActivity;
import com.android.iev.utils.AppUtil;
import com.android.iev.utils.PreferencesUtils;
import com.android.iev.utils.T;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拉取充电进度、结束充电
 * */
public class ChargeInfoActivity extends BaseActivity {

	/**
	 * Sends the stop request; its callback leads on to the bill screen.
	 */
	private TestNetConnection mNet;
	/**
	 * Progress query, run once from initData and again on each refresh click.
	 */
	private GetNetConnection mProgressNet;
	private TextView mTv;
	private Button mRefreshButton;
	private Button mStopButton;
	private String siteId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charge_info);
	}

	@Override
	public void initViews() {
		// init title
		((TextView) findViewById(R.id.title_tv_name)).setText("充电信息");
		findViewById(R.id.title_img_back).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		mTv = (TextView) findViewById(R.id.charge_info_tv);
		mRefreshButton = (Button) findViewById(R.id.charge_info_refresh);
		mStopButton = (Button) findViewById(R.id.charge_info_stop);
	}

	@Override
	public void initData() {
		siteId = getIntent().getStringExtra("id");
		
		mProgressNet = new GetNetConnection(this) {
			@Override
			public void doNetSucced(String json) {
				try {
					JSONObject obj = new JSONObject(json);
					// getString throws when code is missing; the catch below then swallows it, so
					// nothing is shown.
					String code = obj.getString("code");

					if (code.equals("200")) {

						// Every field is read with getString, so if any one of them is missing,
						// the exception skips the whole display and mTv keeps its old text.
						JSONObject data = obj.getJSONObject("data");
						String charge_id = data.getString("charge_id");
						String status = data.getString("status");
						String delay_time = data.getString("delay_time");
						String end_time = data.getString("end_time");
						String start_time = data.getString("start_time");
						String totalPower = data.getString("total_power");

						StringBuffer sb = new StringBuffer();
						sb.append("charge_id：").append(charge_id).append("\n");
						sb.append("充电状态：").append(status).append("\n");
						sb.append("开始时间：").append(AppUtil.formatDateGetFull(start_time)).append("\n");
						sb.append("当前充电度数：").append(totalPower).append("\n");
						mTv.setText(sb.toString());
					} else {
						// The server answered, but with a code other than "200", so only a failure
						// toast is shown.
						T.showShort(mContext, "查询失败");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void doNetFaild(String errormsg) {
			}
		};
		
		mNet = new TestNetConnection(this) {

			@Override
			public void doNetSucced(String response) {
				try {
					JSONObject obj = new JSONObject(response);
					String code = obj.getString("code");
					// On success BillActivity is opened; it reads the same stored chargeId to
					// fetch the bill. This activity is not finished, so Back returns here.
					if (code.equals("200")) {
						T.showShort(mContext, "充电结束");
						startActivity(new Intent(mContext,BillActivity.class));
					}else{
						// Non-200 replies are echoed raw so the server's reason is visible.
						T.showShort(mContext, response);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void doNetFaild(String error) {
			}
		};
		
		
		netGetChargeInfo();// 拉取充电进度

	}
	
	
	/**
	 * Same fixed user type and code as the stop and bill requests; the charge id comes from
	 * preferences under "chargeId".
	 */
	private void netGetChargeInfo(){
		
		StringBuffer sb = new StringBuffer();
		sb.append("http://test-b.charge-service.example/app/station/app/charge/progress?");
		sb.append("user_type=").append("qq");
		sb.append("&user_code=").append("demouser1");
		sb.append("&charge_id=").append(PreferencesUtils.getString(ChargeInfoActivity.this, "chargeId"));

		mProgressNet.start(sb.toString(), null, true);
	}

	@Override
	public void addListeners() {
		mRefreshButton.setOnClickListener(this);
		mStopButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.charge_info_refresh:
			//拉取充电进度
			netGetChargeInfo();
			break;

		case R.id.charge_info_stop:
			//停止充电接口
			StringBuffer sb = new StringBuffer();
			sb.append("http://test-b.charge-service.example/app/station/app/charge/stop?");
			sb.append("user_type=").append("qq");
			sb.append("&user_code=").append("demouser1");
			sb.append("&charge_id=").append(PreferencesUtils.getString(ChargeInfoActivity.this, "chargeId"));
			// The stop request carries the same charge id as the progress query, so it ends the
			// charge being displayed.
			mNet.start(sb.toString(), null, true);

			break;
		}
	}

}
