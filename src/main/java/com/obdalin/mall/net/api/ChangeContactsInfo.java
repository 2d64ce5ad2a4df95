/*
 * Posts signed contact-change data to the URL chosen at construction and returns the server's
 * reply as a ResponseBean. changeContactsInfo signs and posts; the CallBack then feeds the raw
 * reply to successHandle, or the failure details to failureHandle, and both finish in the caller's
 * BaseNetCallBack.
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

public class ChangeContactsInfo extends NetBase {
	private Context mContext;
	private String mUrl;
	private JSONObject mJSONObject;
	
	public ChangeContactsInfo(Context context) {
		super(context);
		mContext = context;
		mUrl = NetConstantValue.getChangeContactsInfoURL();
	}

	public void changeContactsInfo(final JSONObject jsonObject, View view, boolean isShowLoading, 
			final BaseNetCallBack<ResponseBean> mResponseCallBack) {
		try {
			// When signing yields null the method returns early and no callback method is called.
			mJSONObject = SignUtils.signJsonNotContainList(jsonObject);
			if (mJSONObject == null) {
				return;
			}
			getDataFromServerByPost(mUrl, mJSONObject, view, isShowLoading, 
					new CallBack() {
						
						@Override
						public void onSuccess(String result, String url) {
							successHandle(result, mResponseCallBack);
						}
						
						@Override
						public void onFailure(String failureMsg,
								int errorType, int errorCode) {
							failureHandle(failureMsg, errorType, errorCode, 
									mResponseCallBack);
						}
					});
		} catch (Exception e) {
			// An exception before or during the post is printed only; the callback stays silent.
			e.printStackTrace();
		}
	}
	

	/**
	 * An exception from parsing or from the caller's onSuccess is printed and reported through
	 * onFailure.
	 */
	private void successHandle(String result,
			BaseNetCallBack<ResponseBean> mResponseCallBack) {
		try {
			ResponseBean responseBean = GsonUtil.json2bean(result, ResponseBean.class);
			// The bean is delivered without inspecting any of its fields; a reply that does not
			// parse goes to the catch below.
			mResponseCallBack.onSuccess(responseBean);
		} catch (Exception e) {
			e.printStackTrace();
			failureHandle(e.toString(), ERROR_TYPE_NETWORK, ERROR_CODE_NETWORK, mResponseCallBack);
		}
	}

	private void failureHandle(String failureMsg, int errorType,
			int errorCode, BaseNetCallBack<ResponseBean> mResponseCallBack) {
		try {
			// Any exception the caller's onFailure throws is printed and swallowed.
			mResponseCallBack.onFailure(failureMsg, errorType, errorCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
