/*
 * Loads a charging site by the site id passed in the intent, lists its AC piles and starts
 * charging on the first one. mTNet fetches the site info at startup; its callback parses
 * result.acPiles into AcPileModel objects with Gson, prints each pile's did, status and title, and
 * stores the first pile's did in the button tag. A button click sends a JSON body through
 * NetConnectionText. The response's charge_id is saved under "chargeId", which ChargeInfoActivity
 * and BillActivity read, and this screen then opens ChargeInfoActivity and finishes.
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
import com.android.iev.net.NetConnectionText;
import com.android.iev.utils.PreferencesUtils;
import com.android.iev.utils.T;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电桩详情页面
 * */
public class MarkerDetailActivity extends BaseActivity {
	private TestNetConnection mTNet;
	private TextView mTv;
	private Button mButton;
	private String siteId;
	/**
	 * Sends the start-charge request; its callback hands the new charge id to the later screens.
	 */
	private NetConnectionText mNetText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_marker_detail);
	}

	@Override
	public void initViews() {
		// init title
		((TextView) findViewById(R.id.title_tv_name)).setText("电桩详情");
		findViewById(R.id.title_img_back).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		mTv = (TextView) findViewById(R.id.marker_detail_tv);
		mButton = (Button) findViewById(R.id.marker_detail_start);
	}

	@Override
	public void initData() {
		siteId = getIntent().getStringExtra("id");
		
		mTNet = new TestNetConnection(this) {
			@Override
			public void doNetSucced(String json) {
				try {
					JSONObject obj = new JSONObject(json);
					// acPiles is read as a string, which gives the array's JSON text, and is then
					// parsed again as a JSONArray.
					String acPilesString = obj.getJSONObject("result").getString("acPiles");
					JSONArray jsonArr = new JSONArray(acPilesString);
					ArrayList<AcPileModel> arr = new ArrayList<AcPileModel>();
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < jsonArr.length(); i++) {
						// Each element is turned back into JSON text and mapped onto AcPileModel
						// by a fresh Gson instance.
						AcPileModel pile = new Gson().fromJson(jsonArr.get(i).toString(),
								AcPileModel.class);
						arr.add(pile);
						sb.append("did：").append(pile.getDid()).append("\n");
						sb.append("status：").append(pile.getStatus()).append("\n");
						sb.append("title：").append(pile.getTitle()).append("\n");
					}
					mTv.setText(sb.toString());
					// Only the first pile is used. With an empty array, get(0) throws and the
					// empty catch swallows it, so the text is blank and the tag stays null, which
					// the start click checks for.
					mButton.setTag(arr.get(0).getDid());
				} catch (Exception e) {
				}
			}

			@Override
			public void doNetFaild(String error) {
			}
		};
		
		mNetText = new NetConnectionText(this) {
			@Override
			public void doNetSucced(String json) {
				try {
					JSONObject data = new JSONObject(json);
					String chargeId = data.optString("charge_id");
					// The shared key that ChargeInfoActivity and BillActivity read to find this
					// charge.
					PreferencesUtils.putString(MarkerDetailActivity.this.mContext, "chargeId", chargeId);
					T.showShort(MarkerDetailActivity.this.mContext, chargeId);
					startActivity(new Intent(MarkerDetailActivity.this.mContext,ChargeInfoActivity.class));
					// Finished so that Back from the charge screen does not return to the pile
					// list.
					finish();
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}

			@Override
			public void doNetFaild(String error) {
			}
		};
		
		mTNet.start("http://test-m.charge-service.example/queue/siteInfo?siteId="+siteId, null, true);
	}

	@Override
	public void addListeners() {
		mButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.marker_detail_start:
			// 未取到电桩时没有可启动的电桩
			if (mButton.getTag() == null) {
				T.showShort(mContext, "暂无可用电桩");
				break;
			}
			HashMap<String, String> map = new HashMap<String,String>();
			map.put("user_type", "qq");
			map.put("user_code", "demouser1");
			map.put("did", mButton.getTag().toString());
			map.put("ctrl_type", "wxqrcode");
			// The map becomes a single JSON object string, passed as the request body along with
			// the URL.
			mNetText.start("http://test-b.charge-service.example/app/station/app/charge/start", new JSONObject(map).toString(), true);
			break;
		}
	}

}
