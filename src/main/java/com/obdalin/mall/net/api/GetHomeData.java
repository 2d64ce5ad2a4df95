/*
 * Signs the caller's JSON and posts it through NetBase to the home-data URL. successHandle turns
 * the raw string reply into HomeData, and failureHandle passes failures unchanged to the caller's
 * BaseNetCallBack.
 */
package com.obdalin.mall.net.api;

import android.content.Context;
import android.view.View;

import com.obdalin.mall.constant.NetConstantValue;
import com.obdalin.mall.model.HomeData;
import com.obdalin.mall.net.base.BaseNetCallBack;
import com.obdalin.mall.net.base.CallBack;
import com.obdalin.mall.net.base.NetBase;
import com.obdalin.mall.utils.GsonUtil;
import com.obdalin.mall.utils.SignUtils;

import org.json.JSONObject;

/**
 * Class Note: 获取首页数据
 * Posts a signed request to the home-data URL and returns the reply as HomeData.
 */
public class GetHomeData extends NetBase {
	private Context mContext;
	private String mUrl;
	private JSONObject mJSONObject;

	public GetHomeData(Context context) {
		super(context);
		mContext = context;
		mUrl = NetConstantValue.getHomeDataUrl();
	}

	public void getHomeData(JSONObject jsonObject, View view, boolean isShowLoading, final BaseNetCallBack<HomeData> mCallBack) {
		try {
			// The signed copy, not the caller's object, is posted. If signing throws, only the
			// stack trace is printed and no callback ever fires.
			mJSONObject = SignUtils.signJsonNotContainList(jsonObject);
			getDataFromServerByPost(mUrl, mJSONObject, view, isShowLoading, new CallBack() {
				@Override
				public void onSuccess(String result, String url) {
					successHandle(result, mCallBack);
				}

				@Override
				public void onFailure(String msg, int errorType, int errorCode) {
					failureHandle(msg, errorType, errorCode, mCallBack);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void successHandle(String result, BaseNetCallBack<HomeData> callBack) {
		try {
			// NetBase has already filtered out replies whose code is not 0, so this parses a
			// success body.
			HomeData bean = GsonUtil.json2bean(result, HomeData.class);
			callBack.onSuccess(bean);
		} catch (Exception e) {
			e.printStackTrace();
			// Parse errors and exceptions thrown by the caller's onSuccess end up as type 2, code
			// -1 failures with the exception text, and unlike NetBase's failures they show no
			// toast.
			failureHandle(e.toString(), ERROR_TYPE_NETWORK, ERROR_CODE_NETWORK, callBack);
		}
	}

	private void failureHandle(String msg, int errorType, int errorCode, BaseNetCallBack<HomeData> callBack) {
		try {
			// A throwing onFailure is caught here, so its exception goes no further than this
			// class.
			callBack.onFailure(msg, errorType, errorCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
