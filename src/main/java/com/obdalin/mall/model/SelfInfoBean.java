/*
 * Personal information reply: code and msg come from BaseBean. The nested Data holds the identity,
 * image, contact, home and company fields as plain strings. It also holds the flag and message
 * that decide whether edits may be saved.
 */
package com.obdalin.mall.model;

import java.io.Serializable;

/**
 * The user's personal information.
 */
public class SelfInfoBean extends BaseBean implements Serializable {
	/**
	 * Stays null unless set, so check it before reading any field.
	 */
	private Data data;

	public Data getData() {
		return data;
	}

	/**
	 * is_can_change "1" allows saving; otherwise alert_msg says why not.
	 */
	public static class Data implements Serializable {
		private String user_name;
		private String id_card_num;
		private String font_img_url;
		private String back_img_url;
		private String qq_num;
		/**
		 * user_big_address and user_address are kept as separate strings, and so are the two
		 * company address fields; nothing here joins them.
		 */
		private String user_big_address;
		private String user_address;
		private String company_name;
		private String company_phone;
		private String company_big_address;
		private String company_address;
		/**
		 * Compare with "1" using equals; null or any other value means saving is not allowed.
		 */
		private String is_can_change;
		/**
		 * Only meaningful when is_can_change is not "1".
		 */
		private String alert_msg;

		public String getUser_name() {
			return user_name;
		}

		public String getId_card_num() {
			return id_card_num;
		}

		public String getFont_img_url() {
			return font_img_url;
		}

		public String getBack_img_url() {
			return back_img_url;
		}

		public String getQq_num() {
			return qq_num;
		}

		public String getUser_big_address() {
			return user_big_address;
		}

		public String getUser_address() {
			return user_address;
		}

		public String getCompany_name() {
			return company_name;
		}

		public String getCompany_phone() {
			return company_phone;
		}

		public String getCompany_big_address() {
			return company_big_address;
		}

		public String getCompany_address() {
			return company_address;
		}

		public String getIs_can_change() {
			return is_can_change;
		}

		public String getAlert_msg() {
			return alert_msg;
		}
	}
}
