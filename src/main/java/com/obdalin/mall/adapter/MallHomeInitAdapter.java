/*
 * Builds the mall home list: position 0 is a header with a banner carousel, a message line and a
 * scrolling notice, and each later position shows one commodity. getItemViewType returns 0 for the
 * header and 1 otherwise, and both onCreateViewHolder and MyViewHolder switch on those values to
 * choose the layout and the views to look up. Taps on commodity rows and on the banner view go to
 * MyItemClick.onItemClick with the layout position, and taps on a banner page go to onClickBanner
 * with the page index.
 */
package com.obdalin.mall.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.maibai.user.callback.MyItemClick;
import com.obdalin.mall.R;
import com.obdalin.mall.model.Commodity;
import com.obdalin.mall.model.HomeData;
import com.obdalin.mall.utils.BigDecimalUtil;
import com.obdalin.mall.utils.ImageLoaderUtil;
import com.obdalin.mall.utils.TelephoneUtils;
import com.obdalin.mall.utils.UserUtil;
import com.obdalin.mall.view.ScrollBanner;
import com.ta.utdid2.android.utils.StringUtils;

import java.util.List;

public class MallHomeInitAdapter extends RecyclerView.Adapter<MallHomeInitAdapter.MyViewHolder> {
	private Context mContext;
	private MyItemClick myItemClick;
	private HomeData.Data.InitData initData;

