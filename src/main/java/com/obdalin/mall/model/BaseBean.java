package com.obdalin.mall.model;

import java.io.Serializable;

/**
 * Common part of every server reply: code (0 means success) and msg.
 */
public class BaseBean implements Serializable {
	protected int code;
	protected String msg;

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}
}
