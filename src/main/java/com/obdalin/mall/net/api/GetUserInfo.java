/*
 * Requests user data as a signed POST and returns it as a UserInfo. getData signs requestParams
 * and starts the inherited getDataFromServerByPost. Its CallBack hands the raw reply to
 * successHandle for Gson parsing, or the error to failureHandle, and each reports to the caller's
 * callback.
 */
package com.obdalin.mall.net.api;

import android.content.Context;
import android.view.View;

import com.obdalin.mall.constant.NetConstantValue;
import com.obdalin.mall.model.UserInfo;
import com.obdalin.mall.net.base.BaseNetCallBack;
import com.obdalin.mall.net.base.CallBack;
import com.obdalin.mall.net.base.NetBase;
import com.obdalin.mall.utils.GsonUtil;
import com.obdalin.mall.utils.SignUtils;

import org.json.JSONObject;

public class GetUserInfo extends NetBase {

	private Context mContext;
	private String mUrl;
	private JSONObject mJSONObject;

	public GetUserInfo(Context mContext) {
		super(mContext);
		this.mContext = mContext;
		this.mUrl = NetConstantValue.userInfoUrl();
	}

	public void getData(JSONObject requestParams, View view, boolean showLoading, final BaseNetCallBack<UserInfo> callBack) {
		try {
			// The signed copy is kept in a field that each call replaces.
			mJSONObject = SignUtils.signJsonNotContainList(requestParams);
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
			// This is only printed, so the callback hears nothing of an error while signing or
			// starting the request.
			e.printStackTrace();
		}
	}

	private void successHandle(String result, BaseNetCallBack<UserInfo> callBack) {
		try {
			// A reply that fails to parse is printed and reported through onFailure.
			UserInfo userInfo = GsonUtil.json2bean(result, UserInfo.class);
			// An exception thrown by onSuccess is also caught below and reported again through
			// onFailure.
			callBack.onSuccess(userInfo);
		} catch (Exception e) {
			e.printStackTrace();
			failureHandle(e.toString(), ERROR_TYPE_NETWORK, ERROR_CODE_NETWORK, callBack);
		}
	}

	private void failureHandle(String msg, int errorType, int errorCode, BaseNetCallBack<UserInfo> callBack) {
		try {
			// Exceptions from the caller's onFailure are printed and swallowed.
			callBack.onFailure(msg, errorType, errorCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
