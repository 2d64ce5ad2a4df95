/*
 * Drives the app's api classes against the stub backend and checks both the parsed beans and the
 * rows that MyOrderAdapter binds from them. Each test starts with a fresh stub and logs in with
 * its own mobile number. It then builds on state it set up itself: an order placed, cancelled or
 * past review, or a bill repaid. Every call is asynchronous, so the helpers pair each request with
 * a Got and block in await until a callback has fired.
 */
package com.obdalin.mall.account;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obdalin.mall.AppTestBase;
import com.obdalin.mall.R;
import com.obdalin.mall.adapter.MyOrderAdapter;
import com.obdalin.mall.constant.NetConstantValue;
import com.obdalin.mall.model.ConfirmPayBean;
import com.obdalin.mall.model.GetThirdProBean;
import com.obdalin.mall.model.LoginBean;
import com.obdalin.mall.model.MyOrderBean;
import com.obdalin.mall.model.PayChannelSwitchBean;
import com.obdalin.mall.model.RefreshRepayStatusBean;
import com.obdalin.mall.model.ResponseBean;
import com.obdalin.mall.model.WithdrawalsSmallBillBean;
import com.obdalin.mall.net.api.CancelOrder;
import com.obdalin.mall.net.api.ConfirmPay;
import com.obdalin.mall.net.api.GetMyOrders;
import com.obdalin.mall.net.api.GetRegistePros;
import com.obdalin.mall.net.api.GetWithdrawalsSmallBill;
import com.obdalin.mall.net.api.Login;
import com.obdalin.mall.net.api.PayChannelSwitch;
import com.obdalin.mall.net.api.RefreshRepayStatus;
import com.obdalin.mall.net.base.BaseNetCallBack;
import com.obdalin.mall.net.base.CallBack;
import com.obdalin.mall.net.base.NetBase;
import com.obdalin.mall.utils.SignUtils;
import com.obdalin.mall.utils.UserUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import static org.junit.Assert.*;

public class AccountApiTest extends AppTestBase {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Records what an api class (or NetBase itself) reports. */
	static class Got<T> implements BaseNetCallBack<T>, CallBack {
		T bean;
		String raw, msg;
		int type, code;
		/**
		 * Each of the three callbacks sets this, so await returns on success and failure alike;
		 * only the fields of the callback that fired are filled.
		 */
		boolean done;

		public void onSuccess(T b) {
			bean = b;
			done = true;
		}

		public void onSuccess(String result, String url) {
			raw = result;
			done = true;
		}

		public void onFailure(String m, int t, int c) {
			msg = m;
			type = t;
			code = c;
			done = true;
		}

		/**
		 * Waits through waitFor, which runs the main looper so the reply is delivered, and fails
		 * the test after 10 seconds.
		 */
		Got<T> await() {
			waitFor(() -> done);
			return this;
		}
	}

