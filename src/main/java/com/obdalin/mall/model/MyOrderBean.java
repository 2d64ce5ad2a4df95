package com.obdalin.mall.model;

import java.io.Serializable;
import java.util.List;

/**
 * The user's orders. status: 1 bought, 2 under review, 3 cancelled, 4 approved, 5 refused,
 * 6 finished, 7 refunded; price in cents.
 */
public class MyOrderBean extends BaseBean implements Serializable {
	private List<Data> data;

	public List<Data> getData() {
		return data;
	}

	public static class Data implements Serializable {
		private String order_id;
		private String time;
		private String price;
		private String img_url;
		private String status;

		public String getOrder_id() {
			return order_id;
		}

		public String getTime() {
			return time;
		}

		public String getPrice() {
			return price;
		}

		public String getImg_url() {
			return img_url;
		}

		public String getStatus() {
			return status;
		}
	}
}
