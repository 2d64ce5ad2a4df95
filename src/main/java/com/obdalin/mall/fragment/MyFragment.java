/*
 * Builds the account tab: findViews binds the rows, setListensers sends their clicks to onClick,
 * and initVariable fills the official-account label, asks the server which menu rows to show, and
 * fills the name and phone header. Most rows first check UserUtil.isLogin and, when logged out,
 * open WebActivity on the login page instead of their own target. The repayment row fetches the
 * user's withdrawal bills and opens either a bill-detail page or a no-bill page, depending on the
 * reply. Every view field is set in findViews, so findViews must run before initVariable or any
 * click.
 */
package com.obdalin.mall.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdalin.mall.R;
import com.obdalin.mall.activity.AboutObdalinMallActivity;
import com.obdalin.mall.activity.AddressActivity;
import com.obdalin.mall.activity.HelpCenterActivity;
import com.obdalin.mall.activity.SettingActivity;
import com.obdalin.mall.activity.WebActivity;
import com.obdalin.mall.base.BaseFragment;
import com.obdalin.mall.constant.NetConstantValue;
import com.obdalin.mall.model.ConfigBean;
import com.obdalin.mall.model.WithdrawalsBillBigBean;
import com.obdalin.mall.net.api.GetConfig;
import com.obdalin.mall.net.api.GetWithdrawalsBill;
import com.obdalin.mall.net.base.BaseNetCallBack;
import com.obdalin.mall.utils.ToastUtil;
import com.obdalin.mall.utils.UserUtil;
import com.ta.utdid2.android.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的FRAGMENT
 */
public class MyFragment extends BaseFragment implements View.OnClickListener {

    private TextView tv_phone;
    private LinearLayout ll_name;
    private TextView tv_name;
    private LinearLayout ll_login;
    private RelativeLayout rl_wait_repayment;
    private RelativeLayout rl_my_order;
    private RelativeLayout rl_auth_info;
    private RelativeLayout rl_bank_card;
    private RelativeLayout rl_help;
    private RelativeLayout rl_about;
    private RelativeLayout rl_setting;
    /**
     * Shown in tv_wechat_name and also copied to the clipboard when that label is tapped, so one
     * value drives both.
     */
    private final String wechatName = "示例商城";//公众号
    private TextView tv_wechat_name;
    private RelativeLayout rl_address;


    @Override
    protected int setContentView() {
        return R.layout.fragment_my;
    }


    @Override
    protected void initVariable() {
        // tv_wechat_name is assigned in findViews, so this line needs findViews to have run first
        // or it throws a NullPointerException.
        tv_wechat_name.setText(wechatName);
        // The config call is asynchronous, so the header below is filled before any row visibility
        // changes; until the reply arrives, rows keep their layout visibility.
        getConfig();
        refreshUserInfo();
    }


    @Override
    protected void findViews(View view) {
        tv_phone = (TextView) view.findViewById(R.id.tv_phone);
        ll_name = (LinearLayout) view.findViewById(R.id.ll_name);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        ll_login = (LinearLayout) view.findViewById(R.id.ll_login);
        rl_wait_repayment = (RelativeLayout) view.findViewById(R.id.rl_wait_repayment);
        rl_my_order = (RelativeLayout) view.findViewById(R.id.rl_my_order);
        rl_auth_info = (RelativeLayout) view.findViewById(R.id.rl_auth_info);
        rl_bank_card = (RelativeLayout) view.findViewById(R.id.rl_bank_card);
        rl_help = (RelativeLayout) view.findViewById(R.id.rl_help);
        rl_about = (RelativeLayout) view.findViewById(R.id.rl_about);
        rl_setting = (RelativeLayout) view.findViewById(R.id.rl_setting);
        tv_wechat_name = (TextView) view.findViewById(R.id.tv_wechat_name);
        rl_address = (RelativeLayout) view.findViewById(R.id.rl_address);
    }


    @Override
    protected void setListensers() {
        ll_login.setOnClickListener(this);
        rl_wait_repayment.setOnClickListener(this);
        rl_my_order.setOnClickListener(this);
        rl_auth_info.setOnClickListener(this);
        rl_bank_card.setOnClickListener(this);
        rl_help.setOnClickListener(this);
        rl_about.setOnClickListener(this);
        rl_setting.setOnClickListener(this);
        tv_wechat_name.setOnClickListener(this);
        rl_address.setOnClickListener(this);
    }


