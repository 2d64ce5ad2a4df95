/*
 * Entry point for ID card recognition. Its extra scan_id_card_key is 200 when coming from the
 * profile and 201 when coming from a web page. All extras are passed unchanged to
 * InputIdCardInfoActivity, and the screen finishes so that the fill-in screen replaces it.
 */
package com.obdalin.mall.activity;

import android.os.Bundle;

import com.obdalin.mall.R;
import com.obdalin.mall.base.BaseActivity;

/**
 * 身份证识别入口（extra scan_id_card_key：200 来自个人资料，201 来自网页）。这里没有扫描 SDK，
 * 直接带着收到的参数打开手动填写页 InputIdCardInfoActivity，然后关闭自己。
 */
public class ResultActivity extends BaseActivity {

    @Override
    protected int setContentView() {
        return R.layout.activity_result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gotoActivity(mContext, InputIdCardInfoActivity.class, getIntent().getExtras());
        finish();
    }

    @Override
    protected void findViews() {
    }

    @Override
    protected void setListensers() {
    }
}
