/*
 * Fetches the bill for the charge id saved in preferences, shows its fees and paid status as text,
 * and lets the user pay that bill. initData builds two GetNetConnection handlers, one for the bill
 * query and one for payment, then runs the first bill fetch. The refresh button repeats the query
 * and the pay button sends the payment request. billId is the state the two share: the bill
 * response sets it and the pay click reads it, so payment is possible only after a bill response
 * has been parsed.
 */
package com.android.iev.test;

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

import org.json.JSONObject;

public class BillActivity extends BaseActivity {

	private TextView mTv;
	private GetNetConnection mBillNet;
	private GetNetConnection mPayNet;
	private Button mPayButton;
	private Button mRefreshButton;
	/**
	 * Null until a bill response is parsed in mBillNet's callback; the pay branch of onClick
	 * refuses to send a request while it is null.
	 */
	private String billId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bill_info);
	}

	@Override
	public void initViews() {
		// init title
		((TextView) findViewById(R.id.title_tv_name)).setText("账单信息");
		findViewById(R.id.title_img_back).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		mTv = (TextView) findViewById(R.id.bill_info_tv);
		mRefreshButton = (Button) findViewById(R.id.bill_info_refresh);
		mPayButton = (Button) findViewById(R.id.bill_info_pay);

	}

	@Override
	public void initData() {
		// Results reach this callback through GetNetConnection's Handler, so updating mTv here
		// runs on the thread that built the connection rather than the download thread.
		mBillNet = new GetNetConnection(this) {
			@Override
			public void doNetSucced(String json) {
				try {
					// The bill fields sit at the top level of the response, unlike the progress
					// response in ChargeInfoActivity, which wraps them in code and data.
					JSONObject data = new JSONObject(json);

					String power_fee = data.optString("power_fee");
					String service_fee = data.optString("service_fee");
					String total_fee = data.optString("total_fee");
					String create_time = data.optString("create_time");
					String chargeId = data.optString("charge_id");
					// optInt returns 0 when is_paid is absent or not numeric, so such a bill is
					// shown as unpaid.
					int isPaid = data.optInt("is_paid");
					// Kept in the field so a later pay click can reference this bill.
					billId = data.optString("bill_id");

					StringBuffer sb = new StringBuffer();
					sb.append("charge_id：").append(chargeId).append("\n");
					sb.append("账单号：").append(billId).append("\n");
					sb.append("账单生成时间：").append(AppUtil.formatDateGetFull(create_time)).append("\n");
					sb.append( "电费：").append(power_fee).append("元\n");
					sb.append( "服务费：").append(service_fee).append("元\n");
					sb.append("费用合计：").append(total_fee).append("元\n");
					if (isPaid == 1) {
						sb.append("支付状态：").append("已支付");
					} else {
						sb.append("支付状态：").append("未支付");
					}

					mTv.setText(sb.toString());
				} catch (Exception e) {
					// A malformed body only prints the trace; mTv keeps whatever text it had
					// before.
					e.printStackTrace();
				}
			}

			@Override
			public void doNetFaild(String errormsg) {
			}
		};

		// A response code of 200 shows a success toast; any other code shows the raw response text
		// so the server message is visible.
		mPayNet = new GetNetConnection(this) {
			@Override
			public void doNetSucced(String json) {
				try {
					JSONObject json1 = new JSONObject(json);
					int code = json1.optInt("code");
					if (code == 200) {
						T.showShort(mContext, "支付成功");
					} else {
						T.showShort(mContext, json);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void doNetFaild(String errormsg) {
			}
		};

		netGetBillInfo();// 拉取账单数据
	}

	private void netGetBillInfo() {

		StringBuffer sb = new StringBuffer();
		sb.append("http://test-m.charge-service.example/api/bill?");
		sb.append("user_type=").append("qq");
		sb.append("&user_code=").append("demouser1");
		sb.append("&charge_id=").append(
				PreferencesUtils.getString(BillActivity.this, "chargeId"));

		// No parameter list is passed; true shows the loading dialog, which the connection's
		// Handler dismisses when any result arrives.
		mBillNet.start(sb.toString(), null, true);
	}

	@Override
	public void addListeners() {
		// Both buttons share the activity as listener, and onClick tells them apart by view id.
		mRefreshButton.setOnClickListener(this);
		mPayButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bill_info_refresh:
			netGetBillInfo();
			break;
		case R.id.bill_info_pay:
			// 账单未取到时无法支付
			if (billId == null) {
				T.showShort(mContext, "暂无账单");
				break;
			}

			StringBuffer sb = new StringBuffer();
			sb.append("http://test-m.charge-service.example/api/pay?");
			sb.append("user_type=").append("qq");
			sb.append("&user_code=").append("demouser1");
			sb.append("&pay_type=").append("alipay");
			// The id saved from the last bill response picks which bill is paid.
			sb.append("&bill_id=").append(billId);

			mPayNet.start(sb.toString(), null, true);
			break;
		}

	}

}
