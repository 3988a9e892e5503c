/*
 * Lets the user pick charging filters from four radio groups and returns them to the caller as int
 * extras "inter", "type" and "pay" with RESULT_OK. Groups three and four together form one choice
 * for the payment code, so checking a button in one clears the other. Reset clears every group and
 * sets all three codes to zero, the value they also hold before any choice is made.
 */
package com.android.iev.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.iev.R;
import com.android.iev.base.BaseActivity;

public class FilterActivity extends BaseActivity{

	private RadioGroup mRadioGroup1,mRadioGroup2,mRadioGroup3,mRadioGroup4;
	private int inter; //快充或者免费
	private int type; //直流和交流
	private int pay;  //支付方式
	/**
	 * Set while one payment group clears the other, so the callback that clearing fires is ignored
	 * instead of clearing the first group in turn.
	 */
	private boolean changeedGroup; //记录radiogroup是否发生了改变
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature has to be requested before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_filter);
	}

	@Override
	public void initViews() {
		TextView title = (TextView) findViewById(R.id.title_tv_name);
		title.setText("筛选");
		findViewById(R.id.title_img_back).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FilterActivity.this.finish();
			}
		});
		mRadioGroup1 = (RadioGroup) findViewById(R.id.filter_radioGroup1);
		mRadioGroup2 = (RadioGroup) findViewById(R.id.filter_radioGroup2);
		mRadioGroup3 = (RadioGroup) findViewById(R.id.filter_radioGroup3);
		mRadioGroup4 = (RadioGroup) findViewById(R.id.filter_radioGroup4);
		findViewById(R.id.filter_reset_tv).setOnClickListener(this);
		findViewById(R.id.filter_ok_button).setOnClickListener(this);
	}

	@Override
	public void initData() {
	}
	
	@Override
	public void addListeners() {
		mRadioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any other id, including the -1 reported when the group is cleared, leaves inter
				// unchanged.
				switch (checkedId) {
				case R.id.filter_rg1_button1:
					inter = 1;
					break;
				case R.id.filter_rg1_button2:
					inter = 2;
					break;
				case R.id.filter_rg1_button3:
					inter = 3;
					break;
				case R.id.filter_rg1_button4:
					inter = 4;
					break;
				default:
					break;
				}
			}
		});
		
		mRadioGroup2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.filter_rg2_button1:
					type = 1;
					break;
				case R.id.filter_rg2_button2:
					type = 2;
					break;
				default:
					break;
				}
			}
		});
		
		// One listener class serves both groups because they share the single pay field.
		mRadioGroup3.setOnCheckedChangeListener(new payOnCheckedChangedListener());
		mRadioGroup4.setOnCheckedChangeListener(new payOnCheckedChangedListener());
	}
	
	class payOnCheckedChangedListener implements RadioGroup.OnCheckedChangeListener{
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Example: with rg4_button1 checked, the user checks rg3_button2; the flag is set,
			// clearing group four calls back in with -1 and is skipped by the flag, then pay
			// becomes 2 and the flag is reset.
			if(!changeedGroup){
				changeedGroup = true;
				if(group==mRadioGroup3){
					mRadioGroup4.clearCheck();
				}else if(group==mRadioGroup4){
					mRadioGroup3.clearCheck();
				}
				// The numeric codes are sent to the caller exactly as assigned here.
				switch (checkedId) {
				case R.id.filter_rg3_button1:
					pay = 1;
					break;
				case R.id.filter_rg3_button2:
					pay = 2;
					break;
				case R.id.filter_rg3_button3:
					pay = 6;
					break;
				case R.id.filter_rg3_button4:
					pay = 5;
					break;
				case R.id.filter_rg4_button1:
					pay = 7;
					break;
				case R.id.filter_rg4_button2:
					pay = 8;
					break;
				case R.id.filter_rg4_button3:
					pay = 9;
					break;
				default:
					break;
				}
				changeedGroup = false;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.filter_reset_tv: //重置
			mRadioGroup1.clearCheck();
			mRadioGroup2.clearCheck();
			mRadioGroup3.clearCheck();
			mRadioGroup4.clearCheck();
			// Clearing reports -1 to each listener, which hits the default branches and leaves the
			// fields as they were, so the codes are zeroed explicitly.
			inter=0; type=0; pay=0;
			break;
		case R.id.filter_ok_button: //确认
			Intent intent = new Intent();
			intent.putExtra("inter", inter);
			intent.putExtra("type", type);
			intent.putExtra("pay", pay);
			// The caller receives the three codes through the result intent; zero means that
			// filter was not chosen.
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}
}
