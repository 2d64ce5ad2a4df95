/*
 * Lists the user's verification items, split into basic and optional lists, fetched from
 * GetAuthList and shown through AuthAdapter. Tapping an item opens its deep link, but only after
 * every item it depends on has status "1". The mode key in the launch extras decides whether the
 * title bar's back text or the confirm button shows. Confirm checks that all basic items are done
 * and forwards the same extras to the pay or refund confirmation screen. EventBus messages either
 * refresh the list once or start a one-second polling loop, which runs until onDestroy stops it.
 */
package com.obdalin.mall.activity;

import android.Manifest;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.View;
import android.widget.Button;

import com.maibai.user.callback.MyItemClick;
import com.obdalin.mall.R;
import com.obdalin.mall.adapter.AuthAdapter;
import com.obdalin.mall.base.BaseActivity;
import com.obdalin.mall.constant.GlobalParams;
import com.obdalin.mall.model.AuthList;
import com.obdalin.mall.model.CommodityDetail;
import com.obdalin.mall.model.eventbus.BaseEventBusBean;
import com.obdalin.mall.net.api.GetAuthList;
import com.obdalin.mall.net.base.BaseNetCallBack;
import com.obdalin.mall.utils.DeepLinkingUtil;
import com.obdalin.mall.utils.PermissionsChecker;
import com.obdalin.mall.utils.ToastUtil;
import com.obdalin.mall.utils.UserUtil;
import com.obdalin.mall.view.TitleBar;
import com.ta.utdid2.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class VerifyCenterActivity extends BaseActivity implements View.OnClickListener{

    private TitleBar tb_title;
    private Button bt_confirm;
    private RecyclerView rv_container;
    /**
     * Mode read from the "goto_verify_center_key" extra; only "verify_for_pay" and
     * "verify_for_refound" lead anywhere from the confirm button.
     */
    private String verifyFor;
    /**
     * Both lists are created once in onCreate and handed to the adapter, so later refreshes must
     * refill these same objects instead of replacing them.
     */
    private List<AuthList.AuthListData> basics_datas;
    private List<AuthList.AuthListData> optional_datas;
    private AuthAdapter adapter;
    /**
     * Filled only in pay mode, from the "bean" extra.
     */
    private CommodityDetail.CommodityDetailData data;
    /**
     * Set only by a "loop_refresh_verifycenter" event and cleared in onDestroy; while true, every
     * fetch result schedules the next fetch.
     */
    private boolean isLoop = false;
    private final String [] SCANPERMITTIONS={
            Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    protected int setContentView() {
        return R.layout.activity_verify_center;
    }

    /**
     * Every message runs one poll; the next message is queued only from the fetch callbacks, so a
     * skipped fetch ends the loop.
     */
    private Handler loopHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Polling happens only while both a user id and a token exist; if either is empty,
            // nothing reschedules and the loop stops.
            if (!StringUtils.isEmpty(UserUtil.getId(mContext)) && !StringUtils.isEmpty(UserUtil.getToken()))
                getAuthList();
        }
    };

    @Override
    protected void findViews() {
        tb_title = (TitleBar) findViewById(R.id.tb_title);
        bt_confirm = (Button) findViewById(R.id.bt_confirm);
        rv_container = (RecyclerView) findViewById(R.id.rv_container);
    }

    @Override
    protected void setListensers() {
        bt_confirm.setOnClickListener(this);
        tb_title.setListener(new TitleBar.TitleBarListener() {
            @Override
            public void onLeftClick(View view) {
            }

            @Override
            public void onRightClick(View view) {
                // The right-hand title text is the only way back, and onCreate shows it only in
                // normal mode.
                backActivity();
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        Bundle bundle = getIntent().getExtras();
        // Assumes the launch intent carries extras; a missing key leaves verifyFor null and skips
        // the mode switch.
        verifyFor = bundle.getString("goto_verify_center_key");
        if (verifyFor != null)
        switch (verifyFor){
            case "verify_for_normal":
            {
                tb_title.setRightTextVisible(View.VISIBLE);
                bt_confirm.setVisibility(View.GONE);
            }
                break;
            case "verify_for_pay":
            {
                data = (CommodityDetail.CommodityDetailData) bundle.getSerializable("bean");
                tb_title.setRightTextVisible(View.GONE);
                bt_confirm.setVisibility(View.VISIBLE);
            }
                break;
            case "verify_for_refound":
            {
                tb_title.setRightTextVisible(View.GONE);
                bt_confirm.setVisibility(View.VISIBLE);
            }
                break;
            default:
                break;
        }

        basics_datas = new ArrayList<>();
        optional_datas = new ArrayList<>();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);

        // Row positions count the adapter's extra rows: one comes before the basic list, and one
        // more before the optional list.
        adapter = new AuthAdapter(mContext, basics_datas, optional_datas, new MyItemClick() {
            @Override
            public void onItemClick(@NotNull View view, int position) {

                AuthList.AuthListData data = null;
                // With 3 basic items, positions 1 to 3 map to basic indexes 0 to 2, and position 5
                // maps to optional index 0 (5 - 3 - 2).
                if (position <= basics_datas.size()){
                    data = basics_datas.get(position - 1);
                }else {
                    data = optional_datas.get(position - basics_datas.size() - 2);
                }
                //  若 status 为 成功且 can_click 为否  则弹吐丝
                if (data.getStatus().equals("1") && data.getCan_click().equals("0")){
                    ToastUtil.showToast(mContext, "已认证");
                    return;
                }
                // Each id in the item's examine_type is looked up in both lists, and every match
                // whose status is not "1" adds its title to the toast. An empty examine_type list
                // passes straight through to the link.
                boolean allDo = true;
                String unfinishedTitles = "";
                for (String veriry_id : data.getExamine_type()){
                    for (AuthList.AuthListData item : basics_datas){
                        if (item.getVeriry_id().equals(veriry_id)){
                            if (!item.getStatus().equals("1")){
                                allDo = false;
                                unfinishedTitles = unfinishedTitles + " " +item.getTitle();
                            }
                        }
                    }
                    for (AuthList.AuthListData item : optional_datas){
                        if (item.getVeriry_id().equals(veriry_id)){
                            if (!item.getStatus().equals("1")){
                                allDo = false;
                                unfinishedTitles = unfinishedTitles + " " +item.getTitle();
                            }
                        }
                    }
                }
                if (!allDo){
                    ToastUtil.showToast(mContext, "请先完成认证"+unfinishedTitles);
                    return;
                }

                // 实现跳转页面
                DeepLinkingUtil deepLinkingUtil = new DeepLinkingUtil();
                deepLinkingUtil.gotoLinking(mContext, data.getClick_url());
            }

            @Override
            public void onClickBanner(@NotNull View view, int position) {

            }
        });
        rv_container.setLayoutManager(linearLayoutManager);
        rv_container.setAdapter(adapter);
        // The first fetch runs with isLoop false, so it never starts polling by itself.
        getAuthList();

        PermissionsChecker permissionsChecker = new PermissionsChecker(this);
        // Camera and storage permissions are asked for up front; request code 0 is passed to
        // PermissionsActivity.
        if (permissionsChecker.lacksPermissions(SCANPERMITTIONS)){
            PermissionsActivity.startActivityForResult(this, 0, SCANPERMITTIONS,"使用" + GlobalParams.getAppName(mContext) +"，需要允许以下权限\n打开摄像头\n读写存储");
            return;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.bt_confirm:
            {
                // Every basic item must have status "1"; with an empty list the check passes.
                for (AuthList.AuthListData authListData : basics_datas){
                    if (!"1".equals(authListData.getStatus())){
                        ToastUtil.showToast(mContext, "基础认证不完整");
                        return;
                    }
                }
                // The mode is read again from the extras, and the whole extras bundle, including
                // the pay-mode "bean", is passed on unchanged.
                String type = getIntent().getExtras().getString("goto_verify_center_key");
                if ("verify_for_pay".equals(type)){
                    gotoActivity(mContext, ConfirmPayActivity.class, getIntent().getExtras());
                }else if ("verify_for_refound".equals(type)){
                    gotoActivity(mContext, ConfirmRefundActivity.class, getIntent().getExtras());
                }
            }
                break;
            default:
                break;
        }
    }

    private void getAuthList(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("customer_id", UserUtil.getId(mContext));
            // The request sends only customer_id; a JSONException from building it is printed and
            // no request is sent.
            new GetAuthList(mContext).getData(jsonObject, null, false, new BaseNetCallBack<AuthList>() {
                @Override
                public void onSuccess(AuthList authList) {
                    // Clearing and refilling the lists handed to the adapter keeps the adapter
                    // pointing at the current data before notifyDataSetChanged redraws it.
                    basics_datas.clear();
                    basics_datas.addAll(authList.getBasics_datas());
                    optional_datas.clear();
                    optional_datas.addAll(authList.getOptional_datas());
                    adapter.notifyDataSetChanged();
                    if (isLoop){
                        loopHandler.sendEmptyMessageDelayed(0, 1000);
                    }
                }

                @Override
                public void onFailure(String msg, int errorType, int errorCode) {
                    // Failures also reschedule, so polling keeps trying every second through
                    // errors until onDestroy.
                    if (isLoop){
                        loopHandler.sendEmptyMessageDelayed(0, 1000);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void onEventMainThread(BaseEventBusBean baseEventBusBean){

        for(String msg : baseEventBusBean.getMsgs()){
            switch (msg){
                case "refresh_verify_center":
                {
                    // Ignored while polling, because the loop already refreshes every second.
                    if (!isLoop)
                        getAuthList();
                }
                    break;
                case "loop_refresh_verifycenter":
                {
                    // Starts at most one polling chain; repeated loop events while isLoop is true
                    // do nothing.
                    if (!isLoop){
                        isLoop = true;
                        getAuthList();
                    }
                }
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isLoop is cleared before removing messages, so a request still in flight will not queue
        // a new poll when it returns.
        isLoop = false;
        loopHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }
}
