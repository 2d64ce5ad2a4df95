package com.obdalin.mall.model;

import java.io.Serializable;

/**
 * The user information needed to confirm an order.
 */
public class UserInfo extends BaseBean implements Serializable {
	private Data data;

	public Data getData() {
		return data;
	}

	/**
	 * The delivery address.
	 */
	public static class Data implements Serializable {
		private String user_address;

		public String getUser_address() {
			return user_address;
		}
	}
}
