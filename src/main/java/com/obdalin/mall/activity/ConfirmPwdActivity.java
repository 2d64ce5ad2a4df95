/*
 * Final step of a password reset: reads the new password twice, checks it, and sends it with the
 * verification code and mobile number that the previous screen put in the intent extras. On
 * success it shows a toast, posts a "close_verify_page_in_change_password" EventBus event and goes
 * back; the failure callback is empty, so the screen stays as it is.
 */
package com.obdalin.mall.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obdalin.mall.R;
import com.obdalin.mall.base.BaseActivity;
import com.obdalin.mall.model.ResponseBean;
import com.obdalin.mall.model.eventbus.BaseEventBusBean;
import com.obdalin.mall.net.api.ResetPassword;
import com.obdalin.mall.net.base.BaseNetCallBack;
import com.obdalin.mall.utils.ToastUtil;
import com.zhy.autolayout.AutoLinearLayout;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class ConfirmPwdActivity extends BaseActivity implements View.OnClickListener{
    private AutoLinearLayout ll_back;
    private TextView tv_finish;
    private EditText et_password;
    private EditText et_confirm_password;
    /**
     * Extras from the previous screen; changePassword reads "verityCode" and "mobile" from them,
     * so they are taken in onCreate before any click can happen.
     */
    private Bundle bundle;
    @Override
    protected int setContentView() {
        return R.layout.activity_confirm_pwd;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bundle=getIntent().getExtras();


    }

    @Override
    protected void setListensers() {
        ll_back.setOnClickListener(this);
        tv_finish.setOnClickListener(this);
    }

    @Override
    protected void findViews() {
        ll_back=(AutoLinearLayout)findViewById(R.id.ll_back);
        et_password=(EditText)findViewById(R.id.et_password);
        et_confirm_password=(EditText)findViewById(R.id.et_confirm_password);
        tv_finish=(TextView)findViewById(R.id.tv_finish);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_back:
                backActivity();
                break;
            case R.id.tv_finish:
                changePassword();
                break;
        }
    }

    private void changePassword(){
        String password="";
        String confirmPassword="";
        try {
            password=et_password.getText().toString().trim();
            confirmPassword=et_confirm_password.getText().toString().trim();

            // Checks run in a fixed order, so empty input is reported before a mismatch and a
            // mismatch before a bad length; input is trimmed first, so an entry of only spaces
            // counts as empty.
            if (("").equals(password)||("").equals(confirmPassword)){
                ToastUtil.showToast(mContext,"请输入密码");
                return;
            }
            if (!password.equals(confirmPassword)){
                ToastUtil.showToast(mContext,"两次输入密码不一致");
                return;
            }

            // Only password is measured, since it equals confirmPassword by now; lengths 6 to 18
            // pass, so "abcde" (5) and any 19-character entry are rejected, while " abcdef "
            // passes as 6 after trimming.
            if (password.length()<6||password.length()>18){
                ToastUtil.showToast(mContext,"请输入6～18位密码");
                return;
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("password",password);
            // The extras key is spelled "verityCode" and must match the key the sending screen
            // used.
            jsonObject.put("verify_code",bundle.getString("verityCode"));
            jsonObject.put("type","2");
            jsonObject.put("mobile",bundle.getString("mobile"));

            ResetPassword resetPassword = new ResetPassword(mContext);
            resetPassword.resetPassword(jsonObject, tv_finish, true, new BaseNetCallBack<ResponseBean>() {
                @Override
                public void onSuccess(ResponseBean result) {
                    ToastUtil.showToast(mContext,"密码设置成功", Toast.LENGTH_SHORT);
                    BaseEventBusBean event = new BaseEventBusBean("close_verify_page_in_change_password");
                    // The event is posted before going back, so subscribers for this action
                    // receive it before this screen closes.
                    EventBus.getDefault().post(event);
                    backActivity();
                }

                @Override
                public void onFailure(String msg, int errorType, int errorCode) {
                }
            });
        }catch (Exception e){

        }

    }

}
