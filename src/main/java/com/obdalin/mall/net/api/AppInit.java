/*
 * Sends the app-init request to the URL fixed at construction and turns the JSON reply into a
 * ResponseBean. getData signs the input and posts it through NetBase, then routes the outcome to
 * successHandle or failureHandle, each ending in the caller's BaseNetCallBack.
 */
package com.obdalin.mall.net.api;

import android.content.Context;
import android.view.View;

import com.obdalin.mall.constant.NetConstantValue;
import com.obdalin.mall.model.ResponseBean;
import com.obdalin.mall.net.base.BaseNetCallBack;
import com.obdalin.mall.net.base.CallBack;
import com.obdalin.mall.net.base.NetBase;
import com.obdalin.mall.utils.GsonUtil;
import com.obdalin.mall.utils.SignUtils;

import org.json.JSONObject;

/**
 * Posts the signed app-init request and returns the reply as a ResponseBean.
 */
public class AppInit extends NetBase {

	private Context mContext;
	private String mUrl;
	private JSONObject mJSONObject;
	public AppInit(Context context) {
		super(context);
		mContext = context;
		mUrl = NetConstantValue.appInitUrl();	
	}

	public void getData(final JSONObject jsonObject, View view, boolean isShowLoading,
			final BaseNetCallBack<ResponseBean> mResponseCallBack) {
		try {
			// The signed object is stored in a field that each call overwrites; when signing
			// yields null the method returns and the caller hears nothing.
			mJSONObject = SignUtils.signJsonNotContainList(jsonObject);
			if (mJSONObject == null) {
				return;
			}
			getDataFromServerByPost(mUrl, mJSONObject, view, isShowLoading,
					new CallBack() {
						@Override
						public void onSuccess(String result, String url) {
							successHandle(result, mResponseCallBack, jsonObject);
						}

						@Override
						public void onFailure(String failureMsg,
								int errorType, int errorCode) {
							failureHandle(failureMsg, errorType, errorCode,
									mResponseCallBack);
						}
					});
		} catch (Exception e) {
			// An exception while signing or posting is only printed, so the callback gets neither
			// onSuccess nor onFailure.
			e.printStackTrace();
		}
	}

	/**
	 * An exception from parsing or onSuccess is printed and reported through onFailure.
	 */
	private void successHandle(String result,
			BaseNetCallBack<ResponseBean> mResponseCallBack,
			JSONObject jsonObject) {
		try {
			ResponseBean responseBean = GsonUtil.json2bean(result, ResponseBean.class);
			mResponseCallBack.onSuccess(responseBean);
		} catch (Exception e) {
			e.printStackTrace();
			// Because this also catches exceptions from onSuccess, a callback that throws there
			// receives onFailure for the same reply.
			failureHandle(e.toString(), ERROR_TYPE_NETWORK, ERROR_CODE_NETWORK, mResponseCallBack);
		}
	}

	private void failureHandle(String failureMsg, int errorType,
			int errorCode, BaseNetCallBack<ResponseBean> mResponseCallBack) {
		try {
			// An exception thrown by the caller's onFailure is printed and swallowed here.
			mResponseCallBack.onFailure(failureMsg, errorType, errorCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
