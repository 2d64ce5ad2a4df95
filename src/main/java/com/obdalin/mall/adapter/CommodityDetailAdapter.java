/*
 * Shows one commodity's detail as a single row: an auto-turning image carousel built from the
 * detail's image URLs, followed by the description, the price and fixed remark text. Each bind
 * sets up the ConvenientBanner again. It gets a factory that creates NetworkImageHolderView pages,
 * and each page loads one URL string through ImageLoaderUtil.
 */
package com.obdalin.mall.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.maibai.user.callback.MyItemClick;
import com.obdalin.mall.R;
import com.obdalin.mall.model.CommodityDetail;
import com.obdalin.mall.utils.BigDecimalUtil;
import com.obdalin.mall.utils.ImageLoaderUtil;

public class CommodityDetailAdapter extends RecyclerView.Adapter<CommodityDetailAdapter.MyViewHolder> {
	private Context mContext;
	private CommodityDetail commodityDetail;

	public CommodityDetailAdapter(Context mContext, MyItemClick myItemClick, CommodityDetail commodityDetail) {
		this.mContext = mContext;
		this.commodityDetail = commodityDetail;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.view_commodity_detail, parent, false);
		return new MyViewHolder(view);
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		// When the detail has no data the carousel gets a null image list, and the text views
		// below are left as the layout sets them.
		holder.convenient_banner
				.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {

					@Override
					public NetworkImageHolderView createHolder() {
						return new NetworkImageHolderView();
					}
				}, commodityDetail.getData() == null ? null : commodityDetail.getData().getImg_datas())
				//设置两个点图片作为翻页指示器，不设置则没有指示器，可以根据自己需求自行配合自己的指示器,不需要圆点指示器可用不设
				.setPageIndicator(new int[]{R.mipmap.ic_page_indicator, R.mipmap.ic_page_indicator_focused});
		// The carousel advances every 5000 ms; this is restarted on every bind.
		holder.convenient_banner.startTurning(5000);
		if(commodityDetail.getData()!=null){
			holder.tv_description.setText(commodityDetail.getData().getCommodity_desc());
			// The price is formatted with two decimal places by BigDecimalUtil and prefixed with
			// "¥ ".
			holder.tv_c_d_price.setText("¥ " + BigDecimalUtil.transferAmountToBigDecimal(commodityDetail.getData().getPrice(),2));
			holder.tv_repay_type.setText("备注");
			holder.tv_repay_desc.setText("支持货到付款");

		}
	}

	@Override
	public int getItemCount() {
		// The whole detail is a single row, so position is never used.
		return 1;
	}

	public class MyViewHolder extends RecyclerView.ViewHolder {
		ConvenientBanner convenient_banner;
		TextView tv_description;
		TextView tv_c_d_price;
		TextView tv_repay_type;
		TextView tv_repay_desc;

		public MyViewHolder(View itemView) {
			super(itemView);
			convenient_banner = itemView.findViewById(R.id.convenient_banner);
			tv_description = itemView.findViewById(R.id.tv_description);
			tv_c_d_price = itemView.findViewById(R.id.tv_c_d_price);
			tv_repay_type = itemView.findViewById(R.id.tv_repay_type);
			tv_repay_desc = itemView.findViewById(R.id.tv_repay_desc);
		}


	}

	/**
	 * A carousel page: createView builds a FIT_XY ImageView and keeps it in a field, and UpdateUI
	 * loads the URL into that field. UpdateUI therefore depends on createView having run first on
	 * the same instance.
	 */
	public class NetworkImageHolderView implements com.bigkoo.convenientbanner.holder.Holder<String> {
		private ImageView imageView;

		@Override
		public View createView(Context context) {
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			return imageView;
		}


		@Override
		public void UpdateUI(Context context, int position, String data) {
			ImageLoaderUtil imageLoaderUtil = new ImageLoaderUtil();
			imageLoaderUtil.displayImage(data, imageView);
		}
	}

}
