/*
 * Resets a password by reading the required "password" and "type" fields from the caller's JSON,
 * replacing the password with its transformed value, signing the object, and posting it to the
 * reset URL. The reply is parsed into a ResponseBean; parse or callback errors are reported as a
 * network failure.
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
import com.obdalin.mall.utils.Utils;

import org.json.JSONObject;

/**
 * Class Name:ResetPassword
 */
public class ResetPassword extends NetBase {
    private String mUrl;
    private Context mContext;
    private JSONObject mJSONObject;

    public ResetPassword(Context context) {
        super(context);
        mContext = context;
        mUrl = NetConstantValue.getResetPasswordUrl();
    }

    public void resetPassword(JSONObject jsonObject, View view, boolean isShow, final BaseNetCallBack<ResponseBean> mResponseCallBack) {
        // Any exception in this block, a missing key included, is only printed, and the caller
        // gets no callback.
        try {
            /**
             * 密码加密
             */
            String password = jsonObject.getString("password");
            // "type" must be present; a missing key aborts the request
            jsonObject.getString("type");
            // Unlike a has-key check, reading "password" above is mandatory: without it getString
            // throws and nothing is sent. The caller's object is changed in place.
            jsonObject.put("password", Utils.MD5SHA1AndReverse(password));
            //加密
            mJSONObject = SignUtils.signJsonNotContainList(jsonObject);
            // A null signed object ends the request silently.
            if (mJSONObject == null) {
                return;
            }
            getDataFromServerByPost(mUrl, mJSONObject, view, isShow, new CallBack() {

                @Override
                public void onSuccess(String result, String url) {
                    successHandle(result, mResponseCallBack);
                }

                @Override
                public void onFailure(String strMsg, int type, int errcode) {
                    failureHandle(strMsg, type, errcode, mResponseCallBack);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An exception thrown by the caller's onSuccess also leads to onFailure being called.
     */
    private void successHandle(String result, BaseNetCallBack<ResponseBean> backCall) {
        try {
            backCall.onSuccess(GsonUtil.json2bean(result, ResponseBean.class));
        } catch (Exception e) {
            e.printStackTrace();
            failureHandle(e.toString(), ERROR_TYPE_NETWORK, ERROR_CODE_NETWORK, backCall);
        }
    }

    /**
     * Exceptions from the caller's onFailure are printed and swallowed.
     */
    private void failureHandle(String strMsg, int type, int errcode, final BaseNetCallBack<ResponseBean> backCall) {
        try {
            backCall.onFailure(strMsg, type, errcode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
