/*
 * Dims or restores the host window by setting its alpha; the stored Context must be an Activity,
 * otherwise the casts throw ClassCastException.
 */
package com.obdalin.mall.idcardlibrary.util;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

public class TelephoneScreenChangeUtils {
    Context mContext;

    public TelephoneScreenChangeUtils(Context context){
        this.mContext = context;
    }

    public void changeDark(){
        WindowManager.LayoutParams lp = ((Activity)mContext).getWindow().getAttributes();
        // Alpha runs from 0 to 1; 0.4f leaves the window at 40% opacity until changeLight resets
        // it to 1f.
        lp.alpha = 0.4f;
        ((Activity)mContext).getWindow().setAttributes(lp);
    }

    public void changeLight(){
        WindowManager.LayoutParams lp = ((Activity)mContext).getWindow().getAttributes();
        lp.alpha = 1f;
        ((Activity)mContext).getWindow().setAttributes(lp);
    }
}
