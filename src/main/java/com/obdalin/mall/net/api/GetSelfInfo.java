/*
 * Requests self information and returns it as a SelfInfoBean. getSelfInfo signs the caller's JSON
 * and returns early on a null result. Otherwise it starts the inherited POST, whose CallBack sends
 * the reply text to successHandle for Gson parsing or to failureHandle.
 */
package com.obdalin.mall.net.api;

import android.content.Context;
import android.view.View;

import com.obdalin.mall.constant.NetConstantValue;
import com.obdalin.mall.model.SelfInfoBean;
import com.obdalin.mall.net.base.BaseNetCallBack;
import com.obdalin.mall.net.base.CallBack;
import com.obdalin.mall.net.base.NetBase;
import com.obdalin.mall.utils.GsonUtil;
import com.obdalin.mall.utils.SignUtils;

import org.json.JSONObject;

public class GetSelfInfo extends NetBase {

	private Context mContext;
	private String mUrl;
	private JSONObject mJSONObject;

	public GetSelfInfo(Context mContext) {
		super(mContext);
		this.mContext = mContext;
		// Resolved once, so all calls on this instance use this endpoint.
		this.mUrl = NetConstantValue.SelfInfoUrl();
	}

	public void getSelfInfo(JSONObject object, View view, boolean showLoading, final BaseNetCallBack<SelfInfoBean> callBack) {
		try {
			mJSONObject = SignUtils.signJsonNotContainList(object);
			// Returning here means no request is made and the callback hears nothing.
			if (mJSONObject == null) {
				return;
			}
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
			// Exceptions from signing or starting the request are printed only and not passed to
			// the callback.
			e.printStackTrace();
		}
	}
	private void successHandle(String result, BaseNetCallBack<SelfInfoBean> callBack) {
		try {
			// Exceptions here, from parsing or from onSuccess, are printed and reported through
			// onFailure.
			SelfInfoBean infoBean = GsonUtil.json2bean(result, SelfInfoBean.class);
			callBack.onSuccess(infoBean);
		} catch (Exception e) {
			e.printStackTrace();
			failureHandle(e.toString(), ERROR_TYPE_NETWORK, ERROR_CODE_NETWORK, callBack);
		}
	}
	private void failureHandle(String msg, int errorType, int errorCode, BaseNetCallBack<SelfInfoBean> callBack) {
		try {
			// The caller's onFailure is guarded so that an exception there is printed rather than
			// rethrown into the network layer.
			callBack.onFailure(msg, errorType, errorCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
