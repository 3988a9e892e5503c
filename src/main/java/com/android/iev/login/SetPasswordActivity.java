/*
 * Completes registration after a phone number is verified. onCreate reads the report, mobile and
 * code extras that VerifyMobileActivity sets, and they are sent back together with the chosen
 * nickname and password. netRegister checks only that the nickname is not empty and that both
 * password entries match, then sends a "regRes" request through the connection built in initData.
 * The response replaces mReport, and when it carries a "user" object, its id is saved under
 * "userId" before the screen closes. Two checkboxes switch each password field between masked and
 * plain text.
 */
package com.android.iev.login;

import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
 * @Title: SetPasswordActivity.java
 * @Description: 设置密码页
 * 
 */
public class SetPasswordActivity extends BaseActivity {

	private EditText set_password_account;
	private EditText set_password_word1;
	private EditText set_password_word2;
	private CheckBox set_password_show1;
	private CheckBox set_password_show2;

	/**
	 * Values received from the verification screen; getStringExtra gives null for any extra that
	 * was not supplied.
	 */
	private String mMobile;
	private String mCode;
	private String mReport;
	private NetConnectionText mNet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_password);
		mReport = getIntent().getStringExtra("report");
		mMobile = getIntent().getStringExtra("mobile");
		mCode = getIntent().getStringExtra("code");
	}

	@Override
	public void initViews() {
		((TextView) findViewById(R.id.title_tv_name)).setText("设置密码");
		findViewById(R.id.title_img_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SetPasswordActivity.this.finish();
			}
		});

		set_password_account = (EditText) findViewById(R.id.set_password_account);
		set_password_word1 = (EditText) findViewById(R.id.set_password_word1);
		set_password_word2 = (EditText) findViewById(R.id.set_password_word2);
		set_password_show1 = (CheckBox) findViewById(R.id.set_password_checkBox1);
		set_password_show2 = (CheckBox) findViewById(R.id.set_password_checkBox2);

		findViewById(R.id.set_password_button).setOnClickListener(this);
	}

	@Override
	public void initData() {
		mNet = new NetConnectionText(this) {

			@Override
			public void doNetSucced(String response) {
				try {
					JSONObject jsonObj = new JSONObject(response);
					// optString returns an empty string when the key is absent, so mReport is
					// overwritten by every parsed response.
					mReport = jsonObj.optString("report");
					JSONObject jsonUser = jsonObj.optJSONObject("user");
					// Without a "user" object the screen closes and no id is stored.
					if (jsonUser == null) {
						SetPasswordActivity.this.finish();
					} else {
						Gson gson = new Gson();
						UserModel user = gson.fromJson(jsonObj.getString("user"),UserModel.class);
						PreferencesUtils.putString(SetPasswordActivity.this.mContext, "userId", user.getUserid());
						SetPasswordActivity.this.finish();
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
		// 第一个密码显示与隐藏
		set_password_show1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
						if (isChecked) {
							// Checked shows the password as plain text; unchecked masks it again.
							set_password_word1.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
						} else {
							set_password_word1.setTransformationMethod(PasswordTransformationMethod.getInstance());
						}
						// Changing the transformation method can move the cursor, so it is placed
						// back at the end of the text for further typing.
						CharSequence charSequence = set_password_word1.getText();
						if (charSequence instanceof Spannable) {
							Spannable spanText = (Spannable) charSequence;
							Selection.setSelection(spanText,charSequence.length());
						}
					}
				});

		// 第二个密码显示与隐藏
		set_password_show2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
						if (isChecked) {
							// Same toggling as above, applied to the confirmation field.
							set_password_word2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
						} else {
							set_password_word2.setTransformationMethod(PasswordTransformationMethod.getInstance());
						}
						CharSequence charSequence = set_password_word2.getText();
						if (charSequence instanceof Spannable) {
							Spannable spanText = (Spannable) charSequence;
							Selection.setSelection(spanText,charSequence.length());
						}
					}
				});
	}

	/** 注册设置密码 **/
	private void netRegister() {
		String name = set_password_account.getText().toString();
		String password1 = set_password_word1.getText().toString();
		String password2 = set_password_word2.getText().toString();
		// Only an empty nickname and a mismatch between the two entries are rejected; two
		// identical empty passwords pass this check.
		if (name.isEmpty()) {
			T.showShort(mContext, "请输入用户名");
		} else if (!password1.equals(password2)) {
			T.showShort(mContext, "两次密码不一致，请重新输入");
		} else {
			HashMap<String, String> jsonHash = new HashMap<String, String>();
			jsonHash.put("nickname", name);
			jsonHash.put("password", password1);
			jsonHash.put("confirm_password", password2);
			jsonHash.put("mobile", mMobile);
			// mReport holds the value from onCreate, or the one from the latest parsed response if
			// a request has already returned.
			jsonHash.put("report", mReport);
			jsonHash.put("code", mCode);
			// Same address as the login request; only the action name "regRes" and the field map
			// differ.
			mNet.start("https://www.chargenet.example/index.php?m=api&c=index&a=init",AppUtil.formatSendMsg(mContext, "regRes", jsonHash),true);
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.set_password_button:
			netRegister();
			break;

		}
	}
}
