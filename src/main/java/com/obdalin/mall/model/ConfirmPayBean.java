package com.obdalin.mall.model;

import java.io.Serializable;

/**
 * The reply to a payment confirmation; its data goes to the pay success screen.
 */
public class ConfirmPayBean extends BaseBean implements Serializable {
	private Data data;

	public Data getData() {
		return data;
	}

	/**
	 * The order that was created.
	 */
	public static class Data implements Serializable {
		private String order_id;

		public String getOrder_id() {
			return order_id;
		}
	}
}
