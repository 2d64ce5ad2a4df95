/*
 * Shows the refund details for one order and submits the refund after the user agrees to the
 * terms. On creation it requests refund info for the intent's order_id and, once data arrives,
 * fills the amount, time, fee, arrival, bank, principal, interest and per-repayment fields. The
 * confirm button works only when the agreement box is checked: it fetches the partner agreements
 * for that refund and shows them in a bottom popup, where each entry opens in WebActivity.
 * Confirming in the popup dismisses it and sends the refund, whose success posts a home-refresh
 * event and returns the back stack to MainActivity.
 */
package com.obdalin.mall.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obdalin.mall.R;
import com.obdalin.mall.adapter.ProsAdapter;
import com.obdalin.mall.base.BaseActivity;
import com.obdalin.mall.base.MyApplication;
import com.obdalin.mall.model.GetThirdProBean;
import com.obdalin.mall.model.RefundInfoBean;
import com.obdalin.mall.model.ResponseBean;
import com.obdalin.mall.model.eventbus.BaseEventBusBean;
import com.obdalin.mall.net.api.GetRefundInfo;
import com.obdalin.mall.net.api.GetThirdPro;
import com.obdalin.mall.net.api.Refund;
import com.obdalin.mall.net.base.BaseNetCallBack;
import com.obdalin.mall.utils.BigDecimalUtil;
import com.obdalin.mall.utils.TelephoneUtils;
import com.obdalin.mall.utils.ToastUtil;
import com.obdalin.mall.utils.UserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 确认提交退款
 * */
public class ConfirmRefundActivity extends BaseActivity implements View.OnClickListener {

    private Button bt_confirm;
    private TextView tv_amount, tv_time, tv_server_amount, tv_arrival_amount, tv_bank_name, tv_repay_amount, tv_interest, tv_repay_each;
    private CheckBox cb_agree;
    /**
     * Refund details from the last successful info request. It stays null until then, and
     * getThirdPro does nothing while it is null, so the confirm button has no effect before
     * loading finishes.
     */
    private RefundInfoBean.Data data;

    /**
     * Agreement entries from the latest getThirdPro response; the popup's adapter and its item
     * click handler both read this list.
     */
    private List<GetThirdProBean.GetThirdProDataBean> prosList;

    @Override
    protected int setContentView() {
        return R.layout.activity_confirm_refund;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getRefundInfo();
    }

    @Override
    protected void findViews() {
        bt_confirm = (Button) findViewById(R.id.bt_confirm);
        tv_amount = (TextView) findViewById(R.id.tv_amount);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_server_amount = (TextView) findViewById(R.id.tv_server_amount);
        tv_arrival_amount = (TextView) findViewById(R.id.tv_arrival_amount);
        tv_bank_name = (TextView) findViewById(R.id.tv_bank_name);
        tv_repay_amount = (TextView) findViewById(R.id.tv_repay_amount);
        tv_interest = (TextView) findViewById(R.id.tv_interest);
        tv_repay_each = (TextView) findViewById(R.id.tv_repay_each);
        cb_agree = (CheckBox) findViewById(R.id.cb_agree);
    }


