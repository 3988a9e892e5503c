/*
 * Gives tab fragments one creation path: onAttach stores the host activity as mContext, and
 * onCreateView later inflates the shared fragment_base layout, hands it to the hooks and returns
 * it.
 */
package com.android.iev.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.iev.R;

/**
 * 所有标签页的基类：创建页面后依次调用 initViews、initData、addListeners
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

	protected Context mContext;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_base, container, false);
		initViews(view);
		initData();
		addListeners();
		return view;
	}

	public abstract void initViews(View view);

	public abstract void initData();

	public abstract void addListeners();
}
