/*
 * Submits ID card details: the caller's JSON is signed and posted to the save-ID-card URL, with
 * the loading indicator shown. On a reply, refresh events are posted on the default EventBus; the
 * reply is parsed into a SaveIdCardBean. Unless its qualified value is "0", the id_num and
 * real_name from the request are saved through UserUtil. The original request object is kept in
 * the callback so these fields can be read after the reply.
 */
package com.obdalin.mall.net.api;

import android.content.Context;

import com.obdalin.mall.constant.NetConstantValue;
import com.obdalin.mall.model.SaveIdCardBean;
import com.obdalin.mall.model.eventbus.BaseEventBusBean;
import com.obdalin.mall.net.base.BaseNetCallBack;
import com.obdalin.mall.net.base.CallBack;
import com.obdalin.mall.net.base.NetBase;
import com.obdalin.mall.utils.GsonUtil;
import com.obdalin.mall.utils.SignUtils;
import com.obdalin.mall.utils.UserUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 检测身份证信息
 */
public class SaveIdCardInformation extends NetBase {
    private String mUrl;
    private Context mContext;
    private JSONObject mJSONObject;

    public SaveIdCardInformation(Context context) {
        super(context);
        mContext = context;
        mUrl = NetConstantValue.getSaveIdCardInformationUrl();
    }

    public void saveIdCardInformation(JSONObject jsonObject, final BaseNetCallBack<SaveIdCardBean> mResponseCallBack) {
        try {
            //加密
            mJSONObject = SignUtils.signJsonNotContainList(jsonObject);
            if (mJSONObject == null) {
                return;
            }
            getDataFromServerByPost(mUrl, mJSONObject, null, true, new CallBack() {
                @Override
                public void onSuccess(String result, String url) {
                    // Passes the unsigned request object, because the saved id number and name are
                    // read from it and not from the reply.
                    successHandle(result, mResponseCallBack,jsonObject);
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

    private void successHandle(String result, BaseNetCallBack<SaveIdCardBean> backCall,JSONObject jsonObject) {
        try {
            // The refresh events go out before the reply is parsed, so they fire even when parsing
            // or the later steps fail.
            BaseEventBusBean baseEventBus = new BaseEventBusBean("refresh_verify_center");
            baseEventBus.addMsg("refresh_my_page_action");
            baseEventBus.addMsg("refresh_self_info");
            EventBus.getDefault().post(baseEventBus);



            SaveIdCardBean bean= GsonUtil.json2bean(result, SaveIdCardBean.class);
            // Any value except the string "0" counts as qualified, including a null value: with
            // qualified null, !"0".equals(null) is true and the details are stored.
            if(!"0".equals(bean.getData().getQualified())){
                // If the request lacks "id_num" or "real_name", getString throws; the caller then
                // gets onFailure after the refresh events have already been posted.
                UserUtil.setIdCardNum(mContext, jsonObject.getString("id_num"));
                UserUtil.setRealName(mContext, jsonObject.getString("real_name"));
                EventBus.getDefault().post(new BaseEventBusBean("refresh_my_page_action"));
            }


            // Called after the user details are stored, so the callback sees the updated values.
            backCall.onSuccess(bean);
        } catch (Exception e) {
            e.printStackTrace();
            failureHandle(e.toString(), ERROR_TYPE_NETWORK, ERROR_CODE_NETWORK, backCall);
        }
    }

    /**
     * Exceptions from the caller's onFailure are printed and not passed on.
     */
    private void failureHandle(String strMsg, int type, int errcode,
                               final BaseNetCallBack<SaveIdCardBean> backCall) {
        try {
            backCall.onFailure(strMsg, type, errcode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
