/*
 * Screen that shows the signed-in customer's name, mobile and address, and opens the address
 * editor. On create it registers with the default EventBus and requests the address for the id
 * from UserUtil, filling the three text views when the request succeeds. A "refresh_address"
 * message posted on the bus runs the same request again, so the view can be refreshed after an
 * edit. The registration made in onCreate is undone in onDestroy.
 */
package com.obdalin.mall.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obdalin.mall.R;
import com.obdalin.mall.base.BaseActivity;
import com.obdalin.mall.model.UserAddressBean;
import com.obdalin.mall.model.eventbus.BaseEventBusBean;
import com.obdalin.mall.net.api.GetUserAddress;
import com.obdalin.mall.net.base.BaseNetCallBack;
import com.obdalin.mall.utils.UserUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class AddressActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_name;
    private TextView tv_mobile;
    private TextView tv_address;
    private Button bt_update;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration must happen here so the "refresh_address" subscriber below can receive
        // posts; it is paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        getUserAddress();
    }

    @Override
    protected int setContentView() {
        return R.layout.activity_address;
    }

    @Override
    protected void setListensers() {
        // bt_update stays null until findViews assigns it, so this depends on findViews running
        // first.
        bt_update.setOnClickListener(this);
    }

    @Override
    protected void findViews() {
        tv_name =  findViewById(R.id.tv_name);
        tv_mobile =  findViewById(R.id.tv_mobile);
        tv_address =  findViewById(R.id.tv_address);
        bt_update =  findViewById(R.id.bt_update);
    }

    /*
* 获取用户地址
* */
    private void getUserAddress() {
        try {
            JSONObject param = new JSONObject();
            param.put("customer_id", UserUtil.getId(mContext));
            // The callback writes straight into the text views, so they must already be bound by
            // findViews before this runs.
            new GetUserAddress(mContext).getData(param, bt_update,true,new BaseNetCallBack<UserAddressBean>() {
                @Override
                public void onSuccess(UserAddressBean data) {
                    // Assumes getData() is non-null on success; a missing payload would throw
                    // here.
                    tv_name.setText(data.getData().getUser_name());
                    tv_mobile.setText(data.getData().getUser_mobile());
                    tv_address.setText(data.getData().getUser_address());
                }

                // Failures are ignored, so the fields keep whatever text they had before.
                @Override
                public void onFailure(String msg, int errorType, int errorCode) {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
//            修改地址
            case R.id.bt_update:
                gotoActivity(mContext, UpdateAddressActivity.class, null);
                break;
            default:
                break;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this the default EventBus would keep a reference to the destroyed activity and
        // still deliver events to it.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(BaseEventBusBean bean) {
            // A single event can carry several messages; each one is checked, so a list with
            // "refresh_address" twice triggers two requests.
            List<String> msgs = bean.getMsgs();
            for (String msg : msgs) {
                switch (msg) {
                    // Any other message is ignored.
                    case "refresh_address":
                          getUserAddress();
                        break;
                }
            }
    }
}
