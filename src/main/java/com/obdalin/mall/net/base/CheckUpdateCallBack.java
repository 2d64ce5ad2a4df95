package com.obdalin.mall.net.base;

import com.obdalin.mall.model.CheckNoUpdateBean;

/**
 * Result of the upgrade check: onSuccess with the new version's data, or onFailure when there is
 * no newer version or the request failed.
 */
public abstract class CheckUpdateCallBack<T> {

	public abstract void onSuccess(T bean);

	public abstract void onFailure(String url, int errorType, int errorCode, CheckNoUpdateBean bean);
}
