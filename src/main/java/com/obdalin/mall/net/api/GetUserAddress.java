/*
 * Fetches address data as a signed POST and delivers it as a UserAddressBean. getData signs the
 * caller's JSON and starts the inherited request. Its CallBack passes the raw reply to
 * successHandle for Gson parsing, or the error to failureHandle, which forwards it to the caller.
 */
package com.obdalin.mall.net.api;

import android.content.Context;
import android.view.View;

import com.obdalin.mall.constant.NetConstantValue;
import com.obdalin.mall.model.UserAddressBean;
import com.obdalin.mall.net.base.BaseNetCallBack;
import com.obdalin.mall.net.base.CallBack;
import com.obdalin.mall.net.base.NetBase;
import com.obdalin.mall.utils.GsonUtil;
import com.obdalin.mall.utils.SignUtils;

import org.json.JSONObject;

public class GetUserAddress extends NetBase {
	private Context mContext;
	private String mUrl;
	private JSONObject mJSONObject;

	public GetUserAddress(Context mContext) {
		super(mContext);
		this.mContext = mContext;
		// Read once, so every getData call posts here.
		this.mUrl = NetConstantValue.getUserAddressUrl();
	}

	public void getData(JSONObject object, View view, boolean showLoading, final BaseNetCallBack<UserAddressBean> callBack) {
		try {
			// No null check follows, so the signed result goes straight to the POST as its body.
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
			// An exception while signing or starting the request is printed only, and the callback
			// receives nothing.
			e.printStackTrace();
		}
	}

	private void successHandle(String result, BaseNetCallBack<UserAddressBean> callBack) {
		try {
			// Parse errors and exceptions from onSuccess are printed and reported through onFailure.
			UserAddressBean mUserAddressBean = GsonUtil.json2bean(result, UserAddressBean.class);
			callBack.onSuccess(mUserAddressBean);
		} catch (Exception e) {
			e.printStackTrace();
			failureHandle(e.toString(), ERROR_TYPE_NETWORK, ERROR_CODE_NETWORK, callBack);
		}
	}

	private void failureHandle(String msg, int errorType, int errorCode, BaseNetCallBack<UserAddressBean> callBack) {
		try {
			// The call is guarded so that an exception in the caller's onFailure is printed and
			// not rethrown.
			callBack.onFailure(msg, errorType, errorCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
