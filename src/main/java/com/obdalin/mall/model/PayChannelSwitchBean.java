package com.obdalin.mall.model;

import java.io.Serializable;

/**
 * The reply to switching the pay channel. Only code and msg are read.
 */
public class PayChannelSwitchBean extends BaseBean implements Serializable {
}
