/*
 * Asks for the permissions a caller passes in, right away in onCreate. If all are granted, it ends
 * with RESULT_OK. If any is refused, a dialog that cannot be dismissed explains why, and both of
 * its buttons end the screen with PERMISSIONS_DENIED. Callers start it through the static
 * startActivityForResult and read the code in their own onActivityResult.
 */
package com.obdalin.mall.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

import com.obdalin.mall.R;
import com.obdalin.mall.base.BaseActivity;

/**
 * 权限申请页：申请调用方给出的权限，全部允许返回 RESULT_OK；被拒绝时弹出说明，
 * 可去应用设置页打开权限，返回 PERMISSIONS_DENIED。
 */
public class PermissionsActivity extends BaseActivity {

    /**
     * Value 1, the same as Activity.RESULT_FIRST_USER, so it cannot be mistaken for RESULT_OK (-1)
     * or RESULT_CANCELED (0).
     */
    public static final int PERMISSIONS_DENIED = 1;

    private static final String EXTRA_PERMISSIONS = "permissions";
    private static final String EXTRA_MESSAGE = "message";
    /**
     * Internal code that links requestPermissions to its callback; it is separate from the
     * requestCode the caller chooses.
     */
    private static final int PERMISSION_REQUEST_CODE = 0;

    private String[] mPermissions;
    private String mMessage;

    /**
     * The caller's requestCode is what comes back in its onActivityResult; the message becomes the
     * dialog text if a permission is refused.
     */
    public static void startActivityForResult(Activity activity, int requestCode, String[] permissions, String message) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        intent.putExtra(EXTRA_MESSAGE, message);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int setContentView() {
        return R.layout.activity_permissions;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPermissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        mMessage = getIntent().getStringExtra(EXTRA_MESSAGE);
        // The array comes from the extras, so this screen must be opened through
        // startActivityForResult for mPermissions to be set.
        ActivityCompat.requestPermissions(this, mPermissions, PERMISSION_REQUEST_CODE);
    }

    @Override
    protected void findViews() {
    }

    @Override
    protected void setListensers() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSION_REQUEST_CODE) {
            return;
        }
        // A single refusal among several permissions is enough to show the dialog. An empty
        // grantResults array skips the loop, and the screen then reports RESULT_OK.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                showMissingPermissionDialog();
                return;
            }
        }
        setResult(RESULT_OK);
        finish();
    }

    /**
     * 权限被拒绝：显示说明，“设置”打开本应用的设置页，两个按钮都以拒绝结束本页。
     */
    private void showMissingPermissionDialog() {
        // setCancelable(false) leaves only the two buttons, so the screen always finishes with
        // PERMISSIONS_DENIED instead of staying open behind a dismissed dialog.
        new AlertDialog.Builder(mContext)
                .setTitle("提示")
                .setMessage(mMessage)
                .setCancelable(false)
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // "package:" plus this app's name opens its own details page. The result
                        // is still PERMISSIONS_DENIED, because any change made there is not seen
                        // by this screen.
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivity(intent);
                        setResult(PERMISSIONS_DENIED);
                        finish();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(PERMISSIONS_DENIED);
                        finish();
                    }
                })
                .show();
    }
}
