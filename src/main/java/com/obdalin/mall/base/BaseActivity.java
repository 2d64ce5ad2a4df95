package com.obdalin.mall.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

/**
 * Base of every screen: sets the layout from setContentView(), then binds views and listeners;
 * tracks itself in MyApplication's activity list while it lives.
 */
public abstract class BaseActivity extends FragmentActivity {
	protected Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(setContentView());
		mContext = this;
		MyApplication.addActivity(this);
		findViews();
		setListensers();
	}

	protected abstract int setContentView();

	protected abstract void findViews();

	protected abstract void setListensers();

	public void gotoActivity(Context context, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(context, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	public void backActivity() {
		finish();
	}

	/**
	 * True when the screen handles the back key itself in its onKeyDown; the base then consumes
	 * the key instead of closing the screen again.
	 */
	protected boolean isOnKeyDown() {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && isOnKeyDown()) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.removeActivity(this);
	}
}
