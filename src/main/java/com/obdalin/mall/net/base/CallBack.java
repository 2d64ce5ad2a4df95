package com.obdalin.mall.net.base;

/**
 * Raw result of a request: the reply body and the url on success, or a message, an error type and
 * an error code on failure.
 */
public interface CallBack {

	void onSuccess(String result, String url);

	void onFailure(String msg, int errorType, int errorCode);
}
