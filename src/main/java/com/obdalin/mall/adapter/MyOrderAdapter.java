/*
 * Binds a list of order summaries to rows that all use one layout. Each row shows time, price and
 * image, and the status string picks the label and which action buttons are visible. Every button
 * and the commodity area report clicks through the shared MyItemClick with the row's position, so
 * the callback tells the action apart by the clicked view. Each status case from "1" to "7" sets
 * the visibility of every button and of their container. Any other status changes neither the
 * buttons nor the label, so a reused row keeps what it last showed.
 */
package com.obdalin.mall.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.maibai.user.callback.MyItemClick;
import com.obdalin.mall.R;
import com.obdalin.mall.model.MyOrderBean;
import com.obdalin.mall.utils.BigDecimalUtil;
import com.obdalin.mall.utils.ImageLoaderUtil;

import java.util.List;

public class MyOrderAdapter extends RecyclerView.Adapter<MyOrderAdapter.MyViewHolder> {

    /**
     * Held by reference, not copied, so changes to the caller's list show here after a notify
     * call.
     */
    List<MyOrderBean.Data> datas;
    private Context mContext;
    MyItemClick myItemClick;

    public MyOrderAdapter(Context mContext, List<MyOrderBean.Data> datas, MyItemClick myItemClick) {
        this.mContext = mContext;
        this.datas = datas;
        this.myItemClick = myItemClick;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_view_my_order, parent, false);
        return new MyViewHolder(view, myItemClick);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        MyOrderBean.Data data = datas.get(position);
        // Set on every bind, so a reused row always gets the light gray background back.
        holder.layout_commodity.setBackgroundColor(ContextCompat.getColor(mContext, R.color.light_gray));
        holder.tv_time.setText(data.getTime());
        holder.tv_price.setText("¥ " + BigDecimalUtil.transferAmountToBigDecimal(data.getPrice(), 2));
        new ImageLoaderUtil().displayImage(data.getImg_url(), holder.iv_commodity);
        //：1,购买成功2,待审核3,已取消4,审核成功5,审核失败6,订单完成7,退款成功
        switch (data.getStatus()) {
            case "1":
                setViewVisible(holder.ll_bt_container, holder.tv_cancel_order, holder.tv_refund);
                setViewHide(holder.tv_consume_detail, holder.tv_commodity_detail, holder.tv_repay);
                holder.tv_status.setText("购买成功");
                break;
            case "2":
                setViewVisible(holder.ll_bt_container);
                // The container is made visible and then hidden in the next call; the later call
                // wins, so the whole button row is gone.
                setViewHide(holder.ll_bt_container, holder.tv_cancel_order, holder.tv_refund, holder.tv_consume_detail, holder.tv_commodity_detail, holder.tv_repay);
                holder.tv_status.setText("待审核");
                break;
            case "3":
                setViewVisible(holder.ll_bt_container, holder.tv_commodity_detail);
                setViewHide(holder.tv_cancel_order, holder.tv_refund, holder.tv_consume_detail, holder.tv_repay);
                holder.tv_cancel_order.setVisibility(View.GONE);
                holder.tv_status.setText("已取消");
                break;
            case "4":
                setViewHide(holder.tv_cancel_order, holder.tv_refund, holder.tv_consume_detail, holder.tv_commodity_detail, holder.tv_repay, holder.ll_bt_container);
                holder.tv_status.setText("审核成功");
                break;
            case "5":
                setViewVisible(holder.ll_bt_container, holder.tv_commodity_detail);
                setViewHide(holder.tv_cancel_order, holder.tv_refund, holder.tv_consume_detail, holder.tv_repay);
                holder.tv_status.setText("审核失败");
                break;
            case "6":
                setViewVisible(holder.ll_bt_container, holder.tv_consume_detail, holder.tv_commodity_detail);
                setViewHide(holder.tv_cancel_order, holder.tv_refund, holder.tv_repay);
                holder.tv_status.setText("订单完成");
                break;
            case "7":
                setViewVisible(holder.ll_bt_container, holder.tv_repay);
                setViewHide(holder.tv_cancel_order, holder.tv_refund, holder.tv_consume_detail, holder.tv_commodity_detail);
                holder.tv_status.setText("退款成功");
                break;
        }
    }

    /**
     * When a view is passed to both helpers, the later call decides its visibility.
     */
    private void setViewVisible(View... views) {
        for (View view : views) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * GONE rather than INVISIBLE, so hidden buttons take no space in the container.
     */
    private void setViewHide(View... views) {
        for (View view : views) {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Views are looked up and listeners attached once per holder, not on each bind.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        View layout_commodity;
        MyItemClick myItemClick;
        ImageView iv_commodity;
        TextView tv_time, tv_status, tv_consume_detail, tv_commodity_detail, tv_repay, tv_cancel_order, tv_refund, tv_name, tv_price;
        LinearLayout ll_bt_container;

        public MyViewHolder(View itemView, MyItemClick myItemClick) {
            super(itemView);
            ll_bt_container = (LinearLayout) itemView.findViewById(R.id.ll_bt_container);
            layout_commodity = itemView.findViewById(R.id.layout_commodity);
            this.myItemClick = myItemClick;
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_status = (TextView) itemView.findViewById(R.id.tv_status);
            tv_consume_detail = (TextView) itemView.findViewById(R.id.tv_consume_detail);
            tv_commodity_detail = (TextView) itemView.findViewById(R.id.tv_commodity_detail);
            tv_repay = (TextView) itemView.findViewById(R.id.tv_repay);
            tv_cancel_order = (TextView) itemView.findViewById(R.id.tv_cancel_order);
            tv_refund = (TextView) itemView.findViewById(R.id.tv_refund);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_price = (TextView) itemView.findViewById(R.id.tv_price);
            iv_commodity = (ImageView) itemView.findViewById(R.id.iv_commodity);

            tv_consume_detail.setOnClickListener(this);
            tv_commodity_detail.setOnClickListener(this);
            tv_repay.setOnClickListener(this);
            tv_cancel_order.setOnClickListener(this);
            tv_refund.setOnClickListener(this);
            layout_commodity.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The view is passed on so the callback can tell which button or area was clicked;
            // getLayoutPosition gives the row as of the last layout pass.
            myItemClick.onItemClick(view, getLayoutPosition());
        }
    }
}
