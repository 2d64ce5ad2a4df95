/*
 * Shows text through Toast.makeText and show; the two-argument form fixes the duration at
 * LENGTH_SHORT.
 */
package com.obdalin.mall.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a short message as a toast.
 */
public class ToastUtil {

    public static void showToast(Context context, String msg) {
        showToast(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String msg, int duration) {
        Toast.makeText(context, msg, duration).show();
    }
}
