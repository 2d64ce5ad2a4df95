package com.obdalin.mall.model;

import java.io.Serializable;

/**
 * Holds the county item type of the bundled address database.
 */
public class CountyListBean implements Serializable {

	/**
	 * A county row: id and name.
	 */
	public static class CountyListItemBean implements Serializable {
		private String county_id;
		private String county_name;

		public String getCounty_id() {
			return county_id;
		}

		public void setCounty_id(String county_id) {
			this.county_id = county_id;
		}

		public String getCounty_name() {
			return county_name;
		}

		public void setCounty_name(String county_name) {
			this.county_name = county_name;
		}
	}
}
