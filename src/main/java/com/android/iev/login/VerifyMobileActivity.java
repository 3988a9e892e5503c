/*
 * Verifies a phone number with two requests that share one NetConnectionText. netSignIn sends the
 * number under the "signIn" action; on success it stores the returned "report" and starts a
 * 60-second resend countdown. netVerify then sends the report, the number and the typed code under
 * "verify". netStatus records which request was sent last, so the single doNetSucced can tell the
 * two responses apart. A verify response without a user opens SetPasswordActivity with report,
 * mobile and code, while one with a user saves its id and closes; onDestroy cancels the countdown.
 */
package com.android.iev.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.iev.R;
import com.android.iev.base.BaseActivity;
import com.android.iev.net.NetConnectionText;
import com.android.iev.utils.AppUtil;
import com.android.iev.utils.PreferencesUtils;
import com.android.iev.utils.T;
import com.android.iev.web.WebActivity;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Title: VerifyMobileActivity.java
 * @Description: 验证手机号
 * 
 */
public class VerifyMobileActivity extends BaseActivity {

	private EditText verify_mobile_editText;
	private EditText verify_code_editText;
	private TextView verify_account_login;
	private TextView verify_time_tv;
	/**
	 * Number from the last tap on the send control, assigned before the length check; netVerify
	 * sends this value rather than reading the field again.
	 */
	private String mMobile;
	/**
	 * Token from the sign-in response, sent with the verify request and passed on to
	 * SetPasswordActivity.
	 */
	private String mReport;
	private NetConnectionText mNet;

	/**
	 * -1 until a request is sent, so a success callback before that matches neither case; it is
	 * set just before each start call.
	 */
	private int netStatus = -1;
	private final int NET_SIGNIN = 0;
	private final int NET_VERIFY = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify_mobile);
	}

	@Override
	public void initViews() {
		((TextView) findViewById(R.id.title_tv_name)).setText("验证手机号");
		findViewById(R.id.title_img_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				VerifyMobileActivity.this.finish();
			}
		});

		findViewById(R.id.verify_button).setOnClickListener(this);
		findViewById(R.id.verify_account_login).setOnClickListener(this);
		verify_time_tv=(TextView) findViewById(R.id.verify_time_tv);
		verify_time_tv.setOnClickListener(this);
		verify_mobile_editText = (EditText) findViewById(R.id.verify_mobile_editText);
		verify_code_editText = (EditText) findViewById(R.id.verify_code_editText);
	}

	@Override
	public void initData() {
		mNet = new NetConnectionText(this) {

			@Override
			public void doNetSucced(String response) {
				switch (netStatus) {
				case NET_SIGNIN:
					// The countdown starts before the body is parsed, so it runs even when the
					// response is not valid JSON.
					CountDownStart();
					try {
						JSONObject jsonObj=new JSONObject(response);
						mReport=jsonObj.optString("report");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				break;
				case NET_VERIFY:
					try {
						JSONObject jsonObj=new JSONObject(response);
						mReport=jsonObj.optString("report");
						JSONObject jsonUser = jsonObj.optJSONObject("user");
						// A verify response without "user" leads to password setup; the code is
						// read from the field again at this point.
						if (jsonUser == null) {
							Intent intent = new Intent(VerifyMobileActivity.this.mContext, SetPasswordActivity.class);
							intent.putExtra("report", mReport);
							intent.putExtra("mobile", mMobile);
							intent.putExtra("code", verify_code_editText.getText().toString());
							VerifyMobileActivity.this.startActivity(intent);
							VerifyMobileActivity.this.finish();
						} else {
							Gson gson = new Gson();
							UserModel user = gson.fromJson(jsonObj.getString("user"),UserModel.class);
							Log.e("VerifyMobileActivity", user.getNickname());
							PreferencesUtils.putString(VerifyMobileActivity.this.mContext, "userId", user.getUserid());
							VerifyMobileActivity.this.finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				}
			}

			@Override
			public void doNetFaild(String response) {
				// The failure text from the connection is shown exactly as received.
				T.showShort(VerifyMobileActivity.this.mContext, response);
			}

		};
	}

	@Override
	public void addListeners() {
		findViewById(R.id.verify_account_agreement).setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.verify_button:
			netVerify();
			break;
		case R.id.verify_time_tv:
			netSignIn();
			break;
		case R.id.verify_account_login:
			startActivity(new Intent(mContext,LoginActivity.class));
			finish();
			break;
		case R.id.verify_account_agreement:
			Intent intent = new Intent(mContext,WebActivity.class);
			intent.putExtra("name", "用户服务协议");
			intent.putExtra("url", "http://m.chargenet.example/index.php?m=phone&c=index&a=agreement");
			startActivity(intent);
			break;
		}
	}

	private boolean isStart;
	/**
	 * Seconds left; reset to 60 when the countdown ends so the next send starts a full count.
	 */
	private int recLen = 60;// 60秒倒计时
	Handler handler = new Handler();

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Trace: starting at 60, the runs one second apart show 59 down to 1; the next run
			// sees 1, resets to 60 and re-enables the send control and the number field, about 60
			// seconds after the start. Clearing isStart here stops the check below from posting
			// again.
			if (recLen == 1) {
				isStart = false;
				recLen=60;
				verify_time_tv.setEnabled(true);
				verify_time_tv.setText("再次发送");
				verify_mobile_editText.setEnabled(true);
			}
			if (isStart) {
				recLen--;
				verify_time_tv.setText("发送中..." + recLen);
				handler.postDelayed(this, 1000);
			}
		}
	};

	private void netSignIn() {
		mMobile = verify_mobile_editText.getText().toString();
		// Only the length is checked, and the number must be exactly 11 characters.
		if (mMobile.length()!=11) {
			T.showShort(mContext, "手机号输入有误");
		} else {
			netStatus=NET_SIGNIN;
			HashMap<String, String> jsonHash = new HashMap<String, String>();
			jsonHash.put("mobile", mMobile);
			mNet.start("http://www.chargenet.example/index.php?m=api&c=index&a=init",AppUtil.formatSendMsg(mContext, "signIn", jsonHash),true);
		}
	}

	private void netVerify() {
		String code=verify_code_editText.getText().toString();
		// The code must be exactly 6 characters; nothing checks that a sign-in has happened, so
		// mReport and mMobile may still be null when this is sent.
		if (code.length()!=6) {
			T.showShort(mContext, "验证码输入有误");
		} else {
			netStatus = NET_VERIFY;
			HashMap<String, String> jsonHash = new HashMap<String, String>();
			jsonHash.put("report", mReport);
			jsonHash.put("mobile", mMobile);
			jsonHash.put("code", code);
			mNet.start("http://www.chargenet.example/index.php?m=api&c=index&a=init",AppUtil.formatSendMsg(mContext, "verify", jsonHash),true);
		}
	}

	@Override
	protected void onDestroy() {
		// 页面关闭后停止倒计时
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	private void CountDownStart(){
		// The first tick comes one second later; isStart is set in the same call, before that tick
		// can read it.
		handler.postDelayed(runnable, 1000);
		isStart=true;
		verify_time_tv.setEnabled(false);
		// Disabling the number field keeps the number fixed while a code is pending; the send
		// control stays disabled until the countdown ends.
		verify_mobile_editText.setEnabled(false);
		verify_code_editText.requestFocus();
		InputMethodManager imm = (InputMethodManager)verify_code_editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);//自动显示
	}

}
