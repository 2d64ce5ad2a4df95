/*
 * Posts a signed request to the URL from GetThirdProUrl and delivers a GetThirdProBean.
 * getThirdPro signs the JSON and skips the request on a null result. It then starts the inherited
 * POST, whose CallBack feeds successHandle or failureHandle, and both of those call the caller's
 * callback.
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

public class GetThirdPro extends NetBase {

	private Context mContext;
	private String mUrl;
	private JSONObject mJSONObject;

	public GetThirdPro(Context mContext) {
		super(mContext);
		this.mContext = mContext;
		this.mUrl = NetConstantValue.GetThirdProUrl();
	}

	public void getThirdPro(JSONObject object, View view, boolean showLoading, final BaseNetCallBack<GetThirdProBean> callBack) {
		try {
			mJSONObject = SignUtils.signJsonNotContainList(object);
			// A null signed body ends the call with no request sent and no callback made.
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
			// Exceptions from signing or starting the POST are printed only, and the callback is
			// not informed.
			e.printStackTrace();
		}
	}
	private void successHandle(String result, BaseNetCallBack<GetThirdProBean> callBack) {
		try {
			// A parse failure is printed and reported through onFailure.
			GetThirdProBean infoBean = GsonUtil.json2bean(result, GetThirdProBean.class);
			// An exception thrown from onSuccess itself is also caught below and reported again as
			// onFailure.
			callBack.onSuccess(infoBean);
		} catch (Exception e) {
			e.printStackTrace();
			failureHandle(e.toString(), ERROR_TYPE_NETWORK, ERROR_CODE_NETWORK, callBack);
		}
	}
	private void failureHandle(String msg, int errorType, int errorCode, BaseNetCallBack<GetThirdProBean> callBack) {
		try {
			// Anything the caller's onFailure throws is printed and swallowed.
			callBack.onFailure(msg, errorType, errorCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
