/*
 * Payment confirmation screen: shows the price of the commodity passed under "bean" with fixed
 * cash-on-delivery and two-hour texts, and the confirm button posts repay_id, commodity_id and
 * customer_id through the ConfirmPay request. On success it opens PaySuccessActivity with the
 * reply's data under "result" and the commodity under "data". The commodity_id sent is the one
 * CommodityDetailActivity copied onto the data object.
 */
package com.obdalin.mall.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obdalin.mall.R;
import com.obdalin.mall.base.BaseActivity;
import com.obdalin.mall.base.MyApplication;
import com.obdalin.mall.model.CommodityDetail;
import com.obdalin.mall.model.ConfirmPayBean;
import com.obdalin.mall.net.api.ConfirmPay;
import com.obdalin.mall.net.base.BaseNetCallBack;
import com.obdalin.mall.utils.BigDecimalUtil;
import com.obdalin.mall.utils.TelephoneUtils;
import com.obdalin.mall.utils.UserUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认支付页面
 */

public class ConfirmPayActivity extends BaseActivity implements View.OnClickListener {
    private Button bt_confirm;
    private TextView tv_time;
    private TextView tv_repay_type;
    private TextView tv_price;
    /**
     * Package-visible and read by the payment callback, which forwards it to PaySuccessActivity.
     */
    CommodityDetail.CommodityDetailData data;
    @Override
    protected int setContentView() {
        return R.layout.activity_confirm_pay;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         data= (CommodityDetail.CommodityDetailData) getIntent().getExtras().getSerializable("bean");
        // With no commodity the labels are left as laid out.
        if (data==null){
            return;
        }

        // Formatted through BigDecimalUtil with 2 as the second argument, as on the order screen.
        tv_price.setText(BigDecimalUtil.transferAmountToBigDecimal(data.getPrice(),2));
        tv_repay_type.setText("货到付款");
        tv_time.setText("2小时内");
    }

    @Override
    protected void setListensers() {
        bt_confirm.setOnClickListener(this);
    }

    @Override
    protected void findViews() {
        bt_confirm= (Button) findViewById(R.id.bt_confirm);
        tv_price= (TextView) findViewById(R.id.tv_price);
        tv_time= (TextView) findViewById(R.id.tv_time);
        tv_repay_type= (TextView) findViewById(R.id.tv_repay_type);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_confirm:
                payConfirm();
                break;
        }
    }

    /**
     * 请求支付
     */
    private void payConfirm() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("repay_id",data.getRepay_id());
            jsonObject.put("commodity_id",data.getCommodity_id());
            jsonObject.put("customer_id", UserUtil.getId(mContext));
            ConfirmPay confirmPay = new ConfirmPay(mContext);
            confirmPay.getData(jsonObject, bt_confirm, true, new BaseNetCallBack<ConfirmPayBean>() {

                @Override
                public void onSuccess(ConfirmPayBean confirmPayResult) {
                    Bundle bundle=new Bundle();
                    bundle.putSerializable("result",confirmPayResult.getData());
                    bundle.putSerializable("data",data);
                    gotoActivity(mContext,PaySuccessActivity.class,bundle);
                }

                // This callback does nothing on failure, so the screen stays as it is.
                @Override
                public void onFailure(String msg, int errorType, int errorCode) {

                }

            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 显示成功弹窗
     */
    private void showSuccessDialog(){
        // Inflates a centered popup 200 narrower than getWindowWidth and calls changeDark once it
        // is shown; its home button calls changeLight, dismisses the popup and then calls the
        // application's clearTempActivityInBackStack with MainActivity.
        View popupView = LayoutInflater.from(mContext).inflate(R.layout.success_dialog_view, null);
        final PopupWindow popWinActivity = new PopupWindow(popupView, TelephoneUtils.getWindowWidth(mContext) - 200, ViewGroup.LayoutParams.WRAP_CONTENT);
        Button bt_gohome = (Button) popupView.findViewById(R.id.bt_gohome);
        bt_gohome.setOnClickListener(new View.OnClickListener() {//返回首页
            @Override
            public void onClick(View v) {
                TelephoneUtils.changeLight(mContext);
                popWinActivity.dismiss();
                ((MyApplication) getApplication()).clearTempActivityInBackStack(MainActivity.class);
            }
        });

        popWinActivity.setOutsideTouchable(false);
        final View parentLayout = getWindow().getDecorView();
        popWinActivity.showAtLocation(parentLayout, Gravity.CENTER, 0, 0);

        TelephoneUtils.changeDark(mContext);
    }
}
