/*
 * Shows a swipeable intro made of full-screen images, one per drawable in resPic, in a ViewPager.
 * Only the last image reacts to a tap, which opens the home screen and closes this activity.
 */
package com.android.iev.start;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.android.iev.R;
import com.android.iev.main.HomeActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用引导页
 */
public class WelcomeActivity extends Activity implements View.OnClickListener {

	private List<View> views;
	/**
	 * Page order follows this array; adding an entry adds a page.
	 */
	private int[] resPic={R.drawable.welcome_1,R.drawable.welcome_2,R.drawable.welcome_3};
	private ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_start);
		viewPager = (ViewPager) findViewById(R.id.vp_view_page);
		views = new ArrayList<View>();
		// views must be filled before the adapter is built, since the adapter takes this list.
		getViews();
		WelcomePageAdapter adapter = new WelcomePageAdapter(views);
		viewPager.setAdapter(adapter);
	}

	private void getViews() {
		for (int i = 0; i < resPic.length; i++) {
			ImageView v=new ImageView(this);
			v.setScaleType(ImageView.ScaleType.FIT_XY);
			v.setImageResource(resPic[i]);
			v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// Only the final page gets the listener, so earlier pages can only be swiped past.
			if(i==resPic.length-1){
				v.setOnClickListener(this);
			}
			views.add(v);
		}
	}

	
	@Override
	public void onClick(View v) {
		startActivity(new Intent(WelcomeActivity.this, HomeActivity.class));
		// Finishing removes the intro from the back stack, so Back from home does not return here.
		finish();
	}

}
