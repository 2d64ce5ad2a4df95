/*
 * Renders one order's progress as a RecyclerView list whose row kinds and row count follow the
 * order status string. getItemCount and getItemViewType define a layout that onBindViewHolder
 * works out again from the position alone, so the three must change together. For status "2" the
 * last row runs a once-a-second countdown: a Handler posts to itself, and the remaining seconds
 * and the four target TextViews are adapter fields shared by binding and the handler. Reaching
 * zero posts a refresh event on the EventBus, and detaching the adapter cancels pending ticks.
 * Only the repay header's button forwards clicks to the MyItemClick callback.
 */
package com.obdalin.mall.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.maibai.user.callback.MyItemClick;
import com.obdalin.mall.R;
import com.obdalin.mall.model.Commodity;
import com.obdalin.mall.model.ConsumeStatusItems;
import com.obdalin.mall.model.HomeData;
import com.obdalin.mall.model.eventbus.BaseEventBusBean;
import com.obdalin.mall.utils.BigDecimalUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.greenrobot.eventbus.EventBus;

/**
 * Shows one order as a list whose rows depend on order_status. "1": commodity row, then one row
 * per contents entry. "2": the same, plus a countdown row at the end. "3": repay header, then one
 * row per contents entry. Any other status gives no rows.
 */
public class MallHomeOrderAdapter extends RecyclerView.Adapter<MallHomeOrderAdapter.ViewHolder> {

    private Context mContext;
    private String order_status;
    private HomeData.Data.OrderData orderData;
    private MyItemClick myItemClick;
    /**
     * Filled when the countdown row is bound and read by each tick, so they always point at the
     * views of the most recently bound countdown row.
     */
    private TextView timeDay, timeHour, timeMin, timeSecond;
    /**
     * Remaining seconds, set once when the countdown starts and lowered by one on each tick.
     */
    private int time;

