/*
 * Address reply: code and msg come from BaseBean, and the nested Data holds the receiver details;
 * the address is one string, not split into parts.
 */
package com.obdalin.mall.model;

import java.io.Serializable;

/**
 * The receiver's name, mobile and address.
 */
public class UserAddressBean extends BaseBean implements Serializable {
	/**
	 * Stays null unless set, so check it first.
	 */
	private Data data;

	public Data getData() {
		return data;
	}

	/**
	 * The receiver.
	 */
	public static class Data implements Serializable {
		private String user_name;
		private String user_mobile;
		private String user_address;

		public String getUser_name() {
			return user_name;
		}

		public String getUser_mobile() {
			return user_mobile;
		}

		public String getUser_address() {
			return user_address;
		}
	}
}
