/*
 * Sends one image file plus form fields through NetBase's multipart upload and turns the reply
 * into an UploadImageBean for the caller's BaseNetCallBack. Failures are forwarded as they come.
 */
package com.obdalin.mall.net.api;

import android.content.Context;

import com.obdalin.mall.constant.NetConstantValue;
import com.obdalin.mall.model.UploadImageBean;
import com.obdalin.mall.net.base.BaseNetCallBack;
import com.obdalin.mall.net.base.CallBack;
import com.obdalin.mall.net.base.NetBase;
import com.obdalin.mall.utils.GsonUtil;

import org.json.JSONObject;

/**
 * Class Note: 上传图片
 * Uploads the image at filePath with the already signed params as multipart form fields (the
 * image is the field "file") and returns the reply as UploadImageBean.
 */
public class UploadImage extends NetBase {
	private Context mContext;
	private String mUrl;

	public UploadImage(Context context) {
		super(context);
		mContext = context;
		mUrl = NetConstantValue.uploadImageUrl();
	}

	/**
	 * Unlike the other requests, nothing is signed here: signedParams goes out as given, with each
	 * key sent as one text form field.
	 */
	public void uploadImage(JSONObject signedParams, String filePath, boolean isShowLoading, final BaseNetCallBack<UploadImageBean> mCallBack) {
		try {
			// No view is passed, so none is disabled. A missing or unreadable file leaves NetBase
			// with no reply, which ends as a type 2, code -1 failure with a toast.
			uploadFileByPost(mUrl, signedParams, filePath, null, isShowLoading, new CallBack() {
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

	private void successHandle(String result, BaseNetCallBack<UploadImageBean> callBack) {
		try {
			// The body reaches this point only when its code is 0, and Gson maps all of it onto
			// UploadImageBean.
			UploadImageBean bean = GsonUtil.json2bean(result, UploadImageBean.class);
			callBack.onSuccess(bean);
		} catch (Exception e) {
			e.printStackTrace();
			// A parse failure, or an exception from the caller's onSuccess, is reported as type 2,
			// code -1 with the exception text, and no toast is shown.
			failureHandle(e.toString(), ERROR_TYPE_NETWORK, ERROR_CODE_NETWORK, callBack);
		}
	}

	private void failureHandle(String msg, int errorType, int errorCode, BaseNetCallBack<UploadImageBean> callBack) {
		try {
			callBack.onFailure(msg, errorType, errorCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
