/*
 * Hosts five fragments in a paged view and keeps the current page and a radio group of tabs in
 * step in both directions: selecting a page checks the matching button, and checking a button
 * scrolls to the matching page. The fragment list order fixes each page index, and both switch
 * statements rely on that order. The mine fragment is refreshed through myOnResume whenever its
 * tab is checked or the activity resumes with it checked. Pressing back twice within two seconds
 * ends the process.
 */
package com.android.iev.main;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.iev.R;
import com.android.iev.buy.BuyFragment;
import com.android.iev.car.CarFragment;
import com.android.iev.charge.ChargeFragment;
import com.android.iev.home.HomeFragment;
import com.android.iev.mine.MineFragment;
import com.android.iev.net.NetConnection;
import com.android.iev.utils.AppUtil;
import com.android.iev.utils.T;
import com.android.iev.view.MyViewPager;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeActivity extends FragmentActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener,ViewPager.OnPageChangeListener{
	
	private MyPagerAdapter mAdapter;
	/**
	 * Index order here is the page index used by onPageSelected and onCheckedChanged, so adding or
	 * reordering fragments means editing both switches.
	 */
	private List<Fragment> mList;
	private MyViewPager mViewPager;
	private RadioGroup mRadioGroup;
	public HomeActivity instance = this;
	private MineFragment mineFragment;
	private Context mContext;
	private NetConnection net;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_home);
		initViews();
		initData();
		addListeners();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Checking a tab only refreshes the mine fragment when the selection changes, so a return
		// to the foreground with that tab already checked has to refresh it here.
		if(mRadioGroup.getCheckedRadioButtonId()==R.id.item_mine){
			mineFragment.myOnResume();
		}
	}

	public void initViews(){
		mViewPager = (MyViewPager) findViewById(R.id.viewPager);
		mViewPager.isScrollable = true;
		mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
	}
	
	public void initData(){
		mContext = this;
		// Failures are shown as a long toast and successful replies are ignored; the empty-string
		// concatenation turns a null error into the text "null" rather than failing.
		net=new NetConnection(this){
			@Override
			public void doNetSucced(String result) {
				
			}
			
			@Override
			public void doNetFaild(String error) {
				T.showLong(mContext,""+error);
			}
		};
		checkUpdate();
		// With five pages, a limit of five keeps every fragment alive, so switching tabs never
		// recreates one.
		mViewPager.setOffscreenPageLimit(5);
		mList = new ArrayList<Fragment>();
		mList.add(new HomeFragment());
		mList.add(new ChargeFragment());
		mList.add(new BuyFragment());
		mList.add(new CarFragment());
		mineFragment = new MineFragment();
		mList.add(mineFragment);
		mAdapter = new MyPagerAdapter(getSupportFragmentManager(), mList);
		mViewPager.setAdapter(mAdapter);
	}
	
	private void checkUpdate(){
		Map<String, Object> params=new HashMap<String, Object>();
		params.put("vcode", AppUtil.getAppVersionName(mContext));
		Gson gson=new Gson();
	}
	
	public void addListeners(){
		mViewPager.setOnPageChangeListener(this);
		mRadioGroup.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int index) {
		// Checking a button fires onCheckedChanged, which asks the pager for the page it is
		// already on; RadioGroup.check ignores an id that is already checked, so the round trip
		// stops there.
		switch (index) {
		case 0:
			mRadioGroup.check(R.id.item_homePage);
			break;
		case 1:
			mRadioGroup.check(R.id.item_charge);
			break;
		case 2:
			mRadioGroup.check(R.id.item_buy);
			break;
		case 3:
			mRadioGroup.check(R.id.item_car);
			break;
		case 4:
			mRadioGroup.check(R.id.item_mine);
			break;
		default:
			break;
		}
	}

	/** 切换viewpager页面 **/
	@Override
	public void onCheckedChanged(RadioGroup group, int id) {
		switch (id) {
		case R.id.item_homePage:
			mViewPager.setCurrentItem(0,true);
			break;
		case R.id.item_charge:
			mViewPager.setCurrentItem(1,true);
			break;
		case R.id.item_buy:
			mViewPager.setCurrentItem(2,true);
			break;
		case R.id.item_car:
			mViewPager.setCurrentItem(3,true);
			break;
		case R.id.item_mine:
			mViewPager.setCurrentItem(4,true);
			// This also runs when the user swipes to page 4, because onPageSelected checks this
			// button.
			mineFragment.myOnResume();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Starting at zero makes the first back press always fall into the toast branch, since the
	 * elapsed time is far above two seconds.
	 */
	private long exitTime = 0;  
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {  
            // For example, a press at time t shows the toast and stores t; a second press at
            // t+1500 ms takes the else branch and exits, while one at t+2500 ms shows the toast
            // again.
            if ((System.currentTimeMillis() - exitTime) > 2000) {  
                Toast.makeText(getApplicationContext(),  
                        "再按一次退出程序", Toast.LENGTH_SHORT)  
                        .show();  
                exitTime = System.currentTimeMillis();  
            } else {  
                finish();  
                System.exit(0);  
            }  
            // Back presses are consumed here so the activity is not closed by the default handler;
            // other keys fall through to super.
            return true;  
        }  
        return super.onKeyDown(keyCode, event);  
    }  
}
