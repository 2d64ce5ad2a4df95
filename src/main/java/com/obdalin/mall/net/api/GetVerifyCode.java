/*
 * Posts a signed request to the URL from getVerifyCodeUrl and hands the caller a VerifyCodeBean.
 * getVerifyCode signs the JSON and stops if the result is null. Otherwise it starts the inherited
 * POST, whose CallBack routes the reply to successHandle for Gson parsing or to failureHandle.
 */
package com.obdalin.mall.net.api;

import android.content.Context;
import android.view.View;

import com.obdalin.mall.constant.NetConstantValue;
import com.obdalin.mall.model.VerifyCodeBean;
import com.obdalin.mall.net.base.BaseNetCallBack;
import com.obdalin.mall.net.base.CallBack;
import com.obdalin.mall.net.base.NetBase;
import com.obdalin.mall.utils.GsonUtil;
import com.obdalin.mall.utils.SignUtils;

import org.json.JSONObject;

public class GetVerifyCode extends NetBase{

	private Context mContext;
	private String mUrl;
	private JSONObject mJSONObject;
	public GetVerifyCode(Context context) {
		super(context);
		this.mContext = context;
		this.mUrl = NetConstantValue.getVerifyCodeUrl();
	}

	public void getVerifyCode(JSONObject object, View view, boolean showLoading, final BaseNetCallBack<VerifyCodeBean> mVerifyCodeCallBack) {
		try {
			mJSONObject = SignUtils.signJsonNotContainList(object);
			// On a null signed body nothing is sent and neither callback method runs.
			if (mJSONObject == null) {
				return;
			}

			getDataFromServerByPost(mUrl,mJSONObject, view, showLoading, new CallBack() {
				@Override
				public void onSuccess(String result, String url) {
					successHandle(result, mVerifyCodeCallBack);
				}
				@Override
				public void onFailure(String msg, int errorType, int errorCode) {
					failureHandle(msg, errorType, errorCode, mVerifyCodeCallBack);
				}
			});
		} catch (Exception e) {
			// Exceptions from signing or starting the request are only printed, and the callback
			// is not told.
			e.printStackTrace();
		}
	}
	private void successHandle(String result, BaseNetCallBack<VerifyCodeBean> mVerifyCodeCallBack) {
		try {
			// A Gson error here, or one thrown by onSuccess, is printed and reported again through
			// onFailure with the network type and code.
			VerifyCodeBean validCodeInfoBean = GsonUtil.json2bean(result, VerifyCodeBean.class);
			mVerifyCodeCallBack.onSuccess(validCodeInfoBean);
		} catch (Exception e) {
			e.printStackTrace();
			failureHandle(e.toString(), ERROR_TYPE_NETWORK, ERROR_CODE_NETWORK, mVerifyCodeCallBack);
		}
	}

	private void failureHandle(String msg, int errorType, int errorCode, BaseNetCallBack<VerifyCodeBean> mVerifyCodeCallBack) {
		try {
			// Guarded so that an exception in the caller's onFailure stops here.
			mVerifyCodeCallBack.onFailure(msg, errorType, errorCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
