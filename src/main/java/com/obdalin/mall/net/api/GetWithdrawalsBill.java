/*
 * Requests withdrawal bill data as a signed POST and delivers a WithdrawalsBillBigBean.
 * getWithdrawalsBill signs the caller's JSON, returns early if signing yields null, and otherwise
 * starts the inherited getDataFromServerByPost. Its CallBack sends the raw reply to successHandle
 * for parsing, or the error to failureHandle, which forwards it to the caller.
 */
package com.obdalin.mall.net.api;

import android.content.Context;
import android.view.View;

import com.obdalin.mall.constant.NetConstantValue;
import com.obdalin.mall.model.WithdrawalsBillBigBean;
import com.obdalin.mall.net.base.BaseNetCallBack;
import com.obdalin.mall.net.base.CallBack;
import com.obdalin.mall.net.base.NetBase;
import com.obdalin.mall.utils.GsonUtil;
import com.obdalin.mall.utils.SignUtils;

import org.json.JSONObject;

public class GetWithdrawalsBill extends NetBase {

	private Context mContext;
	private String mUrl;
	private JSONObject mJSONObject;

	public GetWithdrawalsBill(Context context) {
		super(context);
		this.mContext = context;
		this.mUrl = NetConstantValue.getGetWithdrawalsBillURL();
	}

	public void getWithdrawalsBill(JSONObject object, View view, boolean showLoading,
	                               final BaseNetCallBack<WithdrawalsBillBigBean> callBack) {
		try {
			mJSONObject = SignUtils.signJsonNotContainList(object);
			// A null signed body returns early, so no request is sent and the callback gets
			// neither call.
			if (mJSONObject == null) {
				return;
			}

			getDataFromServerByPost(mUrl, mJSONObject, view, showLoading, new CallBack() {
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
			// This is only printed, so an error while signing or starting the request never
			// reaches the callback.
			e.printStackTrace();
		}
	}

	private void successHandle(String result, BaseNetCallBack<WithdrawalsBillBigBean> callBack) {
		try {
			// Parse errors and exceptions from onSuccess are printed and reported through
			// onFailure.
			WithdrawalsBillBigBean bean = GsonUtil.json2bean(result, WithdrawalsBillBigBean.class);
			callBack.onSuccess(bean);
		} catch (Exception e) {
			e.printStackTrace();
			// Parse and onSuccess errors are tagged with the network error type and code, not a
			// separate parse code.
			failureHandle(e.toString(), ERROR_TYPE_NETWORK, ERROR_CODE_NETWORK, callBack);
		}
	}

	private void failureHandle(String msg, int errorType, int errorCode, BaseNetCallBack<WithdrawalsBillBigBean> callBack) {
		try {
			// Exceptions from the caller's onFailure are printed and swallowed.
			callBack.onFailure(msg, errorType, errorCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
