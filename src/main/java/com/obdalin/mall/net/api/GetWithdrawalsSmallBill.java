/*
 * Posts a signed request to the URL from getWithdrawalsBillInfoURL and hands back a
 * WithdrawalsSmallBillBean. getWithdrawalsBill signs the JSON, skips the request when the signed
 * result is null, and otherwise starts the inherited POST. That POST's CallBack routes the raw
 * reply to successHandle for Gson parsing or to failureHandle, and both of these end at the
 * caller's callback.
 */
package com.obdalin.mall.net.api;

import android.content.Context;
import android.view.View;

import com.obdalin.mall.constant.NetConstantValue;
import com.obdalin.mall.model.WithdrawalsSmallBillBean;
import com.obdalin.mall.net.base.BaseNetCallBack;
import com.obdalin.mall.net.base.CallBack;
import com.obdalin.mall.net.base.NetBase;
import com.obdalin.mall.utils.GsonUtil;
import com.obdalin.mall.utils.SignUtils;

import org.json.JSONObject;

public class GetWithdrawalsSmallBill extends NetBase {

	private Context mContext;
	private String mUrl;
	private JSONObject mJSONObject;

	public GetWithdrawalsSmallBill(Context context) {
		super(context);
		this.mContext = context;
		// Resolved once at construction, so getWithdrawalsBill posts to this URL.
		this.mUrl = NetConstantValue.getWithdrawalsBillInfoURL();
	}

	public void getWithdrawalsBill(JSONObject object, View view, boolean showLoading, final BaseNetCallBack<WithdrawalsSmallBillBean> mWithdrawalsBillInfoCallBack) {
		try {
			mJSONObject = SignUtils.signJsonNotContainList(object);
			// With a null signed body the method returns with no request and no callback.
			if (mJSONObject == null) {
				return;
			}
			getDataFromServerByPost(mUrl,mJSONObject, view, showLoading, new CallBack() {
				@Override
				public void onSuccess(String result, String url) {
					successHandle(result, mWithdrawalsBillInfoCallBack);
				}
				@Override
				public void onFailure(String msg, int errorType, int errorCode) {
					failureHandle(msg, errorType, errorCode, mWithdrawalsBillInfoCallBack);

				}
			});
		} catch (Exception e) {
			// This is only printed, so the callback learns nothing of an error while signing or
			// starting the request.
			e.printStackTrace();
		}
	}

	private void successHandle(String result, BaseNetCallBack<WithdrawalsSmallBillBean> mWithdrawalsBillInfoCallBack) {
		try {
			// A parse failure is printed and reported through onFailure.
			WithdrawalsSmallBillBean parseJsonToGetWithdrawalsBillInfoBean = GsonUtil.json2bean(result, WithdrawalsSmallBillBean.class);
			// An exception thrown inside onSuccess is also caught below and becomes an onFailure
			// call.
			mWithdrawalsBillInfoCallBack.onSuccess(parseJsonToGetWithdrawalsBillInfoBean);
		} catch (Exception e) {
			e.printStackTrace();
			failureHandle(e.toString(), ERROR_TYPE_NETWORK, ERROR_CODE_NETWORK, mWithdrawalsBillInfoCallBack);
		}
	}
	private void failureHandle(String msg, int errorType, int errorCode, BaseNetCallBack<WithdrawalsSmallBillBean> mWithdrawalsBillInfoCallBack) {
		try {
			// Wrapped so that an exception from the caller's onFailure is printed and stops here.
			mWithdrawalsBillInfoCallBack.onFailure(msg, errorType, errorCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
