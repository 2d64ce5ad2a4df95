/*
 * Requests commodity details. The URL comes from NetConstantValue when the object is built.
 * getData signs the caller's JSON and posts it via NetBase with the given view and loading flag.
 * The reply string is then parsed into CommodityDetail and handed to the BaseNetCallBack, and
 * parse errors are turned into failures.
 */
package com.obdalin.mall.net.api;

import android.content.Context;
import android.view.View;

import com.obdalin.mall.constant.NetConstantValue;
import com.obdalin.mall.model.CommodityDetail;
import com.obdalin.mall.net.base.BaseNetCallBack;
import com.obdalin.mall.net.base.CallBack;
import com.obdalin.mall.net.base.NetBase;
import com.obdalin.mall.utils.GsonUtil;
import com.obdalin.mall.utils.SignUtils;

import org.json.JSONObject;

/**
 * Class Note: 获取商品详情
 * Posts a signed request to the commodity-detail URL and returns the reply as CommodityDetail.
 */
public class GetCommodityDetail extends NetBase {
	private Context mContext;
	private String mUrl;
	private JSONObject mJSONObject;

	public GetCommodityDetail(Context context) {
		super(context);
		mContext = context;
		// Captured at construction, so switching COMMONURI afterwards does not affect this
		// instance.
		mUrl = NetConstantValue.getCommodityDetailUrl();
	}

	public void getData(JSONObject jsonObject, View view, boolean isShowLoading, final BaseNetCallBack<CommodityDetail> mCallBack) {
		try {
			// Holds the last signed body; calling getData again on the same object replaces it.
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

	private void successHandle(String result, BaseNetCallBack<CommodityDetail> callBack) {
		try {
			CommodityDetail bean = GsonUtil.json2bean(result, CommodityDetail.class);
			// Called inside the try, so an exception from the caller's onSuccess also ends up in
			// onFailure.
			callBack.onSuccess(bean);
		} catch (Exception e) {
			e.printStackTrace();
			// The message passed on is the exception text, paired with NetBase's network error
			// type and code.
			failureHandle(e.toString(), ERROR_TYPE_NETWORK, ERROR_CODE_NETWORK, callBack);
		}
	}

	private void failureHandle(String msg, int errorType, int errorCode, BaseNetCallBack<CommodityDetail> callBack) {
		try {
			// Any exception from the caller's onFailure is printed and goes no further.
			callBack.onFailure(msg, errorType, errorCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
