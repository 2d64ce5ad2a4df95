/*
 * Order confirmation screen: shows the commodity passed under "bean" with its total, plus the
 * current user's info, and sends the user on to payment or to login. The commodity data stays
 * fixed for the screen's life, while userInfo is refreshed by getUserInfo, which onCreate,
 * pull-to-refresh, onResume (when a user id exists without a token) and the
 * "refresh_confirm_order" event all call; each success rebuilds ConfirmOrderAdapter from both. The
 * activity registers with EventBus in onCreate and unregisters in onDestroy, and the
 * "refresh_confirm_order_status" event fetches home data to decide whether to call the
 * application's clearTempActivityInBackStack.
 */
package com.obdalin.mall.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obdalin.mall.R;
import com.obdalin.mall.adapter.ConfirmOrderAdapter;
import com.obdalin.mall.base.BaseActivity;
import com.obdalin.mall.base.MyApplication;
import com.obdalin.mall.constant.NetConstantValue;
import com.obdalin.mall.model.CommodityDetail;
import com.obdalin.mall.model.HomeData;
import com.obdalin.mall.model.UserInfo;
import com.obdalin.mall.model.eventbus.BaseEventBusBean;
import com.obdalin.mall.net.api.GetHomeData;
import com.obdalin.mall.net.api.GetUserInfo;
import com.obdalin.mall.net.base.BaseNetCallBack;
import com.obdalin.mall.utils.BigDecimalUtil;
import com.obdalin.mall.utils.TelephoneUtils;
import com.obdalin.mall.utils.UserUtil;
import com.ta.utdid2.android.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认订单页面
 */

