/*
 * Sends a refund request: any "password" field in the caller's JSON is transformed, the object is
 * signed, and it is posted to the refund URL with the caller's view and show flag. The reply is
 * parsed into a plain ResponseBean for onSuccess. Parse or callback errors become a network-type
 * failure. mJSONObject keeps the last signed request, which test() reads.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class Note: 退款
 * Class Name: Refund
 */
public class Refund  extends NetBase {

    private String mUrl;
    private Context mContext;
    private JSONObject mJSONObject;
    private boolean isRelease = true;

    public Refund(Context context) {
        super(context);
        mContext = context;
        // Both branches call NetConstantValue.refund(), so the URL is the same whatever isRelease
        // holds.
        mUrl = isRelease ? NetConstantValue.refund() : NetConstantValue.refund();
    }

    /**
     * Mutates the caller's object, so sending the same object twice transforms the already-changed
     * value a second time.
     */
    private void encryptPassowrd(JSONObject jsonObject) throws JSONException {
        if (SignUtils.copyIterator(jsonObject.keys()).contains("password")) {
            jsonObject.put("password", Utils.MD5SHA1AndReverse(jsonObject.getString("password")));
        }
    }

    public void getData(JSONObject jsonObject, View view, boolean show, final BaseNetCallBack<ResponseBean> mResponseCallBack) {
        try {
            encryptPassowrd(jsonObject);
            //加密
            mJSONObject = SignUtils.signJsonNotContainList(jsonObject);
            // A null result from signing aborts with no callback, as does any exception caught
            // below.
            if (mJSONObject == null) {
                return;
            }
            getDataFromServerByPost(mUrl, mJSONObject, view, show, new CallBack() {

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
     * If onSuccess throws, failureHandle is also called, so the caller can get both results for
     * one reply.
     */
    private void successHandle(String result, BaseNetCallBack<ResponseBean> backCall) {
        try {
            backCall.onSuccess(GsonUtil.json2bean(result, ResponseBean.class));
        } catch (Exception e) {
            e.printStackTrace();
            failureHandle(e.toString(), ERROR_TYPE_NETWORK, ERROR_CODE_NETWORK, backCall);
        }
    }

    private void failureHandle(String strMsg, int type, int errcode, final BaseNetCallBack<ResponseBean> backCall) {
        try {
            backCall.onFailure(strMsg, type, errcode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Throws unless an earlier getData set mJSONObject with a non-empty "customer_id"; otherwise
     * it returns a fixed code-0 response without contacting the server.
     */
    private ResponseBean test() {
        if (mJSONObject == null) {
            throw new RuntimeException("jsonObject is null");
        }
        String customerId = "";
        try {
            customerId = mJSONObject.getString("customer_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (customerId == null || "".equals(customerId)) {
            throw new RuntimeException("customer_id is null");
        }

        ResponseBean bean = new ResponseBean();
        bean.setCode(0);
        bean.setMsg("logout in success");
        return bean;
    }
}
