/*
 * Entry screen that passes its intent extras unchanged to MainActivity and finishes at once.
 * Because it finishes right away, it does not stay behind MainActivity in the back stack.
 */
package com.obdalin.mall.activity;

import android.os.Bundle;

import com.obdalin.mall.R;
import com.obdalin.mall.base.BaseActivity;

/**
 * 启动页：把收到的参数原样带给首页 MainActivity，然后关闭自己。
 */
public class NavigationActivity extends BaseActivity {

    @Override
    protected int setContentView() {
        return R.layout.activity_navigation;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // gotoActivity skips putExtras when getExtras() is null, so a launch with no extras still
        // reaches MainActivity.
        gotoActivity(mContext, MainActivity.class, getIntent().getExtras());
        finish();
    }

    @Override
    protected void findViews() {
    }

    @Override
    protected void setListensers() {
    }
}
