/*
 * Copies the stored user id and token into the WebView cookie store for COMMONURI.
 */
package com.obdalin.mall.utils;

import android.content.Context;
import android.webkit.CookieManager;

import com.obdalin.mall.base.MyApplication;
import com.obdalin.mall.constant.NetConstantValue;

/**
 * Gives the server's web pages the logged-in user: cookies customer_id and token for
 * NetConstantValue.COMMONURI.
 */
public class CookieUtils {

    public static void setCookies() {
        Context context = MyApplication.getGlobalContextContext();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // setCookie takes one name=value pair per call, hence two calls.
        cookieManager.setCookie(NetConstantValue.COMMONURI, "customer_id=" + UserUtil.getId(context));
        cookieManager.setCookie(NetConstantValue.COMMONURI, "token=" + UserUtil.getToken());
        // flush writes the cookies to persistent storage right away rather than later.
        cookieManager.flush();
    }
}
