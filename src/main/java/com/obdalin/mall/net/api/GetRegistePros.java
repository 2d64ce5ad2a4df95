/*
 * Posts a signed request to the URL from getRegisteProUrl and hands the caller a GetThirdProBean.
 * getRegistePros signs and posts, and the inherited POST's CallBack routes the reply to
 * successHandle for Gson parsing or to failureHandle.
 */
package com.obdalin.mall.net.api;

import android.content.Context;
import android.view.View;

import com.obdalin.mall.constant.NetConstantValue;
import com.obdalin.mall.model.GetThirdProBean;
import com.obdalin.mall.net.base.BaseNetCallBack;
import com.obdalin.mall.net.base.CallBack;
import com.obdalin.mall.net.base.NetBase;
import com.obdalin.mall.utils.GsonUtil;
import com.obdalin.mall.utils.SignUtils;

import org.json.JSONObject;

public class GetRegistePros extends NetBase {

	private Context mContext;
	private String mUrl;
	private JSONObject mJSONObject;

	public GetRegistePros(Context mContext) {
		super(mContext);
		this.mContext = mContext;
		this.mUrl = NetConstantValue.getRegisteProUrl();
	}

	public void getRegistePros(JSONObject object, View view, boolean showLoading, final BaseNetCallBack<GetThirdProBean> callBack) {
		try {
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
			// Only a print happens here, so an error while signing or starting the request leaves
			// the callback uncalled.
			e.printStackTrace();
		}
	}
	private void successHandle(String result, BaseNetCallBack<GetThirdProBean> callBack) {
		try {
			// A parse error, or an exception from onSuccess, is printed and reported again through
			// onFailure with the network type and code.
			GetThirdProBean infoBean = GsonUtil.json2bean(result, GetThirdProBean.class);
			callBack.onSuccess(infoBean);
		} catch (Exception e) {
			e.printStackTrace();
			failureHandle(e.toString(), ERROR_TYPE_NETWORK, ERROR_CODE_NETWORK, callBack);
		}
	}
	private void failureHandle(String msg, int errorType, int errorCode, BaseNetCallBack<GetThirdProBean> callBack) {
		try {
			// Exceptions from the caller's onFailure are printed and stop here.
			callBack.onFailure(msg, errorType, errorCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
