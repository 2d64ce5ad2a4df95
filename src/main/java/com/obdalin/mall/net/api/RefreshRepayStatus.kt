/*
 * Posts a signed JSON body to the repay-status refresh URL and hands the parsed
 * RefreshRepayStatusBean to a caller-supplied callback. refreshRepayStatus signs the input and
 * passes it to the inherited POST helper. The raw reply then goes to successHandle or
 * failureHandle. successHandle falls back to failureHandle when parsing fails, and failureHandle
 * catches exceptions thrown by the caller's callback. The URL is fixed once in init.
 */
package com.obdalin.mall.net.api

import android.content.Context
import android.view.View
import com.obdalin.mall.constant.NetConstantValue
import com.obdalin.mall.model.RefreshRepayStatusBean
import com.obdalin.mall.net.base.BaseNetCallBack
import com.obdalin.mall.net.base.CallBack
import com.obdalin.mall.net.base.NetBase
import com.obdalin.mall.utils.GsonUtil
import com.obdalin.mall.utils.SignUtils
import org.json.JSONObject

class RefreshRepayStatus(context: Context?) : NetBase(context) {
    private val url: String
    private val mContext: Context?
    fun refreshRepayStatus(jsonObject: JSONObject, view: View, isShowDialog: Boolean, callBack: BaseNetCallBack<RefreshRepayStatusBean>) {
        try {
            // The signed params, not jsonObject itself, are what get posted. An exception from
            // signing or from starting the request is only printed, so callBack hears neither
            // success nor failure.
            val params = SignUtils.signJsonNotContainList(jsonObject)
            getDataFromServerByPost(url, params, view, isShowDialog, object : CallBack {
                override fun onFailure(msg: String?, errorType: Int, errorCode: Int) {
                    // A null failure message is dropped, so callBack hears nothing for this
                    // request.
                    if (msg != null) {
                        failureHandle(msg, errorType, errorCode, callBack)
                    }
                }

                override fun onSuccess(result: String?, url: String?) {
                    // A null result is also dropped without any callback.
                    if (result != null) {
                        successHandle(result, callBack)
                    }
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun successHandle(result: String, mResponseCallBack: BaseNetCallBack<RefreshRepayStatusBean>) {
        // A parse error or an exception thrown inside callBack.onSuccess is printed and
        // reported through onFailure.
        try {
            val bean = GsonUtil.json2bean(result, RefreshRepayStatusBean::class.java)
            mResponseCallBack.onSuccess(bean)
        } catch (e: Exception) {
            e.printStackTrace()
            // Parse failures reuse the network error type and code, so callers cannot tell them
            // apart from transport failures by these values.
            failureHandle(e.toString(), ERROR_TYPE_NETWORK, ERROR_CODE_NETWORK, mResponseCallBack)
        }
    }

    private fun failureHandle(msg: String, errorType: Int, errorCode: Int, mResponseCallBack: BaseNetCallBack<RefreshRepayStatusBean>) {
        try {
            // An exception thrown by the caller's onFailure is caught here and printed, so it does
            // not reach the network layer or successHandle.
            mResponseCallBack.onFailure(msg, errorType, errorCode)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    init {
        // The URL is resolved once per instance, at construction.
        url = NetConstantValue.refreshRepayStatusUrl()
        mContext = context
    }
}
