package com.obdalin.mall.model;

import java.io.Serializable;

/**
 * The reply when no new version is available. Only code and msg are read.
 */
public class CheckNoUpdateBean extends BaseBean implements Serializable {
}
