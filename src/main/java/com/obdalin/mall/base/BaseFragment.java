/*
 * onCreateView sets mContext to the host activity and inflates setContentView() without attaching
 * it. It then calls findViews, setListensers and initVariable in that order. Because initVariable
 * runs last, it can use views and listeners that are already set up.
 */
package com.obdalin.mall.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the main pages: inflates setContentView(), then calls findViews, setListensers and
 * initVariable in that order.
 */
public abstract class BaseFragment extends Fragment {
	protected Context mContext;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Set before findViews, so subclasses can already use mContext there.
		mContext = getActivity();
		// attachToRoot is false because the fragment manager adds the returned view itself;
		// container only provides layout params.
		View view = inflater.inflate(setContentView(), container, false);
		findViews(view);
		setListensers();
		initVariable();
		return view;
	}

	protected abstract int setContentView();

	protected abstract void findViews(View view);

	protected abstract void setListensers();

	protected abstract void initVariable();

	public void gotoActivity(Context context, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(context, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}
}
