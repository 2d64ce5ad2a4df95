package com.obdalin.mall.utils;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;

import com.obdalin.mall.idcardlibrary.util.TelephoneScreenChangeUtils;

/**
 * Device helpers: dimming the window behind a popup (context must be an Activity), the device
 * id's MD5, a folder path on external storage and the window width.
 */
public class TelephoneUtils {

    public static void changeDark(Context context) {
        new TelephoneScreenChangeUtils(context).changeDark();
    }

    public static void changeLight(Context context) {
        new TelephoneScreenChangeUtils(context).changeLight();
    }

    /**
     * Lowercase hex MD5 of the device's ANDROID_ID.
     */
    public static String getDeiceIdMd5(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return Utils.md5(androidId == null ? "" : androidId);
    }

    /**
     * The path of folder dirName at the root of external storage (not created here).
     */
    public static String getPath(String dirName) {
        return Environment.getExternalStorageDirectory().getPath() + "/" + dirName;
    }

    public static int getWindowWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
