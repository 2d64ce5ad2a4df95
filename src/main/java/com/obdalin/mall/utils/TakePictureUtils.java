package com.obdalin.mall.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.obdalin.mall.base.MyApplication;
import com.obdalin.mall.net.base.CallBack;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Takes a photo with the camera app into a given file, and makes a scaled-down JPEG copy of a
 * picture for upload (the copies live in the cache folder; Utils.delJPGFile clears them).
 */
public class TakePictureUtils {

    /** The longer side of a resized copy is at most this many pixels. */
    private static final int MAX_SIDE = 1280;
    private Activity mActivity;

    public TakePictureUtils(Activity activity) {
        mActivity = activity;
    }

    /**
     * Opens the camera app; the photo is written to path and the result comes back to the
     * activity's onActivityResult with requestCode.
     */
    public void getCamera(int requestCode, String path) {
        try {
            Uri uri = FileProvider.getUriForFile(mActivity, "com.obdalin.mall.installapk", new File(path));
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            mActivity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes a copy of the picture at path, halved until its longer side is at most MAX_SIDE, as
     * a JPEG in the cache folder: onSuccess(message, copy's path). If the picture cannot be
     * read or written: onFailure(path, 0, 0), so the caller can fall back to the original.
     */
    public static void resizeBitmap(String path, CallBack callBack) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int sampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) {
                callBack.onFailure(path, 0, 0);
                return;
            }
            File file = new File(MyApplication.getGlobalContextContext().getCacheDir(),
                    System.currentTimeMillis() + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.flush();
            out.close();
            bitmap.recycle();
            callBack.onSuccess("压缩成功", file.getPath());
        } catch (Exception e) {
            e.printStackTrace();
            callBack.onFailure(path, 0, 0);
        }
    }
}
