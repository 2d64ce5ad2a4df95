package com.obdalin.mall.model;

import java.io.Serializable;

/**
 * The reply to refreshing the repay status. Only code and msg are read.
 */
public class RefreshRepayStatusBean extends BaseBean implements Serializable {
}
