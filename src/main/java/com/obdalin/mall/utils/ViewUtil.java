/*
 * Holds a single KProgressHUD spinner in a static field so any caller can show or close it.
 * createLoadingDialog does nothing while one is showing, and cancelLoadingDialog dismisses it and
 * clears the field.
 */
package com.obdalin.mall.utils;

import android.content.Context;
import android.util.Log;

import com.kaopiz.kprogresshud.KProgressHUD;

public class ViewUtil {

    /**
     * It keeps the Context given to create until cancelLoadingDialog sets it to null.
     */
    public static KProgressHUD hud;

    public static void cancelLoadingDialog() {

        if(hud == null){
            return;
        }
        if (hud.isShowing()){
            hud.dismiss();
        }
        hud = null;
    }

    public static void createLoadingDialog(Context context, String text, boolean cancelable) {
        // A second request while one is showing is ignored, even if its text differs.
        if(hud != null && hud.isShowing()){
            return;
        }
        try {
            hud = KProgressHUD.create(context)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setDimAmount(0.5f)
                    .setLabel(text)
                    .setCancellable(cancelable)
                    .show();
        }catch (Exception e){
            // If building or showing fails, the exception is only logged and hud keeps its earlier
            // value.
            Log.d("maibeimalldialog",e.toString());
        }

    }

}
