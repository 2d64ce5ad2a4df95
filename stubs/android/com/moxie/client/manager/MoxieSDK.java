// Stand-in for the Moxie data-import SDK (com.moxie.client), which no registry serves.
package com.moxie.client.manager;

import android.app.Activity;

import com.moxie.client.model.MxParam;

/**
 * Starts a data import. The real service has its own screens and servers; this stand-in reports at once
 * that the user logged in (code 2) and then that the import of the param's function is done (code 1).
 */
public class MoxieSDK {
    private static MoxieSDK sInstance;

    public static synchronized MoxieSDK getInstance() {
        if (sInstance == null) {
            sInstance = new MoxieSDK();
        }
        return sInstance;
    }

    public void start(Activity activity, MxParam mxParam, MoxieCallBack callBack) {
        MoxieContext context = new MoxieContext();
        callBack.callback(context, new MoxieCallBackData(2, true, mxParam.getFunction()));
        callBack.callback(context, new MoxieCallBackData(1, true, mxParam.getFunction()));
    }
}
