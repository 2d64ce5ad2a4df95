/*
 * Posts a signed request and delivers the reply parsed as a RefundInfoBean. getData signs the JSON
 * and starts the inherited POST, whose CallBack sends the raw text to successHandle or
 * failureHandle. Both of those end at the caller's BaseNetCallBack.
 */
package com.obdalin.mall.net.api;

import android.content.Context;
import android.view.View;

import com.obdalin.mall.constant.NetConstantValue;
import com.obdalin.mall.model.RefundInfoBean;
import com.obdalin.mall.net.base.BaseNetCallBack;
import com.obdalin.mall.net.base.CallBack;
import com.obdalin.mall.net.base.NetBase;
import com.obdalin.mall.utils.GsonUtil;
import com.obdalin.mall.utils.SignUtils;

import org.json.JSONObject;

public class GetRefundInfo extends NetBase {

	private Context mContext;
	private String mUrl;
	private JSONObject mJSONObject;

	public GetRefundInfo(Context mContext) {
		super(mContext);
		this.mContext = mContext;
		this.mUrl = NetConstantValue.getRefundInfo();
	}

	public void getData(JSONObject object, View view, boolean showLoading, final BaseNetCallBack<RefundInfoBean> callBack) {
		try {
			// The signed body is kept in a field that each call overwrites.
			mJSONObject = SignUtils.signJsonNotContainList(object);
			getDataFromServerByPost(mUrl,mJSONObject, view, showLoading, new CallBack() {
				@Override
				public void onSuccess(String result, String url) {
					successHandle(result, callBack);
				}
				@Override
				public void onFailure(String msg, int errorType, int errorCode) {
					failureHandle(msg, errorType, errorCode, callBack);
				}
			});
		} catch (Exception e) {
			// An exception while signing or starting the request is only printed, and the caller's
			// callback is not told.
			e.printStackTrace();
		}
	}
	private void successHandle(String result, BaseNetCallBack<RefundInfoBean> callBack) {
		try {
			// A parse error or an exception from onSuccess is printed and reported through
			// onFailure.
			RefundInfoBean mRefundInfoBean  = GsonUtil.json2bean(result, RefundInfoBean.class);
			callBack.onSuccess(mRefundInfoBean);
		} catch (Exception e) {
			e.printStackTrace();
			failureHandle(e.toString(), ERROR_TYPE_NETWORK, ERROR_CODE_NETWORK, callBack);
		}
	}
	private void failureHandle(String msg, int errorType, int errorCode, BaseNetCallBack<RefundInfoBean> callBack) {
		try {
			// Exceptions from the caller's onFailure are printed and swallowed, so they never
			// reach the network layer.
			callBack.onFailure(msg, errorType, errorCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
