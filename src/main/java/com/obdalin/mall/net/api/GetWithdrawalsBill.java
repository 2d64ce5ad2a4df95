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

/**
 * Posts a signed request to the URL from getGetWithdrawalsBillURL and returns the reply as a
 * WithdrawalsBillBigBean.
 */
public class GetWithdrawalsBill extends NetBase {

	private Context mContext;
	private String mUrl;
	private JSONObject mJSONObject;

	public GetWithdrawalsBill(Context context) {
		super(context);
		this.mContext = context;
		this.mUrl = NetConstantValue.getGetWithdrawalsBillURL();
	}

	public void getWithdrawalsBill(JSONObject object, View showLoadingDialogView, boolean showEmptyView,
	                               final BaseNetCallBack<WithdrawalsBillBigBean> mWithdrawalsBillListCallBack) {
		try {
			mJSONObject = SignUtils.signJsonNotContainList(object);
			// A null signing result ends the call, so nothing is sent and neither callback method
			// runs.
			if (mJSONObject == null) {
				return;
			}

			getDataFromServerByPost(mUrl, mJSONObject, showLoadingDialogView, showEmptyView, new CallBack() {
				@Override
				public void onSuccess(String dataStatus, String tips) {
					// Only the first string is parsed; the second is ignored.
					successHandle(dataStatus, mWithdrawalsBillListCallBack);
				}
				@Override
				public void onFailure(String result, int dataStatus, int tips) {
					failureHandle(result, dataStatus, tips, mWithdrawalsBillListCallBack);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void successHandle(String result, BaseNetCallBack<WithdrawalsBillBigBean> mUserBillListCallBack) {
		try {
			// Parse errors and exceptions from onSuccess are printed and reported through
			// onFailure.
			WithdrawalsBillBigBean parseJsonToGetWithdrawalsBillInfoBean = GsonUtil.json2bean(result, WithdrawalsBillBigBean.class);
			mUserBillListCallBack.onSuccess(parseJsonToGetWithdrawalsBillInfoBean);
		} catch (Exception e) {
			e.printStackTrace();
			failureHandle(e.toString(), ERROR_TYPE_NETWORK, ERROR_CODE_NETWORK, mUserBillListCallBack);
		}
	}

	private void failureHandle(String result, int dataStatus, int tips, BaseNetCallBack<WithdrawalsBillBigBean> mUserBillListCallBack) {
		try {
			mUserBillListCallBack.onFailure(result, dataStatus, tips);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
