/*
 * Shows one commodity, identified by the "commodity_id" intent extra, as a list built by
 * CommodityDetailAdapter, and passes it on to order confirmation. getCommodityDetail sends that id
 * with the current customer id, and its success callback stores the reply in commodityDetail and
 * sets a fresh adapter; onCreate and pull-to-refresh both call it. The buy button does nothing
 * until a reply with data has arrived, then hands that data object under the "bean" key to
 * ConfirmOrderActivity, which the later order and payment screens read back.
 */
package com.obdalin.mall.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.maibai.user.callback.MyItemClick;
import com.obdalin.mall.R;
import com.obdalin.mall.adapter.CommodityDetailAdapter;
import com.obdalin.mall.base.BaseActivity;
import com.obdalin.mall.model.CommodityDetail;
import com.obdalin.mall.net.api.GetCommodityDetail;
import com.obdalin.mall.net.base.BaseNetCallBack;
import com.obdalin.mall.utils.UserUtil;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情页面
 */

public class CommodityDetailActivity extends BaseActivity implements View.OnClickListener{
    private RecyclerView rv_banner;
    private TextView tv_buy;
    private String commodity_id;
    private CommodityDetailAdapter adapter;
    /**
     * Latest reply from the server; null until the first request succeeds, and replaced on every
     * successful refresh.
     */
    private CommodityDetail commodityDetail;
    private SwipeRefreshLayout srl_container;

    @Override
    protected int setContentView() {
        return R.layout.activity_commodity_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the first request, since getCommodityDetail sends this id; the extras must
        // carry it.
        commodity_id=getIntent().getExtras().getString("commodity_id");

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        rv_banner.setLayoutManager(linearLayoutManager);

        getCommodityDetail();

    }

    @Override
    protected void setListensers() {
        tv_buy.setOnClickListener(this);
        srl_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {
                // A refresh repeats the full request; the success and failure callbacks both stop
                // the spinner.
                getCommodityDetail();
            }
        });
    }

    @Override
    protected void findViews() {
        rv_banner= (RecyclerView) findViewById(R.id.rv_banner);
        tv_buy= (TextView) findViewById(R.id.tv_buy);
        srl_container = (SwipeRefreshLayout)findViewById(R.id.srl_container);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.tv_buy:
                // 商品详情尚未加载成功
                if (commodityDetail == null || commodityDetail.getData() == null) {
                    break;
                }
                // Passed under "bean", the key that ConfirmOrderActivity and ConfirmPayActivity
                // read it back with.
                Bundle bundle=new Bundle();
                bundle.putSerializable("bean",commodityDetail.getData());
                gotoActivity(mContext, ConfirmOrderActivity.class,bundle);
                break;
        }
    }

    /**
     * 请求活动商品
     */
    private void getCommodityDetail() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("commodity_id",commodity_id);
            jsonObject.put("customer_id", UserUtil.getId(mContext));

            GetCommodityDetail goodsDetail = new GetCommodityDetail(mContext);
            goodsDetail.getData(jsonObject, rv_banner, true, new BaseNetCallBack<CommodityDetail>() {
                @Override
                public void onSuccess(CommodityDetail commodityDetail) {
                    srl_container.setRefreshing(false);
                    CommodityDetailActivity.this.commodityDetail=commodityDetail;
                    // The requested id is copied onto the data because ConfirmPayActivity later
                    // reads the commodity id from this object. A reply without data has none.
                    if (commodityDetail.getData() != null) {
                        commodityDetail.getData().setCommodity_id(commodity_id);
                    }
                  // A new adapter is built for each reply rather than updating the old one, so
                  // every refresh rebuilds the whole list from commodityDetail; both click
                  // callbacks are empty, so item and banner taps do nothing here.
                  adapter =new CommodityDetailAdapter(mContext,new MyItemClick(){

                        @Override
                        public void onItemClick(@NotNull View itemView, int position) {

                        }

                        @Override
                        public void onClickBanner(@NotNull View view, int id) {

                        }
                    },commodityDetail);
                    rv_banner.setAdapter(adapter);
                }

                @Override
                public void onFailure(String msg, int errorType, int errorCode) {
                    srl_container.setRefreshing(false);
                }
            });
        } catch (JSONException e) {
            // A JSONException from put is only logged, and no request is sent.
            e.printStackTrace();
        }
    }

}
