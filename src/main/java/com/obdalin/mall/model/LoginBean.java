/*
 * Login reply: code and msg come from BaseBean, and the nested Data carries the user's identity
 * fields and the token.
 */
package com.obdalin.mall.model;

import java.io.Serializable;

/**
 * The login reply: who the user is and the session token.
 */
public class LoginBean extends BaseBean implements Serializable {
	/**
	 * Stays null unless set, so check it before reading the token.
	 */
	private Data data;

	public Data getData() {
		return data;
	}

	/**
	 * The logged-in user.
	 */
	public static class Data implements Serializable {
		private String customer_id;
		private String token;
		private String user_name;
		private String user_mobile;
		private String id_card_num;
		/**
		 * Held as a string, so parse it before comparing it with a number.
		 */
		private String face_pass_score;

		public String getCustomer_id() {
			return customer_id;
		}

		public String getToken() {
			return token;
		}

		public String getUser_name() {
			return user_name;
		}

		public String getUser_mobile() {
			return user_mobile;
		}

		public String getId_card_num() {
			return id_card_num;
		}

		public String getFace_pass_score() {
			return face_pass_score;
		}
	}
}
