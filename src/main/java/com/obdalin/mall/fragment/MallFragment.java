/*
 * Drives the mall home screen, which shows either a two-column commodity grid or an order list
 * depending on the order status in the home-data response. Setup sends an app-init request
 * carrying a rooted-device flag, configures both RecyclerViews and loads home data; pulling either
 * swipe layout reloads the same data. Each successful response replaces homeData, may show a
 * prompt dialog, sets up the buoy image and switches which list is visible. Grid clicks check
 * login and available credit before opening a commodity, and the order list's repay button fetches
 * the withdrawals bill to decide which web page to open.
 */
package com.obdalin.mall.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.maibai.user.callback.MyItemClick;
import com.obdalin.mall.R;
import com.obdalin.mall.activity.CommodityDetailActivity;
import com.obdalin.mall.activity.WebActivity;
import com.obdalin.mall.adapter.MallHomeInitAdapter;
import com.obdalin.mall.adapter.MallHomeOrderAdapter;
import com.obdalin.mall.base.BaseFragment;
import com.obdalin.mall.constant.NetConstantValue;
import com.obdalin.mall.model.Commodity;
import com.obdalin.mall.model.HomeData;
import com.obdalin.mall.model.ResponseBean;
import com.obdalin.mall.model.WithdrawalsBillBigBean;
import com.obdalin.mall.net.api.AppInit;
import com.obdalin.mall.net.api.GetHomeData;
import com.obdalin.mall.net.api.GetWithdrawalsBill;
import com.obdalin.mall.net.base.BaseNetCallBack;
import com.obdalin.mall.utils.ImageLoaderUtil;
import com.obdalin.mall.utils.TelephoneUtils;
import com.obdalin.mall.utils.ToastUtil;
import com.obdalin.mall.utils.UserUtil;
import com.obdalin.mall.view.TitleBar;
import com.ta.utdid2.android.utils.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class MallFragment extends BaseFragment{
    private ImageView iv_fubiao;
    private RecyclerView rv_mall;
    private TitleBar tb_title;
    private SwipeRefreshLayout srl_mall;
    private RecyclerView rv_order;
    private SwipeRefreshLayout srl_order;
    /**
     * Replaced by every successful home response; the adapter click callbacks read this field at
     * click time, so they always see the latest response rather than the one their adapter was
     * built from.
     */
    private HomeData homeData = new HomeData();
    @Override
    protected int setContentView() {
        return R.layout.fragment_mall;
    }

    @Override
    protected void initVariable() {
        appInit();

        // The first adapter position spans both columns and every later item takes one column, so
        // positions 1 and 2 share the second row, 3 and 4 the third, and so on.
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position == 0) {
                    return 2;
                }
                return 1;
            }
        });
        rv_mall.setLayoutManager(layoutManager);
        rv_mall.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
        rv_order.setBackgroundColor(ContextCompat.getColor(mContext, R.color.global_back_ground));

        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        rv_order.setLayoutManager(manager);
        // Spacing is in pixels and is applied to the grid only; the order list gets no decoration.
        rv_mall.addItemDecoration(new SpacesItemDecoration(30));

        getHomeData(true);
    }

    @Override
    protected void findViews(View view) {
        rv_mall = (RecyclerView) view.findViewById(R.id.rv_mall);
        rv_order = (RecyclerView) view.findViewById(R.id.rv_order);
        tb_title = (TitleBar) view.findViewById(R.id.tb_title);
        srl_mall = (SwipeRefreshLayout) view.findViewById(R.id.srl_mall);
        srl_order = (SwipeRefreshLayout) view.findViewById(R.id.srl_order);
        iv_fubiao = (ImageView) view.findViewById(R.id.iv_fubiao);
    }

    @Override
    protected void setListensers() {
        // Both refresh layouts call the same request because only one of them is visible at a
        // time, chosen by the order status in the response.
        srl_mall.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getHomeData(true);
            }
        });

        srl_order.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getHomeData(true);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the order list's adapter, which stops its countdown.
        rv_order.setAdapter(null);
    }

    /**
     * Builds a body holding only the customer id and hands isShow through unchanged to the
     * request; if putting the id fails with JSONException, the trace is printed and no request is
     * sent.
     */
    public void getHomeData(boolean isShow){
        try {
            GetHomeData getHomeDataApi = new GetHomeData(mContext);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("customer_id", UserUtil.getId(mContext));
            getHomeDataApi.getHomeData(jsonObject, null, isShow, new BaseNetCallBack<HomeData>() {
                @Override
                public void onSuccess(final HomeData bean) {

                    // Runs once per login: a logged-in user not yet marked as logined, with
                    // onVerify not "1", is sent to the loan strategy web page, and setLogined
                    // stops later refreshes from repeating the redirect.
                    if (UserUtil.isLogin(mContext) && !UserUtil.isLogined(mContext) && !"1".equals(UserUtil.getOnVerify())){
                        Bundle bundle = new Bundle();
                        bundle.putString("url", NetConstantValue.getLoanStrategyUrl());
                        gotoActivity(mContext, WebActivity.class, bundle);
                        UserUtil.setLogined(mContext);
                    }
                    // Both spinners are stopped whichever list is showing, since either layout may
                    // have started the refresh.
                    srl_mall.setRefreshing(false);
                    srl_order.setRefreshing(false);
                    homeData = bean;
                    // Called before the null check below because showPromtPop checks homeData and
                    // its data itself and returns early when either is missing.
                    showPromtPop();

                    // With no data object, the buoy and both lists keep whatever state the
                    // previous response left.
                    if (homeData.getData() != null) {

                        HomeData.Data.BuoyData buoyData = homeData.getData().getBuoy_data();

                        if (buoyData !=null) {
                            final String img = buoyData.getImg();
                            // When onVerify is "1" the buoy stays hidden even if an image URL is
                            // present; otherwise it shows only when the image URL is non-empty.
                            if ("1".equals(UserUtil.getOnVerify())) {
                                iv_fubiao.setVisibility(View.GONE);
                            } else if (!StringUtils.isEmpty(img)){
                                iv_fubiao.setVisibility(View.VISIBLE);
                                ImageLoaderUtil util = new ImageLoaderUtil();
                                util.displayImage(img,iv_fubiao);
                                final String url = buoyData.getUrl();
                                // The click listener is only attached when a target URL exists;
                                // without one, taps do nothing.
                                if (!StringUtils.isEmpty(url))
                                    iv_fubiao.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (!UserUtil.isLogin(mContext)) {
                                                Bundle data = new Bundle();
                                                data.putString("url", NetConstantValue.loginPage());
                                                gotoActivity(mContext, WebActivity.class, data);
                                            } else {
                                                Bundle data = new Bundle();
                                                data.putString("url", url);
                                                gotoActivity(mContext, WebActivity.class, data);
                                            }

                                        }
                                    });
                                else
                                    iv_fubiao.setOnClickListener(null);
                            } else {
                                iv_fubiao.setVisibility(View.GONE);
                            }
                        } else {
                            iv_fubiao.setVisibility(View.GONE);
                        }

                        // Order status "0" shows the commodity grid with the title bar; any other
                        // status shows the order list instead.
                        if (bean.getData().getOrder_status().equals("0")) {
                            srl_mall.setVisibility(View.VISIBLE);
                            rv_mall.setVisibility(View.VISIBLE);
                            srl_order.setVisibility(View.GONE);
                            rv_order.setVisibility(View.GONE);
                            tb_title.setVisibility(View.VISIBLE);

                            MallHomeInitAdapter initAdapter = new MallHomeInitAdapter(mContext, homeData.getData().getInit_data(), new MyItemClick() {
                                @Override
                                public void onItemClick(@NotNull View view, int position) {
                                    if (!UserUtil.isLogin(mContext)) {
                                        Bundle data = new Bundle();
                                        data.putString("url", NetConstantValue.loginPage());
                                        gotoActivity(mContext, WebActivity.class, data);
                                        return;
                                    }
                                    String creditAmountStr = "0";
                                    List<Commodity> list = homeData.getData().getInit_data().getCommodity();
                                    // Adapter position p maps to commodity index p - 1 because
                                    // position 0 is the full-width first item, so a tap on
                                    // position 1 reads the first commodity.
                                    String originalPrice = list.get(position - 1).getPrice();
                                    if (StringUtils.isEmpty(originalPrice)) {
                                        originalPrice = "0";
                                    }
                                    String ava_amount = homeData.getData().getInit_data().getAva_amount();
                                    if (StringUtils.isEmpty(ava_amount)) {
                                        ava_amount = "0";
                                    }
                                    // Prices and the available amount are held in hundredths:
                                    // price "12900" becomes 129.0 and ava_amount "5000" becomes
                                    // 50.0, so 129.0 > 50.0 shows the limit toast with 50.0 and
                                    // returns. Dividing by 100 always gives a terminating decimal,
                                    // so divide without a scale does not throw.
                                    BigDecimal price = new BigDecimal(originalPrice);
                                    BigDecimal hundred = new BigDecimal(100);
                                    double priceAmount = price.divide(hundred).doubleValue();
                                    double creditAmount = new BigDecimal(ava_amount).divide(hundred).doubleValue();
                                    if (priceAmount > creditAmount) {
                                        // An empty or zero available amount becomes 0.0, which
                                        // picks the toast saying no credit is available; any
                                        // positive amount below the price picks the toast stating
                                        // the limit.
                                        if (creditAmount == 0) {
                                            creditAmountStr = "您暂无可用白条，请过段时间再试试吧~";
                                        } else {
                                            creditAmountStr = "您白条可用额度为" + creditAmount + "，请选择" + creditAmount + "以内商品~";
                                        }
                                        ToastUtil.showToast(mContext, creditAmountStr);
                                        return;
                                    }
                                    Bundle bundle = new Bundle();
                                    String commodityId = homeData.getData().getInit_data().getCommodity().get(position - 1).getCommodity_id();
                                    bundle.putString("commodity_id", commodityId);
                                    bundle.putString("url", NetConstantValue.detailPageUrl() + "?commodity_id=" + commodityId);
                                    // With onVerify "1" the commodity opens in the native detail
                                    // activity using commodity_id; otherwise the web page loads
                                    // the detail URL with the id as a query parameter.
                                    if ("1".equals(UserUtil.getOnVerify())) {
                                        gotoActivity(mContext, CommodityDetailActivity.class, bundle);
                                    } else {
                                        gotoActivity(mContext, WebActivity.class, bundle);
                                    }
                                }
                                @Override
                                public void onClickBanner(@NotNull View view, int position) {
                                    if (!UserUtil.isLogin(mContext)) {
                                        Bundle data = new Bundle();
                                        data.putString("url", NetConstantValue.loginPage());
                                        gotoActivity(mContext, WebActivity.class, data);
                                        return;
                                    }
                                    // Taps on a banner index beyond the current banner list, or
                                    // when data or init_data is missing, are ignored, as are null
                                    // banners and banners with an empty URL.
                                    if (homeData.getData() == null || homeData.getData().getInit_data() == null ||homeData.getData().getInit_data().getBanner().size() <= position) {
                                        return;
                                    }
                                    HomeData.Data.InitData.Banner banner = homeData.getData().getInit_data().getBanner().get(position);
                                    if (banner == null) {
                                        return;
                                    }
                                    String url = banner.getUrl();
                                    if (url == null || "".equals(url)) {
                                        return;
                                    }
                                    Bundle data = new Bundle();
                                    data.putString("url", url);
                                    gotoActivity(mContext, WebActivity.class, data);

                                }
                            });
                            rv_mall.setAdapter(initAdapter);
                        } else {
                            // Status "3" hides the title bar; every other non-zero status keeps it
                            // visible over the order list.
                            if ("3".equals(bean.getData().getOrder_status())) {
                                tb_title.setVisibility(View.GONE);
                            } else {
                                tb_title.setVisibility(View.VISIBLE);
                            }
                            srl_mall.setVisibility(View.GONE);
                            rv_mall.setVisibility(View.GONE);
                            srl_order.setVisibility(View.VISIBLE);
                            rv_order.setVisibility(View.VISIBLE);

                            MallHomeOrderAdapter orderAdapter = new MallHomeOrderAdapter(mContext, bean.getData().getOrder_data(), bean.getData().getOrder_status(), new MyItemClick() {
                                @Override
                                public void onItemClick(@NotNull View view, int position) {
                                    // Only clicks on the repay button react; other views reported
                                    // by the order adapter are ignored, and banner clicks do
                                    // nothing here.
                                    if (view.getId() == R.id.bt_repay) {
                                        gotoWithdrawalsActivity();
                                    }
                                }

                                @Override
                                public void onClickBanner(@NotNull View view, int position) {

                                }
                            });
                            rv_order.setAdapter(orderAdapter);
                        }
                    }
                }

                @Override
                public void onFailure(String msg, int errorType, int errorCode) {
                    srl_mall.setRefreshing(false);
                    srl_order.setRefreshing(false);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests up to 1000 bill entries starting at offset 0 for the current customer. A response
     * of type "2" opens the bill detail page for its consume_id; any other type opens the no-bill
     * page. Any exception while reading the response, such as a missing small-data object, is
     * caught and printed and no page opens; request failures are ignored.
     */
    private void gotoWithdrawalsActivity() {

        try {
            JSONObject jsonObject =  new JSONObject();
            jsonObject.put("customer_id",UserUtil.getId(mContext));
            jsonObject.put("offset","0");
            jsonObject.put("length","1000");
            GetWithdrawalsBill bill = new GetWithdrawalsBill(mContext);
            bill.getWithdrawalsBill(jsonObject, null, true, new BaseNetCallBack<WithdrawalsBillBigBean>() {
                @Override
                public void onSuccess(WithdrawalsBillBigBean bill) {
                    try {
                        if("2".equals(bill.getType())){
                            Bundle data = new Bundle();
                            data.putString("url", NetConstantValue.billDetailPageUrl()+"?consume_id="+bill.getData_small().getConsume_id());
                            gotoActivity(mContext, WebActivity.class, data);
                        }else {
                            Bundle data = new Bundle();
                            data.putString("url",NetConstantValue.noBillPageUrl());
                            gotoActivity(mContext, WebActivity.class, data);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                @Override
                public void onFailure(String msg, int errorType, int errorCode) {
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports is_break as "1" when isRoot finds an executable su binary and "0" otherwise; the
     * response and any failure are ignored, and false is passed as the request's show flag.
     */
    private void appInit() {
        AppInit appInit = new AppInit(mContext);
        JSONObject object = new JSONObject();
        try {
            object.put("is_break",isRoot()?"1":"0");
            appInit.getData(object, null, false, new BaseNetCallBack<ResponseBean>() {
                @Override
                public void onSuccess(ResponseBean bean) {

                }

                @Override
                public void onFailure(String msg, int errorType, int errorCode) {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks /system/bin/su first and /system/xbin/su second; either one existing with an
     * executable owner flag is enough to return true.
     */
    public static boolean isRoot() {
        if (new File("/system/bin/su").exists() && isCanExecute("/system/bin/su")) {
            return true;
        }
        return new File("/system/xbin/su").exists() && isCanExecute("/system/xbin/su");
    }

    // Checks the owner-execute/setuid flag in the "ls -l" permission string
    private static boolean isCanExecute (String path) {
        java.lang.Process process = null;
        try {
            // Only the first output line is read; for "-rwsr-xr-x" index 3 is 's' and for
            // "-rwxr-xr-x" it is 'x', both true, while "-rw-r--r--" gives '-' and returns false.
            // The process is destroyed in the finally block whether reading succeeded or threw.
            process = Runtime.getRuntime().exec("ls -l " + path);
            String str = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
            if (str != null && str.length() >= 4) {
                char flag = str.charAt(3);
                if (flag == 's' || flag == 'x')
                    return true;
            }
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }

    /**
     * Spaces grid cells by layout position with space = 30: position 0 gets no offsets; position 1
     * gets left 30, right 15, top 30, bottom 15; position 2 gets left 15, right 30, top 30, bottom
     * 15; position 3 and later get top and bottom 15. Odd positions sit in the left column because
     * position 0 fills the first row, so neighbouring cells add up to a 30-pixel gap between
     * columns and between rows, and an odd space loses one pixel to integer division.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            int itemPosition = parent.getChildLayoutPosition(view);

            int parity = itemPosition % 2;
            if(parity == 0 && itemPosition != 0){
                outRect.left = space / 2;
                outRect.right = space;
            }
            if(parity == 1){
                outRect.left = space;
                outRect.right = space / 2;
            }
            if(itemPosition == 1 || itemPosition == 2){
                outRect.top = space;
                outRect.bottom = space / 2;
            }
            if(itemPosition > 2){
                outRect.top = space / 2;
                outRect.bottom = space / 2;
            }
        }
    }

    /**
     * Returns without a dialog when homeData, its data or its show-frame is missing, or when show
     * is 0; show 1 inflates the first layout and any other non-zero value the second. Each
     * successful refresh can open a new dialog.
     */
    private void showPromtPop() {
        if (homeData == null) {
            return;
        }
        HomeData.Data data = homeData.getData();
        if (data == null) {
            return;
        }
        HomeData.ShowFrame showFrame = data.getShowFrame();
        if (showFrame == null) {
            return;
        }
        if (showFrame.getShow() == 0){
            return;
        }
        final Dialog dialog = new Dialog(mContext, R.style.dialog_style);
        View view;
        if (1 == showFrame.getShow()) {
            view = LayoutInflater.from(mContext).inflate(R.layout.promt_pop1_view, null);
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.promt_pop2_view, null);
        }
        dialog.setContentView(view);
        TextView tv_subhead_promt = (TextView) view.findViewById(R.id.tv_subhead);
        TextView tv_desc_promt = (TextView) view.findViewById(R.id.tv_desc);
        TextView tv_button_promt = (TextView) view.findViewById(R.id.tv_button);
        tv_subhead_promt.setText(showFrame.getSubhead());
        tv_desc_promt.setText(showFrame.getDesc());
        tv_button_promt.setText(showFrame.getButton());
        // Not cancelable, so the back key and outside taps do not close it; only the button
        // dismisses it.
        dialog.setCancelable(false);
        tv_button_promt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // changeDark runs right after the dialog is shown, and this dismiss listener runs
        // changeLight, so the two calls stay paired for each dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                TelephoneUtils.changeLight(mContext);
            }
        });
        dialog.show();
        TelephoneUtils.changeDark(mContext);
    }
}
