/*
 * Signs a user in with account and password. netLogin checks that neither field is empty, then
 * sends a "login" request through the NetConnectionText built in initData, so initData must have
 * run before the button is used. If the response carries a "user" object, the user id is stored in
 * preferences under "userId"; with or without a user, the screen then closes. The mobile-login
 * link replaces this screen with VerifyMobileActivity.
 */
package com.android.iev.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.iev.R;
import com.android.iev.base.BaseActivity;
import com.android.iev.net.NetConnectionText;
import com.android.iev.utils.AppUtil;
import com.android.iev.utils.PreferencesUtils;
import com.android.iev.utils.T;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Title: LoginActivity.java
 * @Description: 登录页
 * 
 */
public class LoginActivity extends BaseActivity {

	private EditText mAccount;
	private EditText mPassword;

	/**
	 * Created in initData and reused for every login attempt; its success callback decides whether
	 * anything is saved.
	 */
	private NetConnectionText mNet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
	}

	@Override
	public void initViews() {
		((TextView) findViewById(R.id.title_tv_name)).setText("登录");
		findViewById(R.id.title_img_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						LoginActivity.this.finish();
					}
				});

		mAccount = (EditText) findViewById(R.id.login_account);
		mPassword = (EditText) findViewById(R.id.login_password);

		findViewById(R.id.login_button).setOnClickListener(this);
		findViewById(R.id.login_mobile_login).setOnClickListener(this);
	}

	@Override
	public void initData() {
		mNet = new NetConnectionText(this) {

			@Override
			public void doNetSucced(String response) {
				try {
					JSONObject jsonObj = new JSONObject(response);
					JSONObject jsonUser = jsonObj.optJSONObject("user");
					// A response without a "user" object closes the screen without storing
					// anything.
					if (jsonUser == null) {
						LoginActivity.this.finish();
					} else {
						Gson gson = new Gson();
						// The "user" value is read back as a JSON string and mapped onto UserModel
						// by Gson, which supplies the id saved on the next line.
						UserModel user = gson.fromJson(jsonObj.getString("user"),UserModel.class);
						PreferencesUtils.putString(LoginActivity.this.mContext, "userId", user.getUserid());
						LoginActivity.this.finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void doNetFaild(String response) {

			}

		};
	}

	@Override
	public void addListeners() {

	}

	private void netLogin() {
		String account = mAccount.getText().toString();
		String password = mPassword.getText().toString();
		if (AppUtil.isEmpty(account)) {
			T.showShort(mContext, "账号输入有误");
		} else if (AppUtil.isEmpty(password)) {
			T.showShort(mContext, "密码输入有误");
		} else {
			HashMap<String, String> jsonHash = new HashMap<String, String>();
			jsonHash.put("mobile", account);
			jsonHash.put("password", password);
			// AppUtil.formatSendMsg combines the action name "login" with the map to form the
			// request parameters; the account text is sent under the key "mobile".
			mNet.start("https://www.chargenet.example/index.php?m=api&c=index&a=init",AppUtil.formatSendMsg(mContext, "login", jsonHash),true);
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.login_mobile_login:
			startActivity(new Intent(mContext, VerifyMobileActivity.class));
			// Finishing here means that going back from the mobile screen does not return to this
			// one.
			finish();
			break;
		case R.id.login_button:
			netLogin();
			break;
		}
	}
}