public class ConfirmOrderActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_pay;
    private RecyclerView rv_container;
    private SwipeRefreshLayout sr_container;
    private ConfirmOrderAdapter adapter;
    private TextView tv_amount;
    /**
     * Null until the first getUserInfo success, so the adapter built in onCreate starts without
     * user info.
     */
    private UserInfo userInfo;
    /**
     * Commodity from the intent extras; set once in onCreate and given to every adapter instance.
     */
    private CommodityDetail.CommodityDetailData data;
    /**
     * @return 返回布局资源id
     */
    @Override
    protected int setContentView() {
        return R.layout.activity_confirm_order;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered only in onDestroy, so events reach this screen for its
        // whole lifetime, including while another screen is on top.
        EventBus.getDefault().register(this);

        data= (CommodityDetail.CommodityDetailData) getIntent().getExtras().getSerializable("bean");
        // The total shown is the single commodity's price; no quantity is applied.
        tv_amount.setText("商品总额: ¥ "+ BigDecimalUtil.transferAmountToBigDecimal(data.getPrice(),2));

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        rv_container.setLayoutManager(linearLayoutManager);
        // An adapter is set right away so the list shows the commodity before the user request
        // answers.
        adapter = new ConfirmOrderAdapter(mContext,userInfo,data);
        rv_container.setAdapter(adapter);
        getUserInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When a user id is stored but the token is empty, user info is fetched again and the
        // adapter is left for that callback to rebuild; otherwise the adapter is rebuilt at once
        // from the current userInfo, which may still be null on the first resume.
        if(!StringUtils.isEmpty(UserUtil.getId(mContext))
                &&StringUtils.isEmpty(UserUtil.getToken())){//已登陆，token失效
            getUserInfo();
            return;
        }
        adapter = new ConfirmOrderAdapter(mContext,userInfo,data);
        rv_container.setAdapter(adapter);
    }

    @Override
    protected void setListensers() {
        tv_pay.setOnClickListener(this);
        sr_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {
                getUserInfo();
            }
        });
    }

    /**
     * 实例化控件
     */
    @Override
    protected void findViews() {
        tv_pay=(TextView)findViewById(R.id.tv_pay);
        rv_container=(RecyclerView)findViewById(R.id.rv_container);
        sr_container=(SwipeRefreshLayout)findViewById(R.id.sr_container);
        tv_amount=(TextView)findViewById(R.id.tv_amount);
    }

    /**
     * 点击时间监听
     *
     * @param v 点击控件的view
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_pay:
                // Payment needs both a stored user id and a token; if either is empty the login
                // web page opens instead, and on return onResume refetches user info when only the
                // token is missing.
                if (StringUtils.isEmpty(UserUtil.getId(mContext))||StringUtils.isEmpty(UserUtil.getToken())) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", NetConstantValue.loginPage());
                    gotoActivity(mContext, WebActivity.class, bundle);
                } else {
                    gotoNextPage();
                }

                break;
        }
    }


    /**
     * 请求用户信息
     */
    private void getUserInfo() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("customer_id", UserUtil.getId(mContext));
            GetUserInfo getUserInfo = new GetUserInfo(mContext);
            getUserInfo.getData(jsonObject, tv_pay, true, new BaseNetCallBack<UserInfo>() {
                @Override
                public void onSuccess(UserInfo userInfo) {
                    sr_container.setRefreshing(false);
                    // Stored so that later onResume calls rebuild the adapter with the same user
                    // info.
                    ConfirmOrderActivity.this.userInfo=userInfo;
                    adapter = new ConfirmOrderAdapter(mContext,userInfo,data);
                    rv_container.setAdapter(adapter);
                }

                @Override
                public void onFailure(String msg, int errorType, int errorCode) {
                    sr_container.setRefreshing(false);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void gotoNextPage(){
        // The extras are forwarded as they came, still holding the commodity under "bean", so
        // ConfirmPayActivity reads the same key.
        gotoActivity(mContext, ConfirmPayActivity.class,getIntent().getExtras());
    }

    /**
     * Shows a centered popup 200 narrower than getWindowWidth, calling changeDark once it is
     * shown; its verify button calls changeLight, dismisses the popup and opens
     * VerifyCenterActivity with the current extras plus "goto_verify_center_key" set to
     * "verify_for_pay".
     */
    private void showVerifyPop(){
        View popupView = LayoutInflater.from(mContext).inflate(R.layout.view_verify_popwindow, null);
        final PopupWindow popWinActivity = new PopupWindow(popupView, TelephoneUtils.getWindowWidth(mContext) - 200, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView tv_verify = (TextView) popupView.findViewById(R.id.tv_verify);
        tv_verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TelephoneUtils.changeLight(mContext);
                popWinActivity.dismiss();
                Bundle bundle=getIntent().getExtras();
                bundle.putString("goto_verify_center_key", "verify_for_pay");
                gotoActivity(mContext, VerifyCenterActivity.class,bundle);
            }
        });

        popWinActivity.setOutsideTouchable(false);
        final View parentLayout = getWindow().getDecorView();
        popWinActivity.showAtLocation(parentLayout, Gravity.CENTER, 0, 0);
        TelephoneUtils.changeDark(mContext);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus 接受消息
     *
     * @param eventBusBean
     */
    @Subscribe
    public void onEventMainThread(BaseEventBusBean eventBusBean) {
        // An event can carry several actions; each is handled in order and unknown ones are
        // ignored.
        for (String action : eventBusBean.getMsgs()) {
            switch (action) {
                case "refresh_confirm_order":
                    getUserInfo();
                    break;
                case "refresh_confirm_order_status":
                    // false is passed as showLoadingView, so this check runs without the loading
                    // display that the flag controls in the request.
                    getHomeData(false);
                    break;
            }
        }
    }

    /**
     * 请求首页数据
     */
    public void getHomeData(final boolean showLoadingView) {
        try {
            GetHomeData homeData = new GetHomeData(mContext);
            JSONObject object = new JSONObject();
            object.put("customer_id", UserUtil.getId(mContext));
            homeData.getHomeData(object, null, showLoadingView, new BaseNetCallBack<HomeData>() {

                @Override
                public void onSuccess(HomeData homeData) {
                    // A null data skips the call, but any order_status other than "0" triggers it,
                    // including a null status, since "0".equals(null) is false.
                    if (null != homeData.getData() && !"0".equals(homeData.getData().getOrder_status())) {
                        ((MyApplication) getApplication()).clearTempActivityInBackStack(MainActivity.class);
                    }
                }

                @Override
                public void onFailure(String msg, int errorType, int errorCode) {
                }
            });
        } catch (JSONException e) {
            // Only logged; no request is sent.
            e.printStackTrace();
        }
    }
}