    @Override
    protected void setListensers() {
        bt_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_confirm:
                // The agreement box must be checked before anything is sent; otherwise only a
                // toast appears and no request is made.
                if (cb_agree.isChecked()) {
                    getThirdPro();
                } else {
                    ToastUtil.showToast(mContext, "如需退款，需同意勾选此说明");
                }
                break;
            default:
        }
    }

    /**
     * 获取退款信息
     */
    private void getRefundInfo() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("customer_id", UserUtil.getId(mContext));
            // The launching intent must carry extras with order_id, because getExtras() returns
            // null when there are none; refund() reads the same key again.
            jsonObject.put("order_id", getIntent().getExtras().getString("order_id"));
            new GetRefundInfo(mContext).getData(jsonObject, bt_confirm, true,
                    new BaseNetCallBack<RefundInfoBean>() {
                        @Override
                        public void onSuccess(RefundInfoBean refundInfoBean) {
                            data = refundInfoBean.getData();
                            // A response without a data object leaves the views unfilled and data
                            // null, which keeps getThirdPro a no-op.
                            if (data != null){
                                updataView();
                            }
                        }

                        @Override
                        public void onFailure(String msg, int errorType, int errorCode) {
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void updataView() {
        // Every amount goes through BigDecimalUtil.transferAmountToBigDecimal with 2 as its second
        // argument before display, while the time is shown as received.
        tv_amount.setText(BigDecimalUtil.transferAmountToBigDecimal(data.getAmount(), 2));
        tv_time.setText(data.getTime());
        tv_server_amount.setText(BigDecimalUtil.transferAmountToBigDecimal(data.getService_fee(), 2));
        tv_arrival_amount.setText(BigDecimalUtil.transferAmountToBigDecimal(data.getArrival(), 2));
        String bank_num = data.getBank_num();
        // Only the last four characters of the card number are shown. For example, bank_num
        // "12345678" with bank name B gives "B(****5678)". The substring call needs bank_num to be
        // non-null and at least four characters long.
        tv_bank_name.setText(data.getBank_name() + "(****" + bank_num.substring(bank_num.length() - 4, bank_num.length()) + ")");
        tv_repay_amount.setText(BigDecimalUtil.transferAmountToBigDecimal(data.getPrincipal(), 2));
        tv_interest.setText(BigDecimalUtil.transferAmountToBigDecimal(data.getInterest(), 2));
        tv_repay_each.setText(BigDecimalUtil.transferAmountToBigDecimal(data.getRepay_amount(), 2));
    }

    /**
     * 获取合作协议
     */
    private void getThirdPro() {
        if (data == null)
            return;
        GetThirdPro getThirdPro = new GetThirdPro(mContext);
        JSONObject requestObject = new JSONObject();
        try {
            requestObject.put("customer_id", UserUtil.getId(mContext));
            // The agreement request is keyed by the loaded refund's amount and repay_id, so it
            // reflects whatever data the last info request returned.
            requestObject.put("amount", data.getAmount());
            requestObject.put("repay_id", data.getRepay_id());
            getThirdPro.getThirdPro(requestObject, bt_confirm, true, new BaseNetCallBack<GetThirdProBean>() {
                @Override
                public void onSuccess(GetThirdProBean thirdProBean) {
                    // A fresh list is built on every success, so a repeated confirm tap shows the
                    // new response instead of adding to the old one.
                    prosList = new ArrayList<>();
                    prosList.addAll(thirdProBean.getDatas());
                    // The popup is created only after prosList is set, because ProsPopWindow's
                    // constructor hands that list to its adapter.
                    showPopWindow();
                }

                @Override
                public void onFailure(String msg, int errorType, int errorCode) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("type", "getThirdProFail");
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showPopWindow() {
        Map<String, Object> map = new HashMap<>();
        map.put("type", "showThirdPro");
        ProsPopWindow prosPopWindow = new ProsPopWindow(this);
        // changeLight runs on every dismissal, whichever way it happens. This pairs it with the
        // changeDark call made right after the popup is shown.
        prosPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                TelephoneUtils.changeLight(mContext);
            }
        });
        // The popup is anchored at the bottom of the view with id activity_withdrawals_confirm and
        // spans the full width set in its constructor.
        prosPopWindow.showAtLocation((View) findViewById(R.id.activity_withdrawals_confirm), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        TelephoneUtils.changeDark(mContext);
    }

    /**
     * Bottom popup listing the agreements in a grid, with cancel and confirm buttons. It reads the
     * outer prosList and calls the outer refund() and gotoActivity.
     */
    public class ProsPopWindow extends PopupWindow {
        private GridView gv_pro_list;
        private Button btn_cancel, btn_confirm;
        private View view;

        @SuppressLint("InflateParams")
        public ProsPopWindow(Context mContext) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            view = inflater.inflate(R.layout.pop_pros_layout, null);
            btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("type", "cancel");
                    dismiss();
                }
            });
            btn_confirm = (Button) view.findViewById(R.id.btn_confirm);
            btn_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is dismissed before the refund request starts, so the dismissal's
                    // changeLight runs whatever the request's outcome.
                    dismiss();
                    refund();
                }
            });
            gv_pro_list = (GridView) view.findViewById(R.id.gv_pro_list);
            gv_pro_list.setAdapter(new ProsAdapter(mContext, prosList));
            gv_pro_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Map<String, Object> map = new HashMap<>();
                    // Tapping an agreement opens WebActivity with the entry's name as title and
                    // its url; the popup is not dismissed here.
                    map.put("from", prosList.get(position).getName());
                    Bundle bundle = new Bundle();
                    bundle.putString("title", prosList.get(position).getName());
                    bundle.putString("url", prosList.get(position).getUrl());
                    gotoActivity(mContext, WebActivity.class, bundle);
                }
            });
            // Outside touches are not used to close the popup; it closes through its buttons or
            // through the touch handler below.
            setOutsideTouchable(false);

            // 点击弹窗内容区域上方时关闭
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // An ACTION_UP whose y is less than pop_layout's top dismisses the popup. For
                    // example, with pop_layout starting at 300 px, a release at y=120 closes it,
                    // while one at y=450 does not. Returning true consumes every touch on the root
                    // view.
                    int height = view.findViewById(R.id.pop_layout).getTop();
                    int y = (int) event.getY();
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (y < height) {
                            dismiss();
                        }
                    }
                    return true;
                }
            });
            this.setContentView(view);
            this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            // Focusable, so the popup receives key events such as back ahead of the activity.
            this.setFocusable(true);
            // 0xb0000000 is black with alpha 0xb0 (176 of 255), a mostly opaque dark background
            // behind the content.
            ColorDrawable dw = new ColorDrawable(0xb0000000);
            this.setBackgroundDrawable(dw);
            this.setAnimationStyle(R.style.take_photo_anim);
        }
    }


    /**
     * 退款
     */
    private void refund() {
        JSONObject jsonObject = new JSONObject();
        try {
            // This is the same order_id extra as in getRefundInfo; the refund is identified only
            // by order and customer, not by the loaded repay_id.
            jsonObject.put("order_id", getIntent().getExtras().getString("order_id"));
            jsonObject.put("customer_id", UserUtil.getId(mContext));
            new Refund(mContext).getData(jsonObject, bt_confirm, true,
                    new BaseNetCallBack<ResponseBean>() {
                        @Override
                        public void onSuccess(ResponseBean responseBean) {
                            // On success, subscribers get a "refresh_home_action" event before the
                            // application's clearTempActivityInBackStack is handed
                            // MainActivity.class.
                            BaseEventBusBean baseEventBusBean = new BaseEventBusBean("refresh_home_action");
                            EventBus.getDefault().post(baseEventBusBean);
                            ((MyApplication) getApplication()).clearTempActivityInBackStack(MainActivity.class);
                        }

                        @Override
                        public void onFailure(String msg, int errorType, int errorCode) {
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
