package com.obdalin.mall.model;

import java.io.Serializable;
import java.util.List;

/**
 * The home page reply. order_status "0" means no order: init_data (banners, commodities, notices)
 * is shown; otherwise order_data describes the current order.
 */
public class HomeData extends BaseBean implements Serializable {
	private Data data;

	public Data getData() {
		return data;
	}

	/**
	 * The prompt dialog: show 0 hides it, 1 and 2 pick its layout.
	 */
	public static class ShowFrame implements Serializable {
		private int show;
		private String subhead;
		private String desc;
		private String button;

		public int getShow() {
			return show;
		}

		public String getSubhead() {
			return subhead;
		}

		public String getDesc() {
			return desc;
		}

		public String getButton() {
			return button;
		}
	}

	public static class Data implements Serializable {
		private String order_status;
		private ShowFrame showFrame;
		private BuoyData buoy_data;
		private InitData init_data;
		private OrderData order_data;

		public String getOrder_status() {
			return order_status;
		}

		public ShowFrame getShowFrame() {
			return showFrame;
		}

		public BuoyData getBuoy_data() {
			return buoy_data;
		}

		public InitData getInit_data() {
			return init_data;
		}

		public OrderData getOrder_data() {
			return order_data;
		}

		/**
		 * The floating image and the page it opens.
		 */
		public static class BuoyData implements Serializable {
			private String img;
			private String url;

			public String getImg() {
				return img;
			}

			public String getUrl() {
				return url;
			}
		}

		/**
		 * Shown when there is no order; ava_amount is the available credit in cents.
		 */
		public static class InitData implements Serializable {
			private List<Banner> banner;
			private List<Commodity> commodity;
			private String ava_amount;
			private String show_msg;
			private String is_notice;
			private List<String> notice;

			public List<Banner> getBanner() {
				return banner;
			}

			public List<Commodity> getCommodity() {
				return commodity;
			}

			public String getAva_amount() {
				return ava_amount;
			}

			public String getShow_msg() {
				return show_msg;
			}

			public String getIs_notice() {
				return is_notice;
			}

			public List<String> getNotice() {
				return notice;
			}

			/**
			 * One banner page: image and the page it opens.
			 */
			public static class Banner implements Serializable {
				private String img;
				private String url;

				public String getImg() {
					return img;
				}

				public String getUrl() {
					return url;
				}
			}
		}

		/**
		 * The current order: its commodity, progress entries, the amount to repay (cents) and the
		 * seconds left of the review countdown.
		 */
		public static class OrderData implements Serializable {
			private Commodity commodity;
			private List<ConsumeStatusItems> contents;
			private String repay_amount;
			private String count_time;

			public Commodity getCommodity() {
				return commodity;
			}

			public List<ConsumeStatusItems> getContents() {
				return contents;
			}

			public String getRepay_amount() {
				return repay_amount;
			}

			public String getCount_time() {
				return count_time;
			}
		}
	}
}