    //刷新用户界面
    public void refreshUserInfo() {
        // The logged-out state here is based on an empty user id or token, whereas onClick uses
        // UserUtil.isLogin, so the header and the click gating rely on separate checks.
        if (StringUtils.isEmpty(UserUtil.getId(mContext)) || StringUtils.isEmpty(UserUtil.getToken())) {
            ll_name.setVisibility(View.GONE);
            tv_phone.setText("点击登录");
        } else {
            ll_name.setVisibility(View.VISIBLE);
            String realName = UserUtil.getRealName(mContext);
            String phone = UserUtil.getMobile(mContext);
            if (!StringUtils.isEmpty(realName) && !StringUtils.isEmpty(phone)) {
                // A phone of any other length is shown unmasked.
                if (phone.length() == 11) {
                    // Example: "13812345678" becomes "138" + "***" + "5678" = "138***5678",
                    // keeping the first three and last four digits.
                    phone = phone.substring(0, 3) + "***" + phone.substring(phone.length() - 4, phone.length());//把中间四位星号
                }
                tv_phone.setText(phone);
                if (realName.length() >= 1) {
                    // Replaces only the first character, so "ABC" is shown as "*BC" and a
                    // one-character name becomes just "*".
                    realName = "*" + realName.substring(1, realName.length());//名字只显示第一个
                    tv_name.setText(realName);
                }
            } else {
                // Reached when either the real name or the phone is empty: the phone is shown as
                // stored (possibly empty and unmasked) and the name reads as not verified.
                tv_phone.setText(phone);
                tv_name.setText("未认证");
            }
        }
    }


