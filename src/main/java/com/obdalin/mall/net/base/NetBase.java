/*
 * Both public methods share one path: start on the calling thread, then a new worker thread that
 * builds the body, sends it with post and passes the reply text, or null on any exception, to
 * deliver, which hops to the main thread through mHandler. They differ only in the body bytes and
 * the Content-Type. Each request gets its own thread and connection, and only the context and
 * handler are shared.
 */
package com.obdalin.mall.net.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.obdalin.mall.utils.ToastUtil;
import com.obdalin.mall.utils.ViewUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

/**
 * Posts requests to the server on a worker thread and answers on the main thread. A reply with
 * "code" 0 goes to onSuccess(body, url); any other code shows its "msg" as a toast and goes to
 * onFailure(msg, 1, code); a network error (or an unreadable reply) shows a toast and goes to
 * onFailure(msg, 2, -1). While a request runs, the loading dialog is shown when asked for and the
 * given view (may be null) is disabled.
 */
public class NetBase {
	private static final int ERROR_TYPE_SERVER = 1;
	protected static final int ERROR_TYPE_NETWORK = 2;
	protected static final int ERROR_CODE_NETWORK = -1;

	private Context mContext;
	private Handler mHandler;

	public NetBase(Context context) {
		mContext = context;
		// Bound to the main looper whichever thread builds this object, so callbacks, toasts and
		// view changes all run on the UI thread.
		mHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Posts params as a JSON body.
	 */
	public void getDataFromServerByPost(final String url, final JSONObject params, final View view,
			final boolean showLoading, final CallBack callBack) {
		// start runs on the calling thread before the worker exists, so the dialog and the view
		// are touched from that thread.
		start(view, showLoading);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = null;
				try {
					// Any exception here, including an HTTP error status that makes getInputStream
					// throw, leaves result null.
					result = post(url, params.toString().getBytes("UTF-8"), "application/json; charset=UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// deliver runs once per request, on success and failure alike, so the dialog
				// always closes and the view is re-enabled.
				deliver(url, result, view, showLoading, callBack);
			}
		}).start();
	}

	/**
	 * Posts params as multipart/form-data fields plus the file at filePath as the field "file".
	 */
	public void uploadFileByPost(final String url, final JSONObject params, final String filePath,
			final View view, final boolean showLoading, final CallBack callBack) {
		start(view, showLoading);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = null;
				try {
					// The body and the Content-Type header must carry the same boundary, hence one
					// variable for both.
					String boundary = "----NetBase" + System.currentTimeMillis();
					result = post(url, multipartBody(params, filePath, boundary), "multipart/form-data; boundary=" + boundary);
				} catch (Exception e) {
					e.printStackTrace();
				}
				deliver(url, result, view, showLoading, callBack);
			}
		}).start();
	}

	private void start(View view, boolean showLoading) {
		if (showLoading) {
			ViewUtil.createLoadingDialog(mContext, "加载中...", true);
		}
		if (view != null) {
			view.setEnabled(false);
		}
	}

	private String post(String url, byte[] body, String contentType) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Connect and read each time out after 15 s, and the timeout ends as a network
			// failure.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", contentType);
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
			InputStream in = connection.getInputStream();
			String result = new String(readAll(in), "UTF-8");
			in.close();
			return result;
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * The whole body, file included, is built in memory: one text part per key with its optString
	 * value, then the file part, then the closing delimiter. For example, boundary B and {"a":"1"}
	 * give --B, the Content-Disposition line naming a, a blank line, then 1.
	 */
	private byte[] multipartBody(JSONObject params, String filePath, String boundary) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		Iterator<String> keys = params.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			body.write(("--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"" + key + "\"\r\n\r\n"
					+ params.optString(key) + "\r\n").getBytes("UTF-8"));
		}
		File file = new File(filePath);
		body.write(("--" + boundary + "\r\n"
				+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
		InputStream in = new FileInputStream(file);
		body.write(readAll(in));
		in.close();
		body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		return body.toByteArray();
	}

	private byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}

	private void deliver(final String url, final String result, final View view, final boolean showLoading,
			final CallBack callBack) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (showLoading) {
					ViewUtil.cancelLoadingDialog();
				}
				if (view != null) {
					view.setEnabled(true);
				}
				// These network-failure values stand when result is null, is not JSON or has no
				// integer code, because getInt throws a JSONException.
				String msg = "网络异常，请稍后重试";
				int errorType = ERROR_TYPE_NETWORK;
				int errorCode = ERROR_CODE_NETWORK;
				if (result != null) {
					try {
						JSONObject reply = new JSONObject(result);
						int code = reply.getInt("code");
						// Only code 0 counts as success, and the raw body, not the parsed object,
						// is passed on.
						if (code == 0) {
							callBack.onSuccess(result, url);
							return;
						}
						msg = reply.optString("msg");
						errorType = ERROR_TYPE_SERVER;
						errorCode = code;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Every non-success case reaches this point, so each failure raised here is
				// toasted before onFailure runs.
				ToastUtil.showToast(mContext, msg);
				callBack.onFailure(msg, errorType, errorCode);
			}
		});
	}
}
