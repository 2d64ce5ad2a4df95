/*
 * Collects a bank name and a card number and sends them, together with the current user's id,
 * through BindBankCard. On success it posts the refresh_verify_center event over EventBus and
 * closes the screen. The failure callback is empty, so after a failed request the screen stays
 * open and keeps what was typed.
 */
package com.obdalin.mall.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obdalin.mall.R;
import com.obdalin.mall.base.BaseActivity;
import com.obdalin.mall.model.ResponseBean;
import com.obdalin.mall.model.eventbus.BaseEventBusBean;
import com.obdalin.mall.net.api.BindBankCard;
import com.obdalin.mall.net.base.BaseNetCallBack;
import com.obdalin.mall.utils.ToastUtil;
import com.obdalin.mall.utils.UserUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定银行卡：填写开户银行和卡号提交，成功后通知认证中心刷新并关闭。
 */
public class AddBankCardActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_bank_name;
    private EditText et_card_num;
    private Button bt_confirm;

    @Override
    protected int setContentView() {
        return R.layout.activity_add_bank_card;
    }

    @Override
    protected void findViews() {
        et_bank_name = (EditText) findViewById(R.id.et_bank_name);
        et_card_num = (EditText) findViewById(R.id.et_card_num);
        bt_confirm = (Button) findViewById(R.id.bt_confirm);
    }

    @Override
    protected void setListensers() {
        // Only bt_confirm gets this listener, so onClick only ever sees that id.
        bt_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_confirm:
                bindBankCard();
                break;
            default:
                break;
        }
    }

    /**
     * 提交银行卡
     */
    private void bindBankCard() {
        // Both inputs are trimmed first, so a field holding only spaces counts as empty and stops
        // at the toast without sending anything.
        String bankName = et_bank_name.getText().toString().trim();
        String cardNum = et_card_num.getText().toString().trim();
        if ("".equals(bankName) || "".equals(cardNum)) {
            ToastUtil.showToast(mContext, "请填写完整");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            // These three keys form the request body; customer_id comes from the stored user, not
            // from the form.
            jsonObject.put("customer_id", UserUtil.getId(mContext));
            jsonObject.put("bank_name", bankName);
            jsonObject.put("card_num", cardNum);
            new BindBankCard(mContext).bindBankCard(jsonObject, bt_confirm, true, new BaseNetCallBack<ResponseBean>() {
                @Override
                public void onSuccess(ResponseBean responseBean) {
                    ToastUtil.showToast(mContext, "银行卡绑定成功");
                    // ContactsInfoActivity posts the same event name, so either screen triggers
                    // the same refresh. The event is posted before backActivity finishes this
                    // screen.
                    EventBus.getDefault().post(new BaseEventBusBean("refresh_verify_center"));
                    backActivity();
                }

                @Override
                public void onFailure(String msg, int errorType, int errorCode) {
                }
            });
        } catch (JSONException e) {
            // A JSONException while building the body is only logged; no request is sent and the
            // user sees no message.
            e.printStackTrace();
        }
    }
}
