/*
 * Collects a feedback text and a contact from two fields and posts them to the API when the
 * confirm button is tapped. initViews wires the back arrow, the title and the confirm button.
 * initData builds the single NetConnectionText whose success callback shows a toast and closes the
 * screen, and netSubmit checks the fields and starts that connection. Failures are ignored, so the
 * screen stays open with the typed text.
 */
package com.android.iev.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.iev.R;
import com.android.iev.base.BaseActivity;
import com.android.iev.net.NetConnectionText;
import com.android.iev.utils.AppUtil;
import com.android.iev.utils.T;

import java.util.HashMap;

public class FeedBackActivity extends BaseActivity{
	
	private EditText mContentEdit,mContactEdit;
	private NetConnectionText mNet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
	}

	@Override
	public void initViews() {
		ImageView backImg = (ImageView)findViewById(R.id.title_img_back);
		backImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView nameTv = (TextView)findViewById(R.id.title_tv_name);
		nameTv.setText("意见反馈");
		mContentEdit = (EditText)findViewById(R.id.feedback_content);
		mContactEdit = (EditText)findViewById(R.id.feedback_contact);
		findViewById(R.id.feedback_ok).setOnClickListener(this);
	}

	@Override
	public void initData() {
		// Created once here and reused by every submit, so netSubmit needs initData to have run
		// first.
		mNet = new NetConnectionText(this) {
			@Override
			public void doNetSucced(String json) {
				T.showShort(FeedBackActivity.this.mContext, "反馈已收到，我们会尽快答复");
				FeedBackActivity.this.finish();
			}
			
			@Override
			public void doNetFaild(String error) {
			}
		};
	}
	
	private void netSubmit(){
		String content = mContentEdit.getText().toString();
		String contact = mContactEdit.getText().toString();
		// Content is checked before contact, so with both empty only the content prompt shows and
		// nothing is sent.
		if(AppUtil.isEmpty(content)){
			T.showShort(mContext, "请输入反馈内容");
		}else if(AppUtil.isEmpty(contact)){
			T.showShort(mContext, "请输入联系方式");
		}else{
			// The request carries the stored user id plus the two texts under "content" and
			// "relation", wrapped by formatSendMsg under the "feedback" action.
			HashMap<String, String> jsonHash = new HashMap<String, String>();
			jsonHash.put("uid", AppUtil.getUserId(mContext));
			jsonHash.put("content", content);
			jsonHash.put("relation", contact);
			mNet.start("http://www.evservice.example/index.php?m=api&c=index&a=init", AppUtil.formatSendMsg(mContext, "feedback", jsonHash), true);
		}
	}

	@Override
	public void addListeners() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedback_ok:
			netSubmit();
			break;
		}
	}

}
