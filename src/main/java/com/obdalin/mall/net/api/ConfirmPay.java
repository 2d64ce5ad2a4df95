/*
 * Posts signed request data to the confirm-pay URL read at construction and delivers the reply
 * parsed as a ConfirmPayBean. getData signs and posts, and the anonymous CallBack passes the raw
 * reply to successHandle or the error details to failureHandle. Exceptions thrown while signing,
 * posting or parsing all end in the caller's onFailure, unlike a null signing result, which ends
 * with no callback.
 */
package com.obdalin.mall.net.api;

import android.content.Context;
import android.view.View;

import com.obdalin.mall.constant.NetConstantValue;
import com.obdalin.mall.model.ConfirmPayBean;
import com.obdalin.mall.net.base.BaseNetCallBack;
import com.obdalin.mall.net.base.CallBack;
import com.obdalin.mall.net.base.NetBase;
import com.obdalin.mall.utils.GsonUtil;
import com.obdalin.mall.utils.SignUtils;

import org.json.JSONObject;

public class ConfirmPay extends NetBase{
    private Context mContext;
    private String url;
    private JSONObject mJsonObject;

    public ConfirmPay(Context context) {
        super(context);
        // The URL is read once here and url is never reassigned, so one instance always posts to
        // the same address.
        this.mContext = context;
        url = NetConstantValue.confirmPay();
    }

    public void getData(final JSONObject object, View view,
                        boolean showLoading, final BaseNetCallBack<ConfirmPayBean> callBack) {
        try {
            // When signing yields null, the call ends quietly. A failure while signing or posting
            // is reported through onFailure.
            mJsonObject = SignUtils.signJsonNotContainList(object);
            if (mJsonObject == null) {
                return;
            }
            getDataFromServerByPost(url, mJsonObject,
                    view, showLoading, new CallBack() {

                        @Override
                        public void onSuccess(String result, String url) {
                            successHandle(result, callBack);
                        }

                        @Override
                        public void onFailure(String failureMsg,
                                              int errorType, int errorCode) {
                            failureHandle(failureMsg, errorType, errorCode, callBack);
                        }
                    });
        } catch (Exception e) {
            // Errors caught here get the same network type and code as parse failures, so the
            // caller cannot tell them apart by those values.
            failureHandle(e.toString(), ERROR_TYPE_NETWORK, ERROR_CODE_NETWORK, callBack);
        }
    }

    /**
     * An exception from parsing or from the caller's onSuccess is printed and reported through
     * onFailure.
     */
    private void successHandle(String result,
                               BaseNetCallBack<ConfirmPayBean> callBack) {
        try {
            // Any string GsonUtil parses becomes a ConfirmPayBean handed straight to the caller;
            // no field is checked here.
            ConfirmPayBean mConfirmPayBean = GsonUtil.json2bean(result, ConfirmPayBean.class);
            callBack.onSuccess(mConfirmPayBean);
        } catch (Exception e) {
            e.printStackTrace();
            // This also catches exceptions from callBack.onSuccess, so a callback that throws
            // there also receives onFailure for the same reply.
            failureHandle(e.toString(), ERROR_TYPE_NETWORK, ERROR_CODE_NETWORK, callBack);
        }
    }

    private void failureHandle(String failureMsg, int errorType,
                               int errorCode, BaseNetCallBack<ConfirmPayBean> callBack) {
        try {
            // Exceptions from the caller's onFailure are printed and go no further.
            callBack.onFailure(failureMsg, errorType, errorCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
