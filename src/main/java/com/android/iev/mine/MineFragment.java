/*
 * Fragment form of the personal-center menu: it inflates the menu layout, routes every row to
 * onClick by view id and holds two network helpers created in initData. mNet runs the version
 * check, and mTextNet fetches the user record and puts the username into the name label. The
 * profile fetch runs only through myOnResume, which needs onCreateView to have built the views and
 * helpers first. onResume adds nothing of its own.
 */
package com.android.iev.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.iev.R;
import com.android.iev.base.BaseFragment;
import com.android.iev.login.UserModel;
import com.android.iev.login.VerifyMobileActivity;
import com.android.iev.net.NetConnection;
import com.android.iev.net.NetConnectionText;
import com.android.iev.utils.AppUtil;
import com.android.iev.utils.T;
import com.android.iev.utils.UpdateManager;
import com.android.iev.web.WebActivity;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends BaseFragment{
	
	private UpdateManager updataManager;
	private NetConnection mNet;
	private NetConnectionText mTextNet;
	
	private TextView mNameTv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The three setup calls run on every view creation, so both network helpers are rebuilt
		// whenever the view is recreated.
		View view = inflater.inflate(R.layout.activity_mine, null);
		initViews(view);
		initData();
		addListeners();
		return view;
	}

	@Override
	public void initViews(View view) {
		TextView titleNameTv =(TextView)view.findViewById(R.id.title_tv_name);
		titleNameTv.setText("个人中心");
		
		view.findViewById(R.id.mine_head_img).setOnClickListener(this);
		mNameTv = (TextView)view.findViewById(R.id.mine_name_tv);
		mNameTv.setOnClickListener(this);
		view.findViewById(R.id.mine_share_layout).setOnClickListener(this);
		view.findViewById(R.id.mine_offline_map_layout).setOnClickListener(this);
		view.findViewById(R.id.mine_version_layout).setOnClickListener(this);
		view.findViewById(R.id.mine_about_layout).setOnClickListener(this);
		view.findViewById(R.id.mine_feedback_layout).setOnClickListener(this);
		view.findViewById(R.id.mine_clear_layout).setOnClickListener(this);
	}

	@Override
	public void initData() {
		updataManager = new UpdateManager(getActivity());
		mNet = new NetConnection(getActivity()) {
			@Override
			public void doNetSucced(String json) {
				try {
					JSONObject jsonObject = new JSONObject(json);
					if(jsonObject.optInt("status") == 1){
						String url = jsonObject.optString("updateurl");
						updataManager.showUpdateDialog(url);
					}else{
						T.showShort(MineFragment.this.getActivity(), "已经是最新版本");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void doNetFaild(String error) {
			}
		};
		
		mTextNet = new NetConnectionText(getActivity()) {
			@Override
			public void doNetSucced(String json) {
				try {
					JSONObject jsonObj = new JSONObject(json);
					// optJSONObject returns null when "user" is missing or not an object, so the
					// label keeps its text. Otherwise Gson maps that object's string form onto
					// UserModel.
					if (jsonObj.optJSONObject("user") != null) {
						Gson gson = new Gson();
						UserModel user = gson.fromJson(jsonObj.getString("user"), UserModel.class);
						mNameTv.setText(user.getUsername());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void doNetFaild(String error) {
			}
		};
		
	}
	
	private void netUserInfo(){
		String uid = AppUtil.getUserId(mContext);
		// With no stored user id no request is sent, so a logged-out user keeps the default label.
		if(!AppUtil.isEmpty(uid)){
			HashMap<String, String> jsonHash = new HashMap<String, String>();
			jsonHash.put("uid",uid);
			mTextNet.start("http://www.evservice.example/index.php?m=api&c=index&a=init", AppUtil.formatSendMsg(mContext, "userInfo", jsonHash), true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void addListeners() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mine_head_img:
			// Only a logged-out user, one with an empty stored id, is sent to the phone
			// verification screen. For a logged-in user the tap does nothing.
			if(AppUtil.isEmpty(AppUtil.getUserId(mContext))){
				startActivity(new Intent(getActivity(), VerifyMobileActivity.class));
			}
			break;
		case R.id.mine_name_tv:
			if(AppUtil.isEmpty(AppUtil.getUserId(mContext))){
				startActivity(new Intent(getActivity(), VerifyMobileActivity.class));
			}
			break;
		case R.id.mine_share_layout:
			startActivity(new Intent(getActivity(), ShareActivity.class));
			break;
		case R.id.mine_offline_map_layout:
			startActivity(new Intent(getActivity(), OfflineMapActivity.class));
			break;
		case R.id.mine_version_layout:
			mNet.start("https://www.evservice.example/index.php?m=mobile&c=index&a=checkversion&vcode="+AppUtil.getAppVersionName(getActivity()), null, true);
			break;
		case R.id.mine_about_layout:
			// About reuses the generic WebActivity, passing the title and page address as the
			// "name" and "url" extras.
			Intent aboutIntent = new Intent(getActivity(), WebActivity.class);
			aboutIntent.putExtra("name", "关于我们");
			aboutIntent.putExtra("url", "http://m.evservice.example/index.php?m=phone&c=index&a=aboutus");
			startActivity(aboutIntent);
			break;
		case R.id.mine_feedback_layout:
			startActivity(new Intent(getActivity(), FeedBackActivity.class));
			break;
		case R.id.mine_clear_layout:
			T.showShort(mContext, "缓存清除完成");
			break;
		}
	}
	
	/**
	 * Entry point for refreshing the profile. It uses mTextNet, so it must not be called before
	 * onCreateView.
	 */
	public void myOnResume(){
		netUserInfo();
	}

}
