/*
 * Shows an order confirmation as a single row with a recipient block and a summary of one
 * commodity. The recipient block is shown only when userInfo and its data exist and the real name,
 * mobile number (read through UserUtil) and address are all non-empty; otherwise it is hidden. The
 * commodity part loads its image with Universal Image Loader and placeholder options, then fills
 * in the description, the price, the total and fixed delivery and payment text.
 */
package com.obdalin.mall.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdalin.mall.R;
import com.obdalin.mall.model.CommodityDetail;
import com.obdalin.mall.model.UserInfo;
import com.obdalin.mall.utils.BigDecimalUtil;
import com.obdalin.mall.utils.UserUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ta.utdid2.android.utils.StringUtils;

public class ConfirmOrderAdapter extends RecyclerView.Adapter<ConfirmOrderAdapter.MyViewHolder> {
	private Context mContext;
	private UserInfo userInfo;
	private CommodityDetail.CommodityDetailData data;

	public ConfirmOrderAdapter(Context mContext, UserInfo userInfo, CommodityDetail.CommodityDetailData data) {
		this.mContext = mContext;
		this.userInfo = userInfo;
		this.data = data;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.view_buy_confirm, parent, false);
		return new MyViewHolder(view);
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		// Every branch sets the container's visibility, so the row never keeps a state from an
		// earlier bind.
		if (userInfo != null) {
			if (userInfo.getData() != null) {
				// If any one of the three values is empty, the whole block is hidden; partial
				// recipient details are never shown.
				if (StringUtils.isEmpty(UserUtil.getRealName(mContext)) || StringUtils.isEmpty(UserUtil.getMobile(mContext))||StringUtils.isEmpty(userInfo.getData().getUser_address())) {
					holder.ll_user_info_container.setVisibility(View.GONE);
				} else {
					holder.ll_user_info_container.setVisibility(View.VISIBLE);
					holder.tv_user_name.setText(UserUtil.getRealName(mContext));
					holder.tv_user_phone.setText(UserUtil.getMobile(mContext));
					holder.tv_user_address.setText(userInfo.getData().getUser_address());

				}
			} else {
				holder.ll_user_info_container.setVisibility(View.GONE);
			}
		} else {
			holder.ll_user_info_container.setVisibility(View.GONE);
		}
		// The placeholder image shows while loading, after a failure and when there is no image.
		// RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.ic_default_adimage)
				.showImageOnFail(R.mipmap.ic_default_adimage)
				.showImageForEmptyUri(R.mipmap.ic_default_adimage)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		// getImg_datas() is used without a null check, so data must carry a list, which may be
		// empty. When data is null, the commodity views keep whatever the layout sets.
		if (data != null) {
			// Only the first image is shown; with none, the placeholder.
			ImageLoader.getInstance().displayImage(data.getImg_datas().isEmpty() ? null : data.getImg_datas().get(0), holder.iv_commodity, options);
			holder.tv_name.setText(data.getCommodity_desc());
			holder.tv_price.setText("¥ "+BigDecimalUtil.transferAmountToBigDecimal(data.getPrice(),2));
			// The total shows the same value as the unit price, since the order covers this single
			// item.
			holder.tv_amount.setText("¥ "+BigDecimalUtil.transferAmountToBigDecimal(data.getPrice(),2));
			// The delivery time and payment method are fixed text, not taken from data.
			holder.tv_repay_plan.setText("2小时内");
			holder.tv_repay_type.setText("货到付款");
		}


	}

	@Override
	public int getItemCount() {
		return 1;
	}

	public class MyViewHolder extends RecyclerView.ViewHolder {

		//用户信息
		private TextView tv_user_name;
		private TextView tv_user_phone;
		private TextView tv_user_address;

		//商品信息
		private ImageView iv_commodity;
		private TextView tv_name;
		private TextView tv_price;
		private TextView tv_amount;
		private TextView tv_repay_plan;
		private TextView tv_repay_type;

		/**
		 * Wraps the three recipient views so they are shown or hidden together.
		 */
		private LinearLayout ll_user_info_container;

		public MyViewHolder(View itemView) {
			super(itemView);
			tv_user_name = itemView.findViewById(R.id.tv_user_name);
			tv_user_phone = itemView.findViewById(R.id.tv_user_phone);
			tv_user_address = itemView.findViewById(R.id.tv_user_address);
			iv_commodity = itemView.findViewById(R.id.iv_commodity);
			tv_name = itemView.findViewById(R.id.tv_name);
			tv_price = itemView.findViewById(R.id.tv_price);
			tv_amount = itemView.findViewById(R.id.tv_amount);
			tv_repay_plan = itemView.findViewById(R.id.tv_repay_plan);
			tv_repay_type = itemView.findViewById(R.id.tv_repay_type);
			ll_user_info_container = itemView.findViewById(R.id.ll_user_info_container);
		}
	}

}
