/*
 * Shows the bought item's description and price, read from the serializable extra "data". The home
 * button posts refresh_home_action carrying change_top_to_mall. It then asks MyApplication to
 * clear the back stack down to MainActivity.
 */
package com.obdalin.mall.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obdalin.mall.R;
import com.obdalin.mall.base.BaseActivity;
import com.obdalin.mall.base.MyApplication;
import com.obdalin.mall.model.CommodityDetail;
import com.obdalin.mall.model.eventbus.BaseEventBusBean;
import com.obdalin.mall.utils.BigDecimalUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * 支付成功页：显示所购商品和金额（extra data），可返回首页。
 */
public class PaySuccessActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_commodity;
    private TextView tv_price;
    private Button bt_gohome;

    @Override
    protected int setContentView() {
        return R.layout.activity_pay_success;
    }

    @Override
    protected void findViews() {
        tv_commodity = (TextView) findViewById(R.id.tv_commodity);
        tv_price = (TextView) findViewById(R.id.tv_price);
        bt_gohome = (Button) findViewById(R.id.bt_gohome);
    }

    @Override
    protected void setListensers() {
        bt_gohome.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras() is null for an intent with no extras, so this screen must be started with a
        // bundle. If that bundle lacks the "data" key, the value is null and both texts stay as
        // the layout set them.
        CommodityDetail.CommodityDetailData data = (CommodityDetail.CommodityDetailData) getIntent().getExtras().getSerializable("data");
        if (data == null) {
            return;
        }
        tv_commodity.setText(data.getCommodity_desc());
        // The raw price passes through BigDecimalUtil with 2 as its second argument before it is
        // shown.
        tv_price.setText(BigDecimalUtil.transferAmountToBigDecimal(data.getPrice(), 2));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_gohome://返回首页
                BaseEventBusBean bean = new BaseEventBusBean("refresh_home_action");
                // The second message rides on the same event, so a single post carries both the
                // refresh and the mall-tab request.
                bean.addMsg("change_top_to_mall");
                EventBus.getDefault().post(bean);
                ((MyApplication) getApplication()).clearTempActivityInBackStack(MainActivity.class);
                break;
            default:
                break;
        }
    }
}
