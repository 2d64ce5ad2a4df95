/*
 * Fetches an AuthList: it signs the caller's JSON, posts it to the URL read at construction, and
 * parses the reply into an AuthList with its basic and optional entry lists. The anonymous
 * CallBack sends a raw reply to successHandle and failure details to failureHandle, and both end
 * in the caller's BaseNetCallBack. mJsonObject holds the most recent signing result and is
 * replaced on every call whose signing does not throw.
 */
package com.obdalin.mall.net.api;

import android.content.Context;
import android.view.View;

import com.obdalin.mall.constant.NetConstantValue;
import com.obdalin.mall.model.AuthList;
import com.obdalin.mall.net.base.BaseNetCallBack;
import com.obdalin.mall.net.base.CallBack;
import com.obdalin.mall.net.base.NetBase;
import com.obdalin.mall.utils.GsonUtil;
import com.obdalin.mall.utils.SignUtils;

import org.json.JSONObject;

public class GetAuthList extends NetBase{
    private Context mContext;
    private String url;
    private JSONObject mJsonObject;

    public GetAuthList(Context context) {
        super(context);
        this.mContext = context;
        // Read once per instance; url is private and never reassigned.
        url = NetConstantValue.getAuthList();
    }

    public void getData(final JSONObject object, View view,
                        boolean showLoading, final BaseNetCallBack<AuthList> callBack) {
        try {
            // A null signed object ends the call with no callback. An exception while signing or
            // posting is reported through onFailure.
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
            // Uses the same type and code as parse failures, so the caller sees one network-style
            // error for any exception on this path.
            failureHandle(e.toString(), ERROR_TYPE_NETWORK, ERROR_CODE_NETWORK, callBack);
        }
    }

    /**
     * An exception from parsing or from the caller's onSuccess is printed and reported through
     * onFailure.
     */
    private void successHandle(String result,
                               BaseNetCallBack<AuthList> callBack) {
        try {
            // The parsed AuthList goes straight to the caller; its lists are not checked for
            // content here.
            AuthList authList = GsonUtil.json2bean(result, AuthList.class);
            callBack.onSuccess(authList);
        } catch (Exception e) {
            e.printStackTrace();
            // Since onSuccess runs inside the try, a callback that throws gets onFailure too, for
            // a reply it already received.
            failureHandle(e.toString(), ERROR_TYPE_NETWORK, ERROR_CODE_NETWORK, callBack);
        }
    }

    private void failureHandle(String failureMsg, int errorType,
                               int errorCode, BaseNetCallBack<AuthList> callBack) {
        try {
            callBack.onFailure(failureMsg, errorType, errorCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
