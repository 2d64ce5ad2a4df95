/*
 * Refund reply: code and msg come from BaseBean, and the nested Data holds the refund details.
 */
package com.obdalin.mall.model;

import java.io.Serializable;

/**
 * The refund details of one order.
 */
public class RefundInfoBean extends BaseBean implements Serializable {
	/**
	 * Stays null unless set, so check it before reading any amount.
	 */
	private Data data;

	public Data getData() {
		return data;
	}

	/**
	 * Amounts are in cents; bank_num is the full card number.
	 */
	public static class Data implements Serializable {
		/**
		 * Each money field is a cent string; e.g. "12345" becomes 123.45 once parsed and divided
		 * by 100.
		 */
		private String amount;
		private String arrival;
		private String bank_name;
		private String bank_num;
		private String interest;
		private String principal;
		private String repay_amount;
		private String repay_id;
		private String service_fee;
		/**
		 * Kept as the raw string from the reply; no date format is applied here.
		 */
		private String time;

		public String getAmount() {
			return amount;
		}

		public String getArrival() {
			return arrival;
		}

		public String getBank_name() {
			return bank_name;
		}

		public String getBank_num() {
			return bank_num;
		}

		public String getInterest() {
			return interest;
		}

		public String getPrincipal() {
			return principal;
		}

		public String getRepay_amount() {
			return repay_amount;
		}

		public String getRepay_id() {
			return repay_id;
		}

		public String getService_fee() {
			return service_fee;
		}

		public String getTime() {
			return time;
		}
	}
}
