/*
 * Reply for the my page configuration: code and msg come from BaseBean, and data holds one string
 * flag per row.
 */
package com.obdalin.mall.model;

import java.io.Serializable;

/**
 * Which rows of the my page are shown.
 */
public class ConfigBean extends BaseBean implements Serializable {
	/**
	 * Stays null unless filled, so check it before reading any flag.
	 */
	private Data data;

	public Data getData() {
		return data;
	}

	/**
	 * Each flag is "1" to show its row.
	 */
	public static class Data implements Serializable {
		/**
		 * The flags are strings, not booleans: compare them with "1" using equals, and treat null
		 * or any other value as not shown.
		 */
		private String unpayBills;
		private String myBills;
		private String profiles;
		private String bankCards;
		private String helpCenter;
		private String aboutUs;
		private String account;
		private String user_address;

		public String getUnpayBills() {
			return unpayBills;
		}

		public String getMyBills() {
			return myBills;
		}

		public String getProfiles() {
			return profiles;
		}

		public String getBankCards() {
			return bankCards;
		}

		public String getHelpCenter() {
			return helpCenter;
		}

		public String getAboutUs() {
			return aboutUs;
		}

		public String getAccount() {
			return account;
		}

		public String getUser_address() {
			return user_address;
		}
	}
}