    @Override
    public void onClick(View view) {
        // Only the ten views registered in setListensers reach this switch; any other id falls
        // through and does nothing.
        switch (view.getId()) {
            case R.id.ll_login:
                // Tapping the login row while already logged in does nothing, because there is no
                // else branch.
                if (!UserUtil.isLogin(mContext)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", NetConstantValue.loginPage());
                    gotoActivity(mContext, WebActivity.class, bundle);
                }
                break;
            case R.id.rl_about:
                if (!UserUtil.isLogin(mContext)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", NetConstantValue.loginPage());
                    gotoActivity(mContext, WebActivity.class, bundle);
                } else {
                    gotoActivity(mContext, AboutObdalinMallActivity.class, null);
                }
                break;
            // The address and help rows open without a login check, unlike the other menu rows.
            case R.id.rl_address:
                gotoActivity(mContext, AddressActivity.class, null);
                break;
            case R.id.rl_auth_info:
                if (!UserUtil.isLogin(mContext)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", NetConstantValue.loginPage());
                    gotoActivity(mContext, WebActivity.class, bundle);
                } else {
                    Bundle bundle = new Bundle();
                    // Adds a query flag to the auth list URL and an extra bundle key, so
                    // WebActivity receives both the page and the verify mode.
                    bundle.putString("url", NetConstantValue.authListPageUrl() + "?request=verify");
                    bundle.putString("goto_verify_center_key", "verify_for_normal");
                    gotoActivity(mContext, WebActivity.class, bundle);
                }
                break;
            case R.id.rl_bank_card:
                if (!UserUtil.isLogin(mContext)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", NetConstantValue.loginPage());
                    gotoActivity(mContext, WebActivity.class, bundle);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", NetConstantValue.bankListPage());
                    gotoActivity(mContext, WebActivity.class, bundle);
                }
                break;
            case R.id.rl_help:
                gotoActivity(mContext, HelpCenterActivity.class, null);
                break;
            case R.id.rl_my_order:
                if (!UserUtil.isLogin(mContext)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", NetConstantValue.loginPage());
                    gotoActivity(mContext, WebActivity.class, bundle);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", NetConstantValue.mineOrderPageUrl());
                    gotoActivity(mContext, WebActivity.class, bundle);
                }
                break;
            case R.id.rl_setting:
                if (!UserUtil.isLogin(mContext)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", NetConstantValue.loginPage());
                    gotoActivity(mContext, WebActivity.class, bundle);
                } else {
                    gotoActivity(mContext, SettingActivity.class, null);
                }
                break;
            case R.id.rl_wait_repayment:
                if (!UserUtil.isLogin(mContext)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", NetConstantValue.loginPage());
                    gotoActivity(mContext, WebActivity.class, bundle);
                } else {
                    gotoWithdrawalsActivity();
                }
                break;
            case R.id.tv_wechat_name:
                // Copies the account name as plain text under the label "Label" and confirms with
                // a toast; no login is needed.
                ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText("Label", wechatName));
                ToastUtil.showToast(mContext, "已复制公众号到剪切板");
                break;
        }
    }


    //获取提现账单
    public void gotoWithdrawalsActivity() {
        try {
            // The request asks for up to 1000 records starting at offset 0; both numbers are sent
            // as strings, not ints.
            JSONObject map = new JSONObject();
            map.put("customer_id", UserUtil.getId(mContext));
            map.put("offset", "0");
            map.put("length", "1000");
            // Passes rl_wait_repayment and true into the request; the callback runs later, so the
            // navigation happens only after the reply arrives.
            new GetWithdrawalsBill(mContext).getWithdrawalsBill(map, rl_wait_repayment, true, new BaseNetCallBack<WithdrawalsBillBigBean>() {    //提现账单
                @Override
                public void onSuccess(WithdrawalsBillBigBean bean) {
                    try {
                        // Only the type "2" counts as having a bill; any other value, including
                        // null, leads to the no-bill page.
                        if ("2".equals(bean.getType())) {//有提现账单
                            Bundle bundle = new Bundle();
                            // The detail URL carries the consume id from data_small; if data_small
                            // is null, the exception is caught below and no page opens.
                            bundle.putString("url", NetConstantValue.billDetailPageUrl() + "?consume_id=" + bean.getData_small().getConsume_id());
                            gotoActivity(mContext, WebActivity.class, bundle);
                        } else {//没有提现账单
                            Bundle bundle = new Bundle();
                            bundle.putString("url", NetConstantValue.noBillPageUrl());
                            gotoActivity(mContext, WebActivity.class, bundle);
                        }
                    } catch (Exception ex) {
                    }
                }

                // On failure nothing is shown and no page opens, so the tap appears to have no
                // effect.
                @Override
                public void onFailure(String message, int failureType, int errorCode) {
                }
            });
        } catch (JSONException e) {
            // Only the JSONObject.put calls can throw here, and in that case the request is never
            // sent.
            e.printStackTrace();
        }
    }


    //获取配置（隐藏或者显示某项功能）
    private void getConfig() {
        // Sends an empty request body and passes no view with false, unlike the bill request.
        JSONObject map = new JSONObject();
        new GetConfig(mContext).getData(map, null, false, new BaseNetCallBack<ConfigBean>() {
            @Override
            public void onSuccess(ConfigBean bean) {
                //待还款
                if ("1".equals(bean.getData().getUnpayBills())) {
                    // Each flag shows its row only when it equals "1"; any other value, or null,
                    // hides it, because "1".equals(null) is false.
                    rl_wait_repayment.setVisibility(View.VISIBLE);
                } else {
                    rl_wait_repayment.setVisibility(View.GONE);
                }

                //我的账单
                if ("1".equals(bean.getData().getMyBills())) {
                    rl_my_order.setVisibility(View.VISIBLE);
                } else {
                    rl_my_order.setVisibility(View.GONE);
                }

                //认证状态
                if ("1".equals(bean.getData().getProfiles())) {
                    rl_auth_info.setVisibility(View.VISIBLE);
                } else {
                    rl_auth_info.setVisibility(View.GONE);
                }

                //银行卡列表
                if ("1".equals(bean.getData().getBankCards())) {
                    rl_bank_card.setVisibility(View.VISIBLE);
                } else {
                    rl_bank_card.setVisibility(View.GONE);
                }

                //帮助中心
                if ("1".equals(bean.getData().getHelpCenter())) {
                    rl_help.setVisibility(View.VISIBLE);
                } else {
                    rl_help.setVisibility(View.GONE);
                }

                //关于我们
                if ("1".equals(bean.getData().getAboutUs())) {
                    rl_about.setVisibility(View.VISIBLE);
                } else {
                    rl_about.setVisibility(View.GONE);
                }

                //设置
                if ("1".equals(bean.getData().getAccount())) {
                    rl_setting.setVisibility(View.VISIBLE);
                } else {
                    rl_setting.setVisibility(View.GONE);
                }

                //收货地址
                if ("1".equals(bean.getData().getUser_address())) {
                    rl_address.setVisibility(View.VISIBLE);
                } else {
                    rl_address.setVisibility(View.GONE);
                }
            }

            // If the config request fails, every row keeps its current visibility, so all rows
            // stay as the layout defines them.
            @Override
            public void onFailure(String message, int failureType, int errorCode) {
            }
        });
    }


}
