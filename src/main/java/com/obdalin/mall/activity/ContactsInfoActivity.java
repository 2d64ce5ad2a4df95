/*
 * Edits a single contact person's name and phone, typed by hand or picked from the phone's address
 * book. Picking first checks READ_CONTACTS with PermissionsChecker. If the permission is missing,
 * PermissionsActivity asks for it; otherwise SelectContactsActivity opens, and its result fills
 * both fields in onActivityResult. Confirming sends the trimmed values through ChangeContactsInfo.
 * On success it posts refresh_verify_center and closes; on failure it stays open.
 */
package com.obdalin.mall.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obdalin.mall.R;
import com.obdalin.mall.base.BaseActivity;
import com.obdalin.mall.constant.GlobalParams;
import com.obdalin.mall.model.ResponseBean;
import com.obdalin.mall.model.eventbus.BaseEventBusBean;
import com.obdalin.mall.net.api.ChangeContactsInfo;
import com.obdalin.mall.net.base.BaseNetCallBack;
import com.obdalin.mall.utils.PermissionsChecker;
import com.obdalin.mall.utils.ToastUtil;
import com.obdalin.mall.utils.UserUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系人信息：填写（或从通讯录选择）联系人姓名和电话，提交成功后通知认证中心刷新并关闭。
 */
public class ContactsInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the contact picker; onActivityResult only reacts to results carrying this
     * code.
     */
    private final int GET_CONTACT = 11;
    /**
     * Must equal SelectContactsActivity.RESULT_CONTACT_SELECTED (111), the code that screen sets
     * when a row is tapped. If the two differ, every pick is silently ignored.
     */
    private final int RESULT_CONTACT_SELECTED = 111;
    /**
     * Passed both to the permission check and to PermissionsActivity, so the two always work on
     * the same list.
     */
    private final String[] PERMITTIONS = new String[]{
            "android.permission.READ_CONTACTS",
    };

    private EditText et_name;
    private EditText et_phone;
    private TextView tv_select_contact;
    private Button bt_confirm;

    @Override
    protected int setContentView() {
        return R.layout.activity_contacts_info;
    }

    @Override
    protected void findViews() {
        et_name = (EditText) findViewById(R.id.et_name);
        et_phone = (EditText) findViewById(R.id.et_phone);
        tv_select_contact = (TextView) findViewById(R.id.tv_select_contact);
        bt_confirm = (Button) findViewById(R.id.bt_confirm);
    }

    @Override
    protected void setListensers() {
        tv_select_contact.setOnClickListener(this);
        bt_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_select_contact:
                // When the permission is missing, PermissionsActivity starts with request code 0,
                // which onActivityResult ignores. After granting, the user has to tap select again
                // to open the picker.
                if (new PermissionsChecker(mContext).lacksPermissions(PERMITTIONS)) {
                    PermissionsActivity.startActivityForResult(this, 0, PERMITTIONS, "使用" + GlobalParams.getAppName(mContext) + "，需要允许以下权限\n读取通讯录");
                } else {
                    startActivityForResult(new Intent(mContext, SelectContactsActivity.class), GET_CONTACT);
                }
                break;
            case R.id.bt_confirm:
                changeContactsInfo();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Leaving the picker without choosing returns a different result code, so the fields keep
        // whatever they held.
        if (requestCode == GET_CONTACT && resultCode == RESULT_CONTACT_SELECTED && data != null) {
            String name = data.getStringExtra("name");
            String phone = data.getStringExtra("phone");
            // Null extras become empty text. The phone also loses "+86" and then every non-digit;
            // for example "+86 138-0013-8000" becomes "13800138000".
            et_name.setText(name == null ? "" : name);
            // 去掉 +86 和非数字字符
            et_phone.setText(phone == null ? "" : phone.replace("+86", "").replaceAll("[^0-9]", ""));
        }
    }

    /**
     * 提交联系人信息
     */
    private void changeContactsInfo() {
        String name = et_name.getText().toString().trim();
        String phone = et_phone.getText().toString().trim();
        // Both values are trimmed, so whitespace-only input is rejected with the toast.
        if ("".equals(name) || "".equals(phone)) {
            ToastUtil.showToast(mContext, "请填写完整");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("customer_id", UserUtil.getId(mContext));
            jsonObject.put("contact_name", name);
            jsonObject.put("contact_phone", phone);
            new ChangeContactsInfo(mContext).changeContactsInfo(jsonObject, bt_confirm, true, new BaseNetCallBack<ResponseBean>() {
                @Override
                public void onSuccess(ResponseBean responseBean) {
                    ToastUtil.showToast(mContext, "联系人信息保存成功");
                    // Same event name as AddBankCardActivity, so the verify center refreshes the
                    // same way after either screen succeeds.
                    EventBus.getDefault().post(new BaseEventBusBean("refresh_verify_center"));
                    backActivity();
                }

                @Override
                public void onFailure(String msg, int errorType, int errorCode) {
                }
            });
        } catch (JSONException e) {
            // A body-building error is only logged; nothing is sent.
            e.printStackTrace();
        }
    }
}
