package com.obdalin.mall.model;

import java.io.Serializable;

/**
 * One step of an order's progress (or one repay entry): title, time and content.
 */
public class ConsumeStatusItems implements Serializable {
	private String title;
	private String time;
	private String item_content;

	public String getTitle() {
		return title;
	}

	public String getTime() {
		return time;
	}

	public String getItem_content() {
		return item_content;
	}
}
