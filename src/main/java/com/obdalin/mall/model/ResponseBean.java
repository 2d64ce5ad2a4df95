package com.obdalin.mall.model;

import java.io.Serializable;

/**
 * A reply that carries only code and msg.
 */
public class ResponseBean extends BaseBean implements Serializable {

	public void setCode(int code) {
		this.code = code;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
