/*
 * Receives a deep-link URI, copies its query parameters into a Bundle of strings, and sends the
 * user to the screen chosen by the URI authority, then closes itself. The authority is tested by
 * substring in a fixed order, and the first match wins; NavigationActivity is the fallback. The
 * face path first checks camera and storage permissions. The "taobao" path starts the Moxie SDK
 * and posts "loop_refresh_verifycenter" events, which make VerifyCenterActivity poll its list
 * every second.
 */
package com.obdalin.mall.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.obdalin.mall.R;
import com.obdalin.mall.base.BaseActivity;
import com.obdalin.mall.constant.GlobalParams;
import com.obdalin.mall.model.eventbus.BaseEventBusBean;
import com.obdalin.mall.utils.PermissionsChecker;
import com.obdalin.mall.utils.UserUtil;
import com.moxie.client.manager.MoxieCallBack;
import com.moxie.client.manager.MoxieCallBackData;
import com.moxie.client.manager.MoxieContext;
import com.moxie.client.manager.MoxieSDK;
import com.moxie.client.model.MxParam;

import org.greenrobot.eventbus.EventBus;

public class ViewActivity extends BaseActivity {
    private final String [] SCANPERMITTIONS={
            Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    @Override
    protected int setContentView() {
        return R.layout.activity_view;
    }

    @Override
    protected void findViews() {

    }

    @Override
    protected void setListensers() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        Bundle bundle = new Bundle();
        // Spaces are removed and parameters are parsed only if the query has an "="; otherwise the
        // Bundle stays empty.
        String value = uri.getQuery();
        if (null != value) {
            if (value.contains(" ")) {
                value = value.replace(" ", "");
            }
            if (value.contains("=")) {
                String[] params;
                if (value.contains("&"))
                    params = value.split("&");
                else {
                    params = new String[1];
                    params[0] = value;
                }
                for (String paraString : params) {
                    // "id=5&from=home" gives id "5" and from "home"; "a=b=c" keeps only "b"; a
                    // bare "flag" gets ""; a repeated key keeps its last value.
                    String[] pair = paraString.split("=");
                    bundle.putString(pair[0], pair.length > 1 ? pair[1] : "");
                }
            }
        }

        // Substring tests mean an authority containing several of these words goes to the earliest
        // match.
        if(uri.getAuthority().contains("detail.html")){
            gotoActivity(mContext, CommodityDetailActivity.class, bundle);
            finish();
            return;
        }
        if (uri.getAuthority().contains("selfInfo")) {
            gotoActivity(mContext, SelfInfoActivity.class, bundle);
            finish();
            return;
        }
        if (uri.getAuthority().contains("contactInfo")) {
            gotoActivity(mContext, ContactsInfoActivity.class, bundle);
            finish();
            return;
        }
        if (uri.getAuthority().contains("bindBank")) {
            gotoActivity(mContext, AddBankCardActivity.class, bundle);
            finish();
            return;
        }

        if (uri.getAuthority().contains("facePlus")) {
            PermissionsChecker permissionsChecker = new PermissionsChecker(this);
            // Without the permissions, the permission screen is opened and this activity backs out
            // without starting the scan.
            if (permissionsChecker.lacksPermissions(SCANPERMITTIONS)){
                PermissionsActivity.startActivityForResult(this, 0, SCANPERMITTIONS,"使用" + GlobalParams.getAppName(mContext) +"，需要允许以下权限\n打开摄像头\n读写存储");
                backActivity();
                return;
            }
            Intent intent = new Intent(mContext, ResultActivity.class);
            // ResultActivity is started with 201 under "scan_id_card_key".
            intent.putExtra("scan_id_card_key", 201);
            startActivity(intent);
            overridePendingTransition(R.anim.push_right_in, R.anim.not_exit_push_left_out);
            finish();
            return;
        }

        if(uri.getAuthority().contains("taobao")){
            gotoTaobaoVerify();
            finish();
            return;
        }
        gotoActivity(mContext, NavigationActivity.class, bundle);
        finish();
    }

    private void gotoTaobaoVerify(){
        MxParam mxParam = new MxParam();
        // The Moxie user id is the app's user id with "-mb" appended.
        mxParam.setUserId(UserUtil.getId(mContext) + "-mb");
        mxParam.setApiKey(GlobalParams.MOXIE_KEY);
        mxParam.setFunction("taobao");
        // Posting before the SDK starts turns on polling in VerifyCenterActivity right away; later
        // posts are ignored there while polling runs.
        BaseEventBusBean baseEventBusBean = new BaseEventBusBean("loop_refresh_verifycenter");
        EventBus.getDefault().post(baseEventBusBean);
        MoxieSDK.getInstance().start(this, mxParam, new MoxieCallBack() {
            @Override
            public boolean callback(MoxieContext moxieContext, MoxieCallBackData moxieCallBackData) {
                if(moxieCallBackData != null) {
                    // Only a null callback, a default code or code 2 returns false; code 1 closes
                    // the SDK page and returns true.
                    switch (moxieCallBackData.getCode()) {
                        // Code 1 posts the loop event again only when the task type is "taobao",
                        // then finishes the SDK context.
                        case 1: // 导入用户数据成功
                            String taskType = moxieCallBackData.getTaskType();
                            // 当前导入的数据类型
                            switch (taskType){
                                case "taobao":
                                {
                                    BaseEventBusBean baseEventBusBean = new BaseEventBusBean("loop_refresh_verifycenter");
                                    EventBus.getDefault().post(baseEventBusBean);
                                }
                                    break;

                            }
                            // 销毁魔蝎SDK页面
                            moxieContext.finish();
                            return true;

                        // Code 2 posts the loop event and falls through to return false; the
                        // result of isLoginDone is not used.
                        case 2: // 用户登录成功
                            moxieCallBackData.isLoginDone();
                            BaseEventBusBean baseEventBusBean = new BaseEventBusBean("loop_refresh_verifycenter");
                            EventBus.getDefault().post(baseEventBusBean);
                            break;

                        default:
                            break;
                    }
                }
                return false;
            }
        });
    }
}
