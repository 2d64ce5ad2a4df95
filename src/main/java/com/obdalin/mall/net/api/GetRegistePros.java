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

/**
 * Posts to the URL from getRegisteProUrl and parses the reply into GetThirdProBean, the same bean
 * GetThirdPro uses.
 */
public class GetRegistePros extends NetBase {

	private Context mContext;
	private String mUrl;
	private JSONObject mJSONObject;

	public GetRegistePros(Context mContext) {
		super(mContext);
		this.mContext = mContext;
		this.mUrl = NetConstantValue.getRegisteProUrl();
	}

	public void getRegistePros(JSONObject object, View showLoadingDialogView, boolean showEmptyView, final BaseNetCallBack<GetThirdProBean> mVerifyCodeCallBack) {
		try {
			mJSONObject = SignUtils.signJsonNotContainList(object);
			getDataFromServerByPost(mUrl,mJSONObject, showLoadingDialogView, showEmptyView, new CallBack() {
				@Override
				public void onSuccess(String dataStatus, String tips) {
					// Only the first string is parsed.
					successHandle(dataStatus, mVerifyCodeCallBack);
				}
				@Override
				public void onFailure(String result, int dataStatus, int tips) {
					failureHandle(result, dataStatus, tips, mVerifyCodeCallBack);
				}
			});
		} catch (Exception e) {
			// Exceptions from signing or starting the request stop here, and the callback is not
			// told.
			e.printStackTrace();
		}
	}
	private void successHandle(String result, BaseNetCallBack<GetThirdProBean> mVerifyCodeCallBack) {
		try {
			GetThirdProBean infoBean = GsonUtil.json2bean(result, GetThirdProBean.class);
			mVerifyCodeCallBack.onSuccess(infoBean);
		} catch (Exception e) {
			e.printStackTrace();
			failureHandle(e.toString(), ERROR_TYPE_NETWORK, ERROR_CODE_NETWORK, mVerifyCodeCallBack);
		}
	}
	private void failureHandle(String result, int dataStatus, int tips, BaseNetCallBack<GetThirdProBean> mVerifyCodeCallBack) {
		try {
			// Exceptions thrown by the caller's onFailure are printed rather than passed back into
			// the network layer.
			mVerifyCodeCallBack.onFailure(result, dataStatus, tips);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
