package com.obdalin.mall.model;

import java.io.Serializable;

/**
 * The reply to a verify code request. Only code and msg are read.
 */
public class VerifyCodeBean extends BaseBean implements Serializable {
}
