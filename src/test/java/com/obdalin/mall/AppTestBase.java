package com.obdalin.mall;

import com.obdalin.mall.constant.NetConstantValue;
import com.obdalin.mall.model.LoginBean;
import com.obdalin.mall.net.api.Login;
import com.obdalin.mall.net.base.BaseNetCallBack;
import com.obdalin.mall.stub.StubServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;

/**
 * Starts the stub backend for each test and points the app at it through NetConstantValue.COMMONURI.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected StubServer server;
	private HttpServer answers;

	@Before
	public void startServer() {
		server = StubServer.start(0);
		NetConstantValue.COMMONURI = server.baseUrl();
	}

	@After
	public void stopServer() {
		server.stop();
		if (answers != null) {
			answers.stop(0);
		}
	}

	/** From now on the named api replies with reply; every other request still goes to the stub. */
	protected void answer(String api, String reply) throws Exception {
		answers = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		answers.createContext("/", ex -> {
			if (!ex.getRequestURI().getPath().equals("/api/" + api)) {
				server.handle(ex);
				return;
			}
			byte[] body = reply.getBytes("UTF-8");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		answers.start();
		NetConstantValue.COMMONURI = "http://127.0.0.1:" + answers.getAddress().getPort() + "/";
	}

	/** Runs the main looper until the condition holds (replies arrive from a worker thread). */
	protected static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (System.currentTimeMillis() < end) {
				ShadowLooper.idleMainLooper();
				if (condition.call()) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		fail("condition not met in time");
	}

	/** Logs in through the app's own Login api (the stub creates the customer), as the H5 login page would. */
	protected static void login(String mobile) throws Exception {
		final boolean[] done = {false};
		JSONObject params = new JSONObject();
		params.put("mobile", mobile);
		params.put("password", "123456");
		new Login(RuntimeEnvironment.getApplication()).Login(params, new BaseNetCallBack<LoginBean>() {
			@Override
			public void onSuccess(LoginBean bean) {
				done[0] = true;
			}

			@Override
			public void onFailure(String msg, int type, int code) {
				fail(msg);
			}
		});
		waitFor(() -> done[0]);
	}
}
