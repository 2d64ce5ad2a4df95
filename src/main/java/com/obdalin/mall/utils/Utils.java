package com.obdalin.mall.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.io.File;
import java.security.MessageDigest;
import java.util.List;

/**
 * Hashing and small helpers.
 * <p>
 * MD5SHA1AndReverse(s), the password hash sent to the server:
 * h1 = lowercase hex MD5 of the UTF-8 bytes of s; h2 = lowercase hex SHA-1 of the UTF-8 bytes
 * of h1; the result is h2 reversed (its 40 characters in reverse order).
 */
public class Utils {

    public static String MD5SHA1AndReverse(String s) {
        String sha1 = digestHex("SHA-1", md5(s));
        return new StringBuilder(sha1).reverse().toString();
    }

    /**
     * Deletes the resized .jpg copies TakePictureUtils.resizeBitmap left in the cache folder.
     */
    public static void delJPGFile(Activity activity) {
        File[] files = activity.getCacheDir().listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile() && file.getName().toLowerCase().endsWith(".jpg")) {
                file.delete();
            }
        }
    }

    /**
     * The class name of the activity on top of this app's task, "" when there is none.
     */
    public static String getTopActivityName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return "";
        }
        return tasks.get(0).topActivity.getClassName();
    }

    /** Lowercase hex MD5 of the UTF-8 bytes of s. */
    static String md5(String s) {
        return digestHex("MD5", s);
    }

    private static String digestHex(String algorithm, String s) {
        try {
            byte[] bytes = MessageDigest.getInstance(algorithm).digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
