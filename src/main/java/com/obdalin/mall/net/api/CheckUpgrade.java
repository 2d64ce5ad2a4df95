package com.obdalin.mall.net.api;

import android.content.Context;

import com.obdalin.mall.constant.NetConstantValue;
import com.obdalin.mall.model.CheckNoUpdateBean;
import com.obdalin.mall.model.CheckUpgradeBean;
import com.obdalin.mall.net.base.CallBack;
import com.obdalin.mall.net.base.CheckUpdateCallBack;
import com.obdalin.mall.net.base.NetBase;
import com.obdalin.mall.utils.GsonUtil;
import com.obdalin.mall.utils.SignUtils;

import org.json.JSONObject;

/**
 * Class Note: 检测更新
 * Sends the app's versionName as "version" to the check-upgrade URL. A reply with code 0 and a
 * "data" object (download_url, introduction, force_upgrade) goes to onSuccess as CheckUpgradeBean;
 * a reply with code 0 and no "data" (absent or null) means there is no newer version and goes to
 * onFailure(url, 0, 0, CheckNoUpdateBean). A failed request goes to onFailure(url, errorType,
 * errorCode, an empty CheckNoUpdateBean).
 */
public class CheckUpgrade extends NetBase {
	private Context mContext;
	private String mUrl;
	private JSONObject mJSONObject;

	public CheckUpgrade(Context context) {
		super(context);
		mContext = context;
		mUrl = NetConstantValue.checkUpgradeUrl();
	}

	public void checkUpgrade(JSONObject jsonObject, final CheckUpdateCallBack<CheckUpgradeBean> mCallBack) {
		try {
			jsonObject.put("version", mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName);
			mJSONObject = SignUtils.signJsonNotContainList(jsonObject);
			getDataFromServerByPost(mUrl, mJSONObject, null, false, new CallBack() {
				@Override
				public void onSuccess(String result, String url) {
					successHandle(result, mCallBack);
				}

				@Override
				public void onFailure(String msg, int errorType, int errorCode) {
					failureHandle(errorType, errorCode, mCallBack);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void successHandle(String result, CheckUpdateCallBack<CheckUpgradeBean> callBack) {
		try {
			if (new JSONObject(result).optJSONObject("data") == null) {
				callBack.onFailure(mUrl, 0, 0, GsonUtil.json2bean(result, CheckNoUpdateBean.class));
			} else {
				callBack.onSuccess(GsonUtil.json2bean(result, CheckUpgradeBean.class));
			}
		} catch (Exception e) {
			e.printStackTrace();
			failureHandle(ERROR_TYPE_NETWORK, ERROR_CODE_NETWORK, callBack);
		}
	}

	private void failureHandle(int errorType, int errorCode, CheckUpdateCallBack<CheckUpgradeBean> callBack) {
		try {
			callBack.onFailure(mUrl, errorType, errorCode, new CheckNoUpdateBean());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
