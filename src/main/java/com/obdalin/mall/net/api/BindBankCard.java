/*
 * Wraps one endpoint. The URL is fixed when the object is built, and bindBankCard signs the
 * caller's JSON and posts it through NetBase with the given view and loading flag. The reply text
 * is parsed into ResponseBean for the caller's BaseNetCallBack. A parse error reaches onFailure
 * with the exception text as msg and NetBase's network error type and code.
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
 * Class Note: 绑定银行卡
 * Posts the signed bank_name and card_num to the bind-bank-card URL and returns the reply as
 * ResponseBean.
 */
public class BindBankCard extends NetBase {
	private Context mContext;
	private String mUrl;
	private JSONObject mJSONObject;

	public BindBankCard(Context context) {
		super(context);
		mContext = context;
		// Read once here, so a later change to COMMONURI only reaches objects created after it.
		mUrl = NetConstantValue.bindBankCardUrl();
	}

	public void bindBankCard(JSONObject jsonObject, View view, boolean isShowLoading, final BaseNetCallBack<ResponseBean> mCallBack) {
		try {
			// Signing comes before the post; if signing or the post setup throws, the exception is
			// only printed and no callback runs.
			mJSONObject = SignUtils.signJsonNotContainList(jsonObject);
			getDataFromServerByPost(mUrl, mJSONObject, view, isShowLoading, new CallBack() {
				@Override
				public void onSuccess(String result, String url) {
					successHandle(result, mCallBack);
				}

				@Override
				public void onFailure(String msg, int errorType, int errorCode) {
					failureHandle(msg, errorType, errorCode, mCallBack);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void successHandle(String result, BaseNetCallBack<ResponseBean> callBack) {
		try {
			ResponseBean bean = GsonUtil.json2bean(result, ResponseBean.class);
			// Also inside the try, so an exception thrown by the caller's onSuccess is reported
			// again through onFailure.
			callBack.onSuccess(bean);
		} catch (Exception e) {
			e.printStackTrace();
			failureHandle(e.toString(), ERROR_TYPE_NETWORK, ERROR_CODE_NETWORK, callBack);
		}
	}

	private void failureHandle(String msg, int errorType, int errorCode, BaseNetCallBack<ResponseBean> callBack) {
		try {
			// Guarded so that an exception from the caller's onFailure is printed rather than
			// propagated.
			callBack.onFailure(msg, errorType, errorCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
