/*
 * Static help screen; all its text comes from the layout, so it binds no views and sets no
 * listeners.
 */
package com.obdalin.mall.activity;

import com.obdalin.mall.R;
import com.obdalin.mall.base.BaseActivity;

/**
 * 帮助中心：显示常见问题的说明文字（均在布局里引用字符串资源）。
 */
public class HelpCenterActivity extends BaseActivity {

    @Override
    protected int setContentView() {
        return R.layout.activity_help_center;
    }

    @Override
    protected void findViews() {
    }

    @Override
    protected void setListensers() {
    }
}
