/*
 * Fills the shared fragment layout for the buy tab; its only work is setting the title text, done
 * in initViews while BaseFragment creates the view.
 */
package com.android.iev.buy;

import android.view.View;
import android.widget.TextView;

import com.android.iev.R;
import com.android.iev.base.BaseFragment;

public class BuyFragment extends BaseFragment {

	@Override
	public void initViews(View view) {
		((TextView) view.findViewById(R.id.title_tv_name)).setText("购车");
	}

	@Override
	public void initData() {
	}

	@Override
	public void addListeners() {
	}

	@Override
	public void onClick(View v) {
	}
}
