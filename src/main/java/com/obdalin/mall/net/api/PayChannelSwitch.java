/*
 * Signs the caller's JSON and posts it to the pay-channel-switch URL, passing the view and show
 * flag on to the base request. The reply is parsed into a PayChannelSwitchBean and handed to the
 * callback, and failures are passed on unchanged.
 */
package com.obdalin.mall.net.api;

import android.content.Context;
import android.view.View;

import com.obdalin.mall.constant.NetConstantValue;
import com.obdalin.mall.model.PayChannelSwitchBean;
import com.obdalin.mall.net.base.BaseNetCallBack;
import com.obdalin.mall.net.base.CallBack;
import com.obdalin.mall.net.base.NetBase;
import com.obdalin.mall.utils.GsonUtil;
import com.obdalin.mall.utils.SignUtils;

import org.json.JSONObject;

/**
 * 支付渠道切换
 * Class Name:PayChannelSwitch
 */
public class PayChannelSwitch extends NetBase {
    private String mUrl;
    private Context mContext;
    private JSONObject mJSONObject;

    public PayChannelSwitch(Context context) {
        super(context);
        mContext = context;
        mUrl = NetConstantValue.payChannelSwitch();
    }

    public void payChannelSwitch(JSONObject jsonObject, View view, boolean show, final BaseNetCallBack<PayChannelSwitchBean> callBack) {
        try {
            //加密
            mJSONObject = SignUtils.signJsonNotContainList(jsonObject);
            // A null signed object ends the call quietly, with no callback.
            if (mJSONObject == null) {
                return;
            }
            getDataFromServerByPost(mUrl, mJSONObject, view, show, new CallBack() {

                @Override
                public void onSuccess(String result, String url) {
                    successHandle(result, callBack);
                }

                @Override
                public void onFailure(String strMsg, int type, int errcode) {
                    failureHandle(strMsg, type, errcode, callBack);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * There is no try/catch here, so a parse exception or an exception from the caller's onSuccess
     * is not turned into onFailure and leaves this method.
     */
    private void successHandle(String result, BaseNetCallBack<PayChannelSwitchBean> backCall) {
        {
            backCall.onSuccess(GsonUtil.json2bean(result, PayChannelSwitchBean.class));
        }
    }

    /**
     * The failure is passed on unwrapped, so an exception thrown by the caller's onFailure is not
     * caught here either.
     */
    private void failureHandle(String strMsg, int type, int errcode, final BaseNetCallBack<PayChannelSwitchBean> backCall) {
        backCall.onFailure(strMsg, type, errcode);
    }

}
