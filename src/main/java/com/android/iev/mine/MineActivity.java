/*
 * Activity form of the personal-center menu, where rows open the share, offline map and about
 * screens and the version row asks the server whether a newer build exists. initData creates the
 * UpdateManager and one NetConnection whose success callback reads the reply, and onClick starts
 * that connection with the current version name in the query. A status of 1 hands the returned
 * update URL to UpdateManager's dialog. Any other status, including a missing one, shows the
 * already-current toast.
 */
package com.android.iev.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.android.iev.R;
import com.android.iev.base.BaseActivity;
import com.android.iev.net.NetConnection;
import com.android.iev.utils.AppUtil;
import com.android.iev.utils.T;
import com.android.iev.utils.UpdateManager;

import org.json.JSONException;
import org.json.JSONObject;

public class MineActivity extends BaseActivity {
	private UpdateManager updataManager;
	private NetConnection mNet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mine);
	}

	@Override
	public void initViews() {
		findViewById(R.id.title_img_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.mine_share_layout).setOnClickListener(this);
		findViewById(R.id.mine_offline_map_layout).setOnClickListener(this);
		findViewById(R.id.mine_version_layout).setOnClickListener(this);
		findViewById(R.id.mine_about_layout).setOnClickListener(this);
	}

	@Override
	public void initData() {
		updataManager = new UpdateManager(MineActivity.this);
		
		mNet = new NetConnection(this) {
			@Override
			public void doNetSucced(String json) {
				try {
					JSONObject jsonObject = new JSONObject(json);
					// optInt yields 0 when "status" is absent or not numeric, so such replies fall
					// through to the already-current toast.
					if(jsonObject.optInt("status") == 1){
						String url = jsonObject.optString("updateurl");
						updataManager.showUpdateDialog(url);
					}else{
						T.showShort(MineActivity.this, "已经是最新版本");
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

	@Override
	public void addListeners() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mine_share_layout:
			startActivity(new Intent(this, ShareActivity.class));
			break;
		case R.id.mine_offline_map_layout:
			startActivity(new Intent(this, OfflineMapActivity.class));
			break;
		case R.id.mine_version_layout:
			// The request has no body; the version name is appended to the query as it stands,
			// without encoding.
			mNet.start("https://www.evservice.example/index.php?m=mobile&c=index&a=checkversion&vcode="+AppUtil.getAppVersionName(this), null, true);
			break;
		case R.id.mine_about_layout:
			startActivity(new Intent(this, AboutActivity.class));
			break;
		}
	}

}