    /**
     * The order and status are kept for the adapter's whole life; nothing in the adapter replaces
     * them.
     */
    public MallHomeOrderAdapter(Context mContext, HomeData.Data.OrderData orderData, String order_status, MyItemClick myItemClick) {
        this.mContext = mContext;
        this.orderData = orderData;
        this.order_status = order_status;
        this.myItemClick = myItemClick;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types outside 2 to 6 fall through and return null. getItemViewType yields 0 only for an
        // unknown status, and getItemCount is already 0 then, so no row asks for it.
        View view = null;
        ViewHolder holder = null;
        switch (viewType) {
            case 2://1 创建订单或2待审核 显示商品情况
                view = LayoutInflater.from(mContext).inflate(R.layout.item_order_commodity, parent, false);
                holder = new ViewHolder(view, viewType, myItemClick);
                break;
            case 3://1 创建订单或2待审核 显示订单审核情况
                view = LayoutInflater.from(mContext).inflate(R.layout.view_item_order_status, parent, false);
                holder = new ViewHolder(view, viewType, myItemClick);
                break;
            case 4://3待还款 待还款总金额及还款按钮
                view = LayoutInflater.from(mContext).inflate(R.layout.view_repay_top, parent, false);
                holder = new ViewHolder(view, viewType, myItemClick);
                break;
            case 5://3待还款 还款列表
                view = LayoutInflater.from(mContext).inflate(R.layout.view_repay_order_item, parent, false);
                holder = new ViewHolder(view, viewType, myItemClick);
                break;
            case 6://2待审核  订单计时
                view = LayoutInflater.from(mContext).inflate(R.layout.view_count_time, parent, false);
                holder = new ViewHolder(view, viewType, myItemClick);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        /*整合1创建订单 和 2待审核两个状态的数据，显示一致*/
        if ((order_status.equals("1") || order_status.equals("2")) && position == 0) {
            Commodity commodity = orderData.getCommodity();
            // Options are built on each bind: the default image shows while loading and on
            // failure, results are cached in memory and on disk, and RGB_565 uses two bytes per
            // pixel instead of the four of ARGB_8888.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.ic_default_adimage)
                    .showImageOnFail(R.mipmap.ic_default_adimage)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();
            ImageLoader.getInstance().displayImage(commodity.getImg(), holder.iv_commodity, options);
            holder.tv_commodity_name.setText(commodity.getCommodity_name());
            holder.tv_price.setText("¥ " + BigDecimalUtil.transferAmountToBigDecimal(commodity.getPrice(), 2));
        }
        // The range check keeps this to timeline rows. With 3 entries, positions 1, 2 and 3 read
        // entries 0, 1 and 2, and in status "2" position 4 (the countdown) is skipped.
        if ((order_status.equals("1") || order_status.equals("2")) && position > 0 && position <= orderData.getContents().size()) {
            ConsumeStatusItems orderStatus = orderData.getContents().get(position - 1);
            holder.tv_order_status_title.setText(orderStatus.getTitle());
            holder.tv_order_status_content.setText(orderStatus.getItem_content());
            holder.tv_order_status_time.setText(orderStatus.getTime());
            // Icon and both connector lines are set in every branch because rows are reused. With
            // 3 entries: position 1 takes the first branch (top line hidden), 2 the middle one,
            // and 3 the last one (bottom line hidden).
            if (1 == position) {
                holder.iv_order_status.setImageResource(R.mipmap.audit_underway);
                holder.v_order_status_line_top.setVisibility(View.INVISIBLE);
                holder.v_order_status_line_bottom.setVisibility(View.VISIBLE);
            } else if (1 < position && position < orderData.getContents().size()) {
                holder.iv_order_status.setImageResource(R.mipmap.audit_done);
                holder.v_order_status_line_top.setVisibility(View.VISIBLE);
                holder.v_order_status_line_bottom.setVisibility(View.VISIBLE);
            } else {
                holder.iv_order_status.setImageResource(R.mipmap.audit_done);
                holder.v_order_status_line_top.setVisibility(View.VISIBLE);
                holder.v_order_status_line_bottom.setVisibility(View.INVISIBLE);
            }
        }
        /*待还款*/
        if (order_status.equals("3")) {
            // Status "3": position 0 is the header with the repay total, and positions 1 to size
            // show entry position - 1.
            if (position == 0) {
                holder.tv_repay_amount.setText(BigDecimalUtil.transferAmountToBigDecimal(orderData.getRepay_amount(), 2));
            } else {
                // Gray as in the layout; only the first entry is black, also in a reused row.
                holder.tv_consume_title.setTextColor(ContextCompat.getColor(mContext, R.color.gray));
                holder.tv_consume_content.setTextColor(ContextCompat.getColor(mContext, R.color.gray));
                if (1 == position) {
                    holder.tv_consume_title.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                    holder.tv_consume_content.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                    holder.iv_round.setImageResource(R.mipmap.big_round);
                    holder.v_consume_line_top.setVisibility(View.INVISIBLE);
                    holder.v_consume_line_bottom.setVisibility(View.VISIBLE);
                } else if (orderData.getContents().size() == position) {
                    holder.iv_round.setImageResource(R.mipmap.let_round);
                    holder.v_consume_line_top.setVisibility(View.VISIBLE);
                    holder.v_consume_line_bottom.setVisibility(View.INVISIBLE);
                } else {
                    holder.iv_round.setImageResource(R.mipmap.let_round);
                    holder.v_consume_line_top.setVisibility(View.VISIBLE);
                    holder.v_consume_line_bottom.setVisibility(View.VISIBLE);
                }
                ConsumeStatusItems orderStatus = orderData.getContents().get(position - 1);
                // Title and time share one line, joined by two spaces.
                holder.tv_consume_title.setText(orderStatus.getTitle() + "  " + orderStatus.getTime());
                holder.tv_consume_content.setText(orderStatus.getItem_content());
            }
        }
        /*待审核*/
        if (order_status.equals("2") && position == (orderData.getContents().size() + 1)) {
            try {
                timeDay = holder.tv_count_day;
                timeHour = holder.tv_count_hour;
                timeMin = holder.tv_count_min;
                timeSecond = holder.tv_count_second;
                // Sets the start value in seconds, once: a rebound row keeps the running countdown
                // and only takes its views. A non-numeric count_time throws here, before
                // startCount runs.
                if (!timerCountHandler.hasMessages(1)) {
                    time = Integer.valueOf(orderData.getCount_time());
                    startCount();
                }
            } catch (Exception e) {
                // no countdown if count_time is not a number
            }
        }
    }

    /**
     * The no-argument Handler attaches to the looper of the thread that creates the adapter. Each
     * tick schedules the next, so one message of what 1 is pending at a time, as long as the bind
     * guard keeps startCount from starting a second chain.
     */
    private Handler timerCountHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Decrements before formatting, never below 0, so the first value shown is one less
            // than count_time. For example, 90062 becomes 90061, which is 1 day, 1 hour, 1 minute
            // and 1 second, shown as 01 01 01 01.
            time = Math.max(time - 1, 0);
            // Days are not capped, while the other parts wrap. For example, 3725 seconds gives 0
            // days, 1 hour, 2 minutes and 5 seconds.
            int day = time / 60 / 60 / 24;
            int hour = (time % (60 * 60 * 24) / 60 / 60);
            int minute = time % 3600 / 60;
            int second = time % 60;
            // Values below 10 get a leading zero. A value of 100 days or more shows three digits.
            timeDay.setText(day < 10 ? "0" + day : day + "");
            timeHour.setText(hour < 10 ? "0" + hour : hour + "");
            timeMin.setText(minute < 10 ? "0" + minute : minute + "");
            timeSecond.setText(second < 10 ? "0" + second : second + "");
            // Rescheduling stops only when the decremented value is 0. At that point a
            // home refresh event is posted instead of another tick.
            if (day == 0 && hour == 0 && minute == 0 && second == 0) {
                BaseEventBusBean eventBusBean = new BaseEventBusBean("refresh_home_action");
                EventBus.getDefault().post(eventBusBean);
            } else {
                startCount();
            }
        }
    };

    /**
     * Queues the next tick one second later under what 1, the value that the bind guard and
     * onDetachedFromRecyclerView look for.
     */
    private void startCount() {
        timerCountHandler.sendEmptyMessageDelayed(1, 1000);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // The list dropped this adapter (a refresh set a new one, or the page went away): the
        // countdown stops with it.
        timerCountHandler.removeMessages(1);
    }

    @Override
    public int getItemCount() {
        // Statuses "1" and "3" give one row per entry plus a head row; "2" adds the countdown row.
        // With 3 entries, status "2" gives 5 rows. Any other status gives 0. For the three known
        // statuses, getContents() must not be null.
        if (order_status.equals("1") || order_status.equals("3")) {
            return orderData.getContents().size() + 1;
        } else if (order_status.equals("2")) {
            return orderData.getContents().size() + 2;
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // This must match the position checks in onBindViewHolder. Type 6 is never reached for
        // status "1", because its last position is size, not size + 1.
        int type = 0;
        if (order_status.equals("1") || order_status.equals("2")) {
            if (position == 0) {
                type = 2;
            } else if ((orderData.getContents().size() + 1) == position) {
                type = 6;
            } else {
                type = 3;
            }
        } else if (order_status.equals("3")) {
            type = position == 0 ? 4 : 5;
        }
        return type;
    }

    /**
     * Looks up only the views of its own view type and leaves the rest null, so binding code may
     * touch only the fields that match the row's type.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView iv_commodity;
        private TextView tv_commodity_name, tv_price, tv_order_status_title, tv_order_status_time, tv_order_status_content;
        private ImageView iv_order_status;
        private View v_order_status_line_top, v_order_status_line_bottom;
        private MyItemClick myItemClick;
        private TextView tv_repay_amount;
        private Button bt_repay;
        private TextView tv_consume_title, tv_consume_content;
        private View v_consume_line_top, v_consume_line_bottom;
        private ImageView iv_round;
        private TextView tv_count_day, tv_count_hour, tv_count_min, tv_count_second;

        public ViewHolder(View itemView, int viewType, MyItemClick myItemClick) {
            super(itemView);
            this.myItemClick = myItemClick;
            switch (viewType) {
                case 2:
                    iv_commodity = (ImageView) itemView.findViewById(R.id.iv_commodity);
                    tv_commodity_name = (TextView) itemView.findViewById(R.id.tv_commodity_name);
                    tv_price = (TextView) itemView.findViewById(R.id.tv_price);
                    break;
                case 3:
                    iv_order_status = (ImageView) itemView.findViewById(R.id.iv_order_status);
                    tv_order_status_title = (TextView) itemView.findViewById(R.id.tv_order_status_title);
                    tv_order_status_time = (TextView) itemView.findViewById(R.id.tv_order_status_time);
                    tv_order_status_content = (TextView) itemView.findViewById(R.id.tv_order_status_content);
                    v_order_status_line_top = itemView.findViewById(R.id.v_order_status_line_top);
                    v_order_status_line_bottom = itemView.findViewById(R.id.v_order_status_line_bottom);
                    break;
                case 4:
                    this.myItemClick = myItemClick;
                    tv_repay_amount = (TextView) itemView.findViewById(R.id.tv_repay_amount);
                    bt_repay = (Button) itemView.findViewById(R.id.bt_repay);
                    // This is the only listener set in the holder, so onClick fires only for the
                    // repay button, and it reports the header's position, 0.
                    bt_repay.setOnClickListener(this);
                    break;
                case 5:
                    this.myItemClick = myItemClick;
                    iv_round = (ImageView) itemView.findViewById(R.id.iv_round);
                    v_consume_line_top = itemView.findViewById(R.id.v_consume_line_top);
                    v_consume_line_bottom = itemView.findViewById(R.id.v_consume_line_bottom);
                    tv_consume_title = (TextView) itemView.findViewById(R.id.tv_consume_title);
                    tv_consume_content = (TextView) itemView.findViewById(R.id.tv_consume_content);
                    break;
                case 6:
                    tv_count_day = (TextView) itemView.findViewById(R.id.tv_count_day);
                    tv_count_hour = (TextView) itemView.findViewById(R.id.tv_count_hour);
                    tv_count_min = (TextView) itemView.findViewById(R.id.tv_count_min);
                    tv_count_second = (TextView) itemView.findViewById(R.id.tv_count_second);
                    break;
            }
        }

        @Override
        public void onClick(View view) {
            // getLayoutPosition gives the row's position as of the last layout pass.
            myItemClick.onItemClick(view, getLayoutPosition());
        }
    }
}
