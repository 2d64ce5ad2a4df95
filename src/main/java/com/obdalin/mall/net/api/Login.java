/*
 * Logs a user in by sending the caller's JSON to the login URL and reporting the reply through a
 * BaseNetCallBack. Login transforms any "password" field, signs the object with SignUtils, and
 * posts it; the anonymous CallBack sends the raw reply to successHandle or failureHandle. On
 * success the reply is parsed into a LoginBean, the login is reported to TCAgent, and when a token
 * comes back the user's details and cookies are saved before the caller hears of it. mJSONObject
 * keeps the last signed request, which test() reads.
 */
package com.obdalin.mall.net.api;

import android.content.Context;

import com.obdalin.mall.constant.NetConstantValue;
import com.obdalin.mall.model.LoginBean;
import com.obdalin.mall.model.ResponseBean;
import com.obdalin.mall.net.base.BaseNetCallBack;
import com.obdalin.mall.net.base.CallBack;
import com.obdalin.mall.net.base.NetBase;
import com.obdalin.mall.utils.CookieUtils;
import com.obdalin.mall.utils.GsonUtil;
import com.obdalin.mall.utils.SignUtils;
import com.obdalin.mall.utils.UserUtil;
import com.obdalin.mall.utils.Utils;
import com.ta.utdid2.android.utils.StringUtils;
import com.tendcloud.tenddata.TCAgent;
import com.tendcloud.tenddata.TDAccount;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class Note: 登录
 * Class Name:Login
 */
public class Login extends NetBase {
    private String mUrl;
    private Context mContext;
    private JSONObject mJSONObject;
    private boolean isRelease = true;

    public Login(Context context) {
        super(context);
        mContext = context;
        // Both branches call NetConstantValue.getLoginUrl(), so the URL does not depend on
        // isRelease.
        mUrl = isRelease ? NetConstantValue.getLoginUrl() : NetConstantValue.getLoginUrl();
    }

    /**
     * Changes the caller's object in place, so after the call the caller's "password" holds the
     * transformed value; when the key is absent the object is left as it was.
     */
    private void encryptPassowrd(JSONObject jsonObject) throws JSONException {
        if (SignUtils.copyIterator(jsonObject.keys()).contains("password")) {
            jsonObject.put("password", Utils.MD5SHA1AndReverse(jsonObject.getString("password")));
        }
    }

    /**
     * If signing returns null, or any step throws before the post, the method returns with neither
     * callback method called.
     */
    public void Login(JSONObject jsonObject, final BaseNetCallBack<LoginBean> mResponseCallBack) {
        try {
            encryptPassowrd(jsonObject);
            //加密
            mJSONObject = SignUtils.signJsonNotContainList(jsonObject);
            if (mJSONObject == null) {
                return;
            }
            // A null view and true show are passed to the base POST for every login.
            getDataFromServerByPost(mUrl, mJSONObject, null, true, new CallBack() {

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
     * Any exception here, including a reply with no data block, is sent to failureHandle as a
     * network error. An exception thrown by the caller's onSuccess goes there too, so one reply
     * can reach both callback methods.
     */
    private void successHandle(String result, BaseNetCallBack<LoginBean> backCall) {
        try {
            LoginBean bean = GsonUtil.json2bean(result, LoginBean.class);
            String token = bean.getData().getToken();
            // Runs before the token check, so the login is reported even when no token comes back;
            // the customer id is passed twice, once as the id and once as the name.
            TCAgent.onLogin(bean.getData().getCustomer_id(), TDAccount.AccountType.REGISTERED, bean.getData().getCustomer_id());
            // Details are stored only for a non-empty token, but the bean goes to onSuccess in
            // both cases, so callers must check the token themselves.
            if (!StringUtils.isEmpty(token)) {
                UserUtil.setToken(token);
                UserUtil.setId(mContext, bean.getData().getCustomer_id());
                UserUtil.setRealName(mContext, bean.getData().getUser_name());
                UserUtil.setIdCardNum(mContext, bean.getData().getId_card_num());
                UserUtil.setMobile(mContext, bean.getData().getUser_mobile());
                UserUtil.setFacePassScore(mContext, bean.getData().getFace_pass_score());
                CookieUtils.setCookies();
            }
            {
                backCall.onSuccess(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
            failureHandle(e.toString(), ERROR_TYPE_NETWORK, ERROR_CODE_NETWORK, backCall);
        }
    }

    private void failureHandle(String strMsg, int type, int errcode, final BaseNetCallBack<LoginBean> backCall) {
        try {
            backCall.onFailure(strMsg, type, errcode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs a prior Login call that set mJSONObject, plus a non-empty "customer_id" in it; a
     * missing key leaves customerId empty and throws. Builds a code-0 response without any network
     * call.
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
