package com.obdalin.mall.net.base;

/**
 * Parsed result of an api call: the reply as a model on success, or the failure values NetBase
 * reported.
 */
public interface BaseNetCallBack<T> {

	void onSuccess(T bean);

	void onFailure(String msg, int errorType, int errorCode);
}
