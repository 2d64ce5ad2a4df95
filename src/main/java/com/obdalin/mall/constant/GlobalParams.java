package com.obdalin.mall.constant;

import android.content.Context;

import com.obdalin.mall.R;

/**
 * App-wide values: the data-import service's api key, the channel reported to the web pages, and
 * the app's name.
 */
public class GlobalParams {

	public static final String MOXIE_KEY = "obdalin_mall_moxie_key";

	public static final String CHANNEL_NAME = "official";

	public static String getAppName(Context context) {
		return context.getString(R.string.app_name);
	}
}
