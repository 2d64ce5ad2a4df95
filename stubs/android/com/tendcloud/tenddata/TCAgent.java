// Stand-in for the TalkingData analytics SDK (com.tendcloud.tenddata), which no registry serves.
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Analytics calls; nothing is sent anywhere, each call is only logged.
 */
public class TCAgent {
    private static final String TAG = "TCAgent";

    public static void onPageStart(Context context, String pageName) {
        Log.d(TAG, "onPageStart " + pageName);
    }

    public static void onLogin(String accountId, TDAccount.AccountType type, String name) {
        Log.d(TAG, "onLogin " + accountId + " " + type + " " + name);
    }

    public static void onEvent(Context context, String eventId, String label, Map<String, Object> map) {
        Log.d(TAG, "onEvent " + eventId + " " + label + " " + map);
    }
}
