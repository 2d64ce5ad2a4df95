/*
 * Turns a page's analytics request into one TCAgent call: execute parses the JSON after the first
 * colon of url, branches on functionName and reads the call's arguments by position. Callers share
 * one lazily created instance through GetInstance, and that instance holds no state of its own.
 */
package com.obdalin.mall.utils;

import android.app.Activity;
import android.webkit.WebView;

import com.tendcloud.tenddata.TCAgent;
import com.tendcloud.tenddata.TDAccount;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Hands the analytics calls of the web pages to TCAgent. A page asks by loading
 * "talkingdata:{json}" (WebActivity URL-decodes it first), the JSON being
 * {"functionName": name, "arguments": [...]}:
 * onEvent [eventId, label, {params}], onPageStart [pageName], onLogin [accountId, name].
 */
public class TalkingDataHTML {

    private static TalkingDataHTML sInstance;

    public static TalkingDataHTML GetInstance() {
        if (sInstance == null) {
            sInstance = new TalkingDataHTML();
        }
        return sInstance;
    }

    public void execute(Activity activity, String url, WebView webView) {
        try {
            // indexOf returns -1 when there is no colon, so the whole url is then parsed as JSON;
            // a parse failure ends in the catch below.
            JSONObject call = new JSONObject(url.substring(url.indexOf(':') + 1));
            String functionName = call.getString("functionName");
            JSONArray arguments = call.getJSONArray("arguments");
            if ("onEvent".equals(functionName)) {
                Map<String, Object> params = new HashMap<String, Object>();
                // optJSONObject gives null when position 2 is missing or not an object, so the
                // event is then sent with an empty params map.
                JSONObject object = arguments.optJSONObject(2);
                if (object != null) {
                    Iterator<String> keys = object.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        params.put(key, object.get(key));
                    }
                }
                // optString yields an empty string for a missing position instead of throwing.
                TCAgent.onEvent(activity, arguments.optString(0), arguments.optString(1), params);
            } else if ("onPageStart".equals(functionName)) {
                TCAgent.onPageStart(activity, arguments.optString(0));
            } else if ("onLogin".equals(functionName)) {
                TCAgent.onLogin(arguments.optString(0), TDAccount.AccountType.REGISTERED, arguments.optString(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
