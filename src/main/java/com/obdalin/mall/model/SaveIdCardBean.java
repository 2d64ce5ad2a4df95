package com.obdalin.mall.model;

import java.io.Serializable;

/**
 * The reply to saving the ID card information.
 */
public class SaveIdCardBean extends BaseBean implements Serializable {
	private Data data;

	public Data getData() {
		return data;
	}

	/**
	 * qualified "0" means the ID card was not accepted.
	 */
	public static class Data implements Serializable {
		private String qualified;

		public String getQualified() {
			return qualified;
		}
	}
}
