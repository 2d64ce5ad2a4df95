package com.obdalin.mall.model;

import java.io.Serializable;

/**
 * The reply to a bill detail request. Only code and msg are read.
 */
public class WithdrawalsSmallBillBean extends BaseBean implements Serializable {
}
