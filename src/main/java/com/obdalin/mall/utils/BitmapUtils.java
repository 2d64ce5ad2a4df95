package com.obdalin.mall.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;

/**
 * Opens the system gallery to pick a picture; the choice comes back to the activity's
 * onActivityResult with requestCode (the Uri in the result Intent's data).
 */
public class BitmapUtils {

    public static void getoSystemPhoto(Context context, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }
}
