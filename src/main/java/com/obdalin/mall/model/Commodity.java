package com.obdalin.mall.model;

import java.io.Serializable;

/**
 * One commodity of the home page; price is in cents as a string.
 */
public class Commodity implements Serializable {
	private String commodity_id;
	private String commodity_name;
	private String img;
	private String price;

	public String getCommodity_id() {
		return commodity_id;
	}

	public String getCommodity_name() {
		return commodity_name;
	}

	public String getImg() {
		return img;
	}

	public String getPrice() {
		return price;
	}
}
