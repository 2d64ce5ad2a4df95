/*
 * Requests order data as a signed POST and gives the caller a parsed MyOrderBean. getData signs
 * the JSON and starts the inherited getDataFromServerByPost, whose CallBack routes the raw reply
 * either to successHandle (Gson parse, then onSuccess) or to failureHandle.
 */
package com.obdalin.mall.net.api;

import android.content.Context;
import android.view.View;

import com.obdalin.mall.constant.NetConstantValue;
import com.obdalin.mall.model.MyOrderBean;
import com.obdalin.mall.net.base.BaseNetCallBack;
import com.obdalin.mall.net.base.CallBack;
import com.obdalin.mall.net.base.NetBase;
import com.obdalin.mall.utils.GsonUtil;
import com.obdalin.mall.utils.SignUtils;

import org.json.JSONObject;

public class GetMyOrders extends NetBase {
	private String url;
	private Context mContext;
	private JSONObject mJsonObject;

	public GetMyOrders(Context context) {
		super(context);
		this.mContext = context;
		// Set once here, so every getData call on this instance posts to the same endpoint.
		this.url = NetConstantValue.getMyOrders();
	}

	public void getData(JSONObject object, View view, boolean showLoading,
	                    final BaseNetCallBack<MyOrderBean> callBack) {
		// An exception from signing or starting the request is reported through onFailure.
		try {
			mJsonObject = SignUtils.signJsonNotContainList(object);
			// A null signed body ends the call with no request sent and no callback made.
			if (mJsonObject == null) {
				return;
			}

			getDataFromServerByPost(url, mJsonObject, view, showLoading, new CallBack() {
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
			failureHandle(e.toString(), ERROR_TYPE_NETWORK, ERROR_CODE_NETWORK, callBack);
		}
	}

	private void successHandle(String result, BaseNetCallBack<MyOrderBean> callBack) {
		try {
			// A Gson mapping error lands in the catch below and reaches the caller as a
			// network-type failure.
			MyOrderBean infoBean = GsonUtil.json2bean(result, MyOrderBean.class);
			callBack.onSuccess(infoBean);
		} catch (Exception e) {
			e.printStackTrace();
			failureHandle(e.toString(), ERROR_TYPE_NETWORK, ERROR_CODE_NETWORK, callBack);
		}

	}

	private void failureHandle(String msg, int errorType, int errorCode, BaseNetCallBack<MyOrderBean> callBack) {
		try {
			// An exception thrown by the caller's onFailure is printed and goes no further.
			callBack.onFailure(msg, errorType, errorCode);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