	/**
	 * Reads kv as key, value pairs: params("a","1") gives {"a":"1"}; an odd count throws
	 * ArrayIndexOutOfBoundsException at the last key.
	 */
	static JSONObject params(String... kv) throws JSONException {
		JSONObject p = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) {
			p.put(kv[i], kv[i + 1]);
		}
		return p;
	}

	/**
	 * Unlike the base class login, this takes the password and returns the outcome instead of
	 * failing on refusal.
	 */
	static Got<LoginBean> login(Context c, String mobile, String password) throws JSONException {
		Got<LoginBean> got = new Got<>();
		new Login(c).Login(params("mobile", mobile, "password", password), got);
		return got.await();
	}

	private String id() {
		return UserUtil.getId(app);
	}

	private String placeOrder() throws JSONException {
		Got<ConfirmPayBean> got = new Got<>();
		new ConfirmPay(app).getData(params("customer_id", id(), "commodity_id", "1", "repay_id", "1"), null, false, got);
		// A refused order leaves bean null, so this line throws and the test fails.
		return got.await().bean.getData().getOrder_id();
	}

	/** Loads the orders and binds the newest one to a row of MyOrderAdapter. */
	private View newestOrderRow() throws JSONException {
		Got<MyOrderBean> got = new Got<>();
		new GetMyOrders(app).getData(params("customer_id", id()), null, false, got);
		MyOrderAdapter adapter = new MyOrderAdapter(app, got.await().bean.getData(), null);
		// The parent is used only for inflation; viewType 0 and position 0 select the first,
		// newest order.
		MyOrderAdapter.MyViewHolder holder = adapter.createViewHolder(new FrameLayout(app), 0);
		adapter.bindViewHolder(holder, 0);
		return holder.itemView;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int shown(View row, int id) {
		return row.findViewById(id).getVisibility();
	}

	private Got<ResponseBean> cancel(String order) throws JSONException {
		Got<ResponseBean> got = new Got<>();
		new CancelOrder(app).cancel(params("customer_id", id(), "order_id", order), null, false, got);
		return got.await();
	}

	@Test
	public void ordersListedInAdapterAndCancelled() throws Exception {
		login("13800000011");
		String order = placeOrder();
		View row = newestOrderRow();
		assertEquals("待审核", text(row, R.id.tv_status));
		assertEquals("¥ 199.00", text(row, R.id.tv_price));
		// An order still under review is bound with its button container hidden.
		assertEquals(View.GONE, shown(row, R.id.ll_bt_container));

		assertEquals(0, cancel(order).bean.getCode());
		row = newestOrderRow();
		assertEquals("已取消", text(row, R.id.tv_status));
		assertEquals(View.VISIBLE, shown(row, R.id.tv_commodity_detail));
		assertEquals(View.GONE, shown(row, R.id.tv_cancel_order));
		// A second cancel is refused, and the failure path fills code, not bean.
		Got<ResponseBean> again = cancel(order);
		assertNull(again.bean);
		assertEquals(1006, again.code);
	}

	private RefreshRepayStatusBean refresh(String bill) throws JSONException {
		Got<RefreshRepayStatusBean> got = new Got<>();
		new RefreshRepayStatus(app).refreshRepayStatus(params("customer_id", id(), "consume_id", bill), new View(app), false, got);
		return got.await().bean;
	}

	@Test
	public void billPaidAfterChoosingChannel() throws Exception {
		login("13800000012");
		String order = placeOrder();
		// Once the stub's review period has expired, the same order is bound as bought, with the
		// refund option shown.
		server.expireReview();
		View row = newestOrderRow();
		assertEquals("购买成功", text(row, R.id.tv_status));
		assertEquals(View.VISIBLE, shown(row, R.id.tv_refund));

		// The test addresses the order's bill as C followed by the order id.
		String bill = "C" + order;
		Got<WithdrawalsSmallBillBean> info = new Got<>();
		new GetWithdrawalsSmallBill(app).getWithdrawalsBill(params("customer_id", id(), "consume_id", bill), null, false, info);
		assertEquals(0, info.await().bean.getCode());
		// The refresh message changes from awaiting repayment to repaid only after a pay channel
		// is chosen.
		assertEquals("待还款", refresh(bill).getMsg());
		Got<PayChannelSwitchBean> channel = new Got<>();
		new PayChannelSwitch(app).payChannelSwitch(params("customer_id", id(), "consume_id", bill, "pay_channel", "alipay"),
				null, false, channel);
		assertEquals(0, channel.await().bean.getCode());
		assertEquals("还款成功", refresh(bill).getMsg());
		row = newestOrderRow();
		assertEquals("订单完成", text(row, R.id.tv_status));
		assertEquals(View.VISIBLE, shown(row, R.id.tv_consume_detail));
	}

	@Test
	public void registerAgreementsListed() throws Exception {
		Got<GetThirdProBean> got = new Got<>();
		new GetRegistePros(app).getRegistePros(params(), null, false, got);
		GetThirdProBean.GetThirdProDataBean first = got.await().bean.getDatas().get(0);
		assertEquals(2, got.bean.getDatas().size());
		assertEquals("用户注册协议", first.getName());
		assertEquals(NetConstantValue.COMMONURI + "page/register", first.getUrl());
	}

	@Test
	public void netBaseReportsRefusalsBadSignAndNetworkErrors() throws Exception {
		login("13800000013");
		// The first login created this customer with 123456, so another password is refused:
		// NetBase reports type 1 with the server's code 1002 and also toasts the message.
		Got<LoginBean> wrong = login(app, "13800000013", "654321");
		assertNull(wrong.bean);
		assertEquals("密码错误", wrong.msg);
		assertEquals(1, wrong.type);
		assertEquals(1002, wrong.code);
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());

		// NetBase posts the signed copy as it is, so the raw callback fires with the reply text.
		JSONObject signed = SignUtils.signJsonNotContainList(params("customer_id", id()));
		Got<String> ok = new Got<>();
		new NetBase(app).getDataFromServerByPost(NetConstantValue.getMyOrders(), signed, null, false, ok);
		assertNotNull(ok.await().raw);
		Got<String> tampered = new Got<>();
		// Changing a value after signing leaves the old sign in place, and the server answers with
		// code 1001.
		signed.put("customer_id", "1");
		new NetBase(app).getDataFromServerByPost(NetConstantValue.getMyOrders(), signed, null, false, tampered);
		assertEquals(1001, tampered.await().code);
		assertEquals("签名错误", ShadowToast.getTextOfLatestToast());

		// Binding a socket and then closing it yields a port nothing listens on, so the connection
		// fails and NetBase reports type 2 with code -1.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		NetConstantValue.COMMONURI = "http://127.0.0.1:" + closed.getLocalPort() + "/";
		Got<LoginBean> down = login(app, "13800000013", "123456");
		assertEquals(2, down.type);
		assertEquals(-1, down.code);
		assertEquals("网络异常，请稍后重试", ShadowToast.getTextOfLatestToast());
	}
}
