/*
 * Shows the app name and the installed version on the about screen. The base onCreate inflates the
 * layout and runs findViews before this onCreate continues, so both text views are already bound
 * when they are filled.
 */
package com.obdalin.mall.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.obdalin.mall.R;
import com.obdalin.mall.base.BaseActivity;
import com.obdalin.mall.constant.GlobalParams;

/**
 * 关于我们：显示应用名称和版本号。
 */
public class AboutObdalinMallActivity extends BaseActivity {

    private TextView tv_app_name;
    private TextView tv_version;

    @Override
    protected int setContentView() {
        return R.layout.activity_about_obdalin_mall;
    }

    @Override
    protected void findViews() {
        tv_app_name = (TextView) findViewById(R.id.tv_app_name);
        tv_version = (TextView) findViewById(R.id.tv_version);
    }

    @Override
    protected void setListensers() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tv_app_name.setText(GlobalParams.getAppName(mContext));
        try {
            // Reads the versionName of this app's own package; if the lookup throws, the error is
            // only logged and the version text stays as the layout set it.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            tv_version.setText(getString(R.string.about_version, versionName));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
