/*
 * Edits the delivery address. Name, mobile and address are trimmed, checked for emptiness and sent
 * with the user's id through UpdateAddress. On success it posts refresh_address and closes. The
 * failure callback is empty, so a failed save leaves the form open with its input kept.
 */
package com.obdalin.mall.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obdalin.mall.R;
import com.obdalin.mall.base.BaseActivity;
import com.obdalin.mall.model.ResponseBean;
import com.obdalin.mall.model.eventbus.BaseEventBusBean;
import com.obdalin.mall.net.api.UpdateAddress;
import com.obdalin.mall.net.base.BaseNetCallBack;
import com.obdalin.mall.utils.ToastUtil;
import com.obdalin.mall.utils.UserUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改收货地址：填写收货人、手机号和地址保存到服务器，成功后通知地址页刷新并关闭。
 */
public class UpdateAddressActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_name;
    private EditText et_mobile;
    private EditText et_address;
    private Button bt_save;

    @Override
    protected int setContentView() {
        return R.layout.activity_update_address;
    }

    @Override
    protected void findViews() {
        et_name = (EditText) findViewById(R.id.et_name);
        et_mobile = (EditText) findViewById(R.id.et_mobile);
        et_address = (EditText) findViewById(R.id.et_address);
        bt_save = (Button) findViewById(R.id.bt_save);
    }

    @Override
    protected void setListensers() {
        // The only listener, so onClick only ever sees bt_save.
        bt_save.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_save:
                updateAddress();
                break;
            default:
                break;
        }
    }

    /**
     * 保存收货地址
     */
    private void updateAddress() {
        String name = et_name.getText().toString().trim();
        String mobile = et_mobile.getText().toString().trim();
        String address = et_address.getText().toString().trim();
        // All three fields are required after trimming. Only emptiness is checked; any non-empty
        // mobile text is sent as typed.
        if ("".equals(name) || "".equals(mobile) || "".equals(address)) {
            ToastUtil.showToast(mContext, "请填写完整");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            // Body keys for UpdateAddress; customer_id comes from the stored user.
            jsonObject.put("customer_id", UserUtil.getId(mContext));
            jsonObject.put("user_name", name);
            jsonObject.put("user_mobile", mobile);
            jsonObject.put("user_address", address);
            new UpdateAddress(mContext).updateAddress(jsonObject, bt_save, true, new BaseNetCallBack<ResponseBean>() {
                @Override
                public void onSuccess(ResponseBean responseBean) {
                    ToastUtil.showToast(mContext, "地址保存成功");
                    // The event is posted before this screen finishes.
                    EventBus.getDefault().post(new BaseEventBusBean("refresh_address"));
                    backActivity();
                }

                @Override
                public void onFailure(String msg, int errorType, int errorCode) {
                }
            });
        } catch (JSONException e) {
            // A body-building error is only logged; nothing is sent and no message is shown.
            e.printStackTrace();
        }
    }
}
