/*
 * Logout screen. The button removes the stored user through UserUtil and posts refresh_home_action
 * with refresh_my_page_action attached. It then closes the screen.
 */
package com.obdalin.mall.activity;

import android.view.View;
import android.widget.Button;

import com.obdalin.mall.R;
import com.obdalin.mall.base.BaseActivity;
import com.obdalin.mall.model.eventbus.BaseEventBusBean;
import com.obdalin.mall.utils.ToastUtil;
import com.obdalin.mall.utils.UserUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * 设置：退出登录，清除用户信息后通知首页和我的页面刷新并关闭。
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private Button bt_logout;

    @Override
    protected int setContentView() {
        return R.layout.activity_setting;
    }

    @Override
    protected void findViews() {
        bt_logout = (Button) findViewById(R.id.bt_logout);
    }

    @Override
    protected void setListensers() {
        bt_logout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_logout:
                // The user is removed before the event is posted, so listeners that reload on the
                // event already see the logged-out state.
                UserUtil.removeUser(mContext);
                ToastUtil.showToast(mContext, "已退出登录");
                BaseEventBusBean bean = new BaseEventBusBean("refresh_home_action");
                bean.addMsg("refresh_my_page_action");
                EventBus.getDefault().post(bean);
                backActivity();
                break;
            default:
                break;
        }
    }
}