	public MallHomeInitAdapter(Context mContext, HomeData.Data.InitData initData, MyItemClick myItemClick) {
		this.mContext = mContext;
		this.myItemClick = myItemClick;
		this.initData = initData;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Only types 0 and 1 are ever produced; any other type returns null.
		switch (viewType) {
			case 0:
				return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.view_mall_home_banner, parent, false), viewType, myItemClick);
			case 1:
				return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.view_mall_home_item, parent, false), viewType, myItemClick);
			default:
				break;
		}
		return null;
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		if (position == 0) {
			// A null or empty banner list hides the header, and the message and notice setup below
			// is skipped.
			if (initData.getBanner() == null || initData.getBanner().size() == 0) {
				holder.convenient_banner.setVisibility(View.GONE);
				holder.ll_banner_contaner.setVisibility(View.GONE);
			} else {
				// When getOnVerify() is "1" the banner is hidden, but the carousel, message and
				// notice setup below still runs.
				if ("1".equals(UserUtil.getOnVerify())) {
					holder.convenient_banner.setVisibility(View.GONE);
					holder.ll_banner_contaner.setVisibility(View.GONE);
				} else {
					holder.convenient_banner.setVisibility(View.VISIBLE);
					holder.ll_banner_contaner.setVisibility(View.VISIBLE);
				}
				//广告条
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.convenient_banner.getLayoutParams();
				layoutParams.width = TelephoneUtils.getWindowWidth(mContext);
				layoutParams.height = TelephoneUtils.getWindowWidth(mContext) / 2;
				holder.convenient_banner.setLayoutParams(layoutParams);
				holder.convenient_banner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {

							@Override
							public NetworkImageHolderView createHolder() {
								return new NetworkImageHolderView();
							}
						}, initData.getBanner())
						//设置两个点图片作为翻页指示器，不设置则没有指示器，可以根据自己需求自行配合自己的指示器,不需要圆点指示器可用不设
						.setPageIndicator(new int[]{R.mipmap.ic_page_indicator, R.mipmap.ic_page_indicator_focused});
				// The carousel advances every 5000 ms and is restarted on each bind of row 0.
				holder.convenient_banner.startTurning(5000);

				String show_msg = initData.getShow_msg();
				// An empty or null message hides its line instead of showing blank text.
				if (StringUtils.isEmpty(show_msg)) {
					holder.tv_amount.setVisibility(View.GONE);
				} else {
					holder.tv_amount.setVisibility(View.VISIBLE);
					holder.tv_amount.setText(show_msg);
				}


				// Is_notice "1" shows the notice area, but scrolling starts only when there is at
				// least one notice; otherwise the area shows with no list set.
				if ("1".equals(initData.getIs_notice())) {
					holder.ll_demographic.setVisibility(View.VISIBLE);
					List<String> notice = initData.getNotice();
					if (notice != null && notice.size() > 0) {
						holder.sb_demographic.setList(notice);
						holder.sb_demographic.startScroll();

					}

				} else {
					holder.ll_demographic.setVisibility(View.GONE);

				}
			}

		} else {
			if (initData.getCommodity() != null) {
				// Row 0 is the header, so position 1 reads commodity index 0; a null entry leaves
				// the row's views unchanged.
				Commodity commodity = initData.getCommodity().get(position - 1);
				if (commodity != null) {
					ImageLoaderUtil imageLoaderUtil = new ImageLoaderUtil();
					imageLoaderUtil.displayImage(commodity.getImg(), holder.glid_iv_commity);
					holder.glid_tv_name.setText(commodity.getCommodity_name());
					holder.glid_tv_price.setText("¥ " + BigDecimalUtil.transferAmountToBigDecimal(commodity.getPrice(), 2));
				}
			}
		}

	}

	@Override
	public int getItemCount() {
		// One extra row is added for the header, so a null commodity list still gives a single
		// row.
		return (initData.getCommodity() == null ? 0 : initData.getCommodity().size()) + 1;
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return 0;
		} else {
			return 1;
		}
	}

	public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		private MyItemClick myItemClick;

		//广告条
		private ConvenientBanner convenient_banner;

		private TextView tv_amount;

		private RelativeLayout ll_banner_contaner;

		//公告
		private LinearLayout ll_demographic;
		private ScrollBanner sb_demographic;
		//商品

		private ImageView glid_iv_commity;
		private TextView glid_tv_name;
		private TextView glid_tv_price;


		public MyViewHolder(View itemView, int viewType, MyItemClick myItemClick) {
			super(itemView);
			this.myItemClick = myItemClick;
			switch (viewType) {
				case 0:
					convenient_banner = itemView.findViewById(R.id.convenient_banner);
					tv_amount = itemView.findViewById(R.id.tv_amount);
					ll_banner_contaner = itemView.findViewById(R.id.ll_banner_contaner);

					// Taps on a banner page report the page index through a separate callback from
					// row clicks.
					convenient_banner.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(int position) {
							myItemClick.onClickBanner(convenient_banner, position);
						}
					});

					//公告
					ll_demographic = itemView.findViewById(R.id.ll_demographic);
					sb_demographic = itemView.findViewById(R.id.sb_demographic);


					// A tap on the banner view itself also goes to onClick and reports layout
					// position 0.
					convenient_banner.setOnClickListener(this);
					break;
				case 1:
					glid_iv_commity = itemView.findViewById(R.id.glid_iv_commity);
					glid_tv_name = itemView.findViewById(R.id.glid_tv_name);
					glid_tv_price = itemView.findViewById(R.id.glid_tv_price);
					itemView.setOnClickListener(this);
					break;
			}
		}

		@Override
		public void onClick(View v) {
			// The switch has no cases, so every click goes on to onItemClick.
			switch (v.getId()) {

			}
			// Position 0 means the banner; position p is commodity index p - 1.
			myItemClick.onItemClick(v, getLayoutPosition());
		}
	}

	/**
	 * A carousel page for home banners: createView keeps the ImageView, and UpdateUI loads the
	 * banner's getImg() URL into it.
	 */
	public class NetworkImageHolderView implements com.bigkoo.convenientbanner.holder.Holder<HomeData.Data.InitData.Banner> {
		private ImageView imageView;

		@Override
		public View createView(Context context) {
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			return imageView;
		}


		@Override
		public void UpdateUI(Context context, int position, HomeData.Data.InitData.Banner data) {
			ImageLoaderUtil imageLoaderUtil = new ImageLoaderUtil();
			imageLoaderUtil.displayImage(data.getImg(), imageView);
		}
	}
}
