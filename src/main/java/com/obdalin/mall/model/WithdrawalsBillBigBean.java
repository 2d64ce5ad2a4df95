package com.obdalin.mall.model;

import java.io.Serializable;

/**
 * The user's bill: type "2" means there is a bill, data_small names it.
 */
public class WithdrawalsBillBigBean extends BaseBean implements Serializable {
	private String type;
	private DataSmall data_small;

	public String getType() {
		return type;
	}

	public DataSmall getData_small() {
		return data_small;
	}

	/**
	 * The bill to show.
	 */
	public static class DataSmall implements Serializable {
		private String consume_id;

		public String getConsume_id() {
			return consume_id;
		}
	}
}
