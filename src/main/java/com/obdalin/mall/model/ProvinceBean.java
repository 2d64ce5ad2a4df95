/*
 * Mutable province row with setters, used to hold a row of the address database; the id is a
 * string, so compare ids with equals.
 */
package com.obdalin.mall.model;

import java.io.Serializable;

/**
 * A province row of the bundled address database.
 */
public class ProvinceBean implements Serializable {
	private String province_id;
	private String province_name;

	public String getProvince_id() {
		return province_id;
	}

	public void setProvince_id(String province_id) {
		this.province_id = province_id;
	}

	public String getProvince_name() {
		return province_name;
	}

	public void setProvince_name(String province_name) {
		this.province_name = province_name;
	}
}
