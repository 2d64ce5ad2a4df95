/*
 * Drives MainActivity under Robolectric against the test base's server and checks what the home
 * screen shows and where its taps lead. Each test builds its activity through main(), which
 * records the controller so destroyMains can tear it down afterwards. Api classes such as
 * ConfirmPay and CancelOrder are called directly to set server state before or during a test.
 * Helpers lay lists out at a fixed size so view holders exist, fire a refresh listener, and read
 * the url extra of the next started activity. Timed behaviour such as notice rotation and order
 * countdowns is moved on with ShadowLooper.idleMainLooper.
 */
package com.obdalin.mall.mall;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdalin.mall.AppTestBase;
import com.obdalin.mall.R;
import com.obdalin.mall.activity.CommodityDetailActivity;
import com.obdalin.mall.activity.MainActivity;
import com.obdalin.mall.constant.NetConstantValue;
import com.obdalin.mall.model.ConfirmPayBean;
import com.obdalin.mall.model.ResponseBean;
import com.obdalin.mall.net.api.AppInit;
import com.obdalin.mall.net.api.CancelOrder;
import com.obdalin.mall.net.api.ConfirmPay;
import com.obdalin.mall.net.base.BaseNetCallBack;
import com.obdalin.mall.utils.UserUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MallHomeTest extends AppTestBase {
	/**
	 * Serves as the context for api calls and UserUtil, and through shadowOf(app) as the record of
	 * activities the screens start.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * leavingHomeStopsCountdown removes its controller from this list after destroying it, so
	 * destroyMains does not destroy it a second time.
	 */
	private final List<ActivityController<MainActivity>> mains = new ArrayList<>();

	@After
	public void destroyMains() {
		// Destroys every home built by the test; leavingHomeStopsCountdown shows that destroying a
		// home stops its countdown.
		for (ActivityController<MainActivity> c : mains) {
			c.destroy();
		}
	}

	@Test
	public void homeShowsGridBannerNoticeBuoyAndPrompt() throws Exception {
		MainActivity main = main();
		RecyclerView grid = main.findViewById(R.id.rv_mall);
		// Item 0 is the header with banner, credit and notice, and items 1 to 3 are commodities;
		// row 3 carries the 1299.00 price.
		assertEquals(4, grid.getAdapter().getItemCount());
		assertEquals("¥ 1299.00", text(row(grid, 3), R.id.glid_tv_price));
		View head = row(grid, 0);
		assertEquals(View.VISIBLE, head.findViewById(R.id.ll_banner_contaner).getVisibility());
		assertEquals("登录后查看可用额度", text(head, R.id.tv_amount));
		assertEquals("新用户首单审核最快30分钟", text(head, R.id.sb_demographic));
		// Three seconds of main-looper time move the notice on to its next line.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals("按时还款可提升白条额度", text(head, R.id.sb_demographic));
		// The welcome prompt shown on opening closes from its own button.
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals("欢迎来到商城", ((TextView) prompt.findViewById(R.id.tv_subhead)).getText().toString());
		prompt.findViewById(R.id.tv_button).performClick();
		assertFalse(prompt.isShowing());
		main.findViewById(R.id.iv_fubiao).performClick();
		// While logged out, the buoy opens the login web page.
		assertEquals(NetConstantValue.loginPage(), nextUrl());
		// on verify hides banner and buoy, seen after a pull to refresh
		UserUtil.setOnVerify("1");
		pull(main, R.id.srl_mall);
		// The refresh reply arrives asynchronously, so the test waits on the buoy before it reads
		// the banner.
		waitFor(() -> main.findViewById(R.id.iv_fubiao).getVisibility() == View.GONE);
		assertEquals(View.GONE, row(grid, 0).findViewById(R.id.ll_banner_contaner).getVisibility());
		// The spinner that pull switched on must be off once the reply has been handled.
		assertFalse(((SwipeRefreshLayout) main.findViewById(R.id.srl_mall)).isRefreshing());
	}

	@Test
	public void appInitReplyReachesCallback() throws Exception {
		// A one-element array lets the anonymous callback store the reply in a local that is
		// itself final.
		final ResponseBean[] reply = {null};
		new AppInit(app).getData(new JSONObject().put("is_break", "0"), null, false, new BaseNetCallBack<ResponseBean>() {
			public void onSuccess(ResponseBean bean) {
				reply[0] = bean;
			}

			public void onFailure(String msg, int type, int code) {
				fail(msg);
			}
		});
		waitFor(() -> reply[0] != null);
		assertEquals(0, reply[0].getCode());
	}

	@Test
	public void choosingCommodityOpensDetail() throws Exception {
		login("13800000001");
		MainActivity main = main();
		// A logged-in home first opens the loan strategy page; nextUrl consumes that intent so
		// later reads see only the intents started by clicks.
		assertEquals(NetConstantValue.getLoanStrategyUrl(), nextUrl());
		RecyclerView grid = main.findViewById(R.id.rv_mall);
		// The header shows the 3000.00 credit that this login returns from the server.
		assertEquals("可用额度 3000.00 元", text(row(grid, 0), R.id.tv_amount));
		row(grid, 1).performClick();
		assertEquals(NetConstantValue.detailPageUrl() + "?commodity_id=1", nextUrl());
		banner(grid).performClick();
		// The banner leads to a page under the server's own base url.
		assertEquals(server.baseUrl() + "page/strategy", nextUrl());
		UserUtil.setOnVerify("1");
		// In verify mode a commodity row starts the native CommodityDetailActivity instead of a
		// web page, passing the position's id "3".
		row(grid, 3).performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(CommodityDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("3", next.getStringExtra("commodity_id"));
		pull(main, R.id.srl_mall);
		waitFor(() -> !((SwipeRefreshLayout) main.findViewById(R.id.srl_mall)).isRefreshing());
		// Unlike the first opening, this refresh in verify mode starts no screen.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void choosingNeedsLoginAndCredit() throws Exception {
		MainActivity main = main();
		RecyclerView grid = main.findViewById(R.id.rv_mall);
		// While logged out, both commodity rows and the banner lead to login.
		row(grid, 1).performClick();
		assertEquals(NetConstantValue.loginPage(), nextUrl());
		banner(grid).performClick();
		assertEquals(NetConstantValue.loginPage(), nextUrl());
		// a login the server does not know has no credit
		UserUtil.setId(app, "999");
		UserUtil.setToken("t");
		pull(main, R.id.srl_mall);
		// Once an id and token are set, a refresh opens the strategy page as a first logged-in
		// opening does.
		assertEquals(NetConstantValue.getLoanStrategyUrl(), nextUrl());
		row(grid, 2).performClick();
		assertEquals("您暂无可用白条，请过段时间再试试吧~", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void orderUnderReviewCountsDownThenShowsRepay() throws Exception {
		login("13800000002");
		UserUtil.setLogined(app);
		// Placing an order before the home opens makes it show the order list in place of the
		// commodity grid.
		pay("1");
		MainActivity main = main();
		assertEquals(View.GONE, main.findViewById(R.id.rv_mall).getVisibility());
		RecyclerView list = main.findViewById(R.id.rv_order);
		// Rows are read by position: 0 holds the commodity name, 1 the review status, and 3 the
		// countdown.
		assertEquals(4, list.getAdapter().getItemCount());
		assertEquals("蓝牙耳机", text(row(list, 0), R.id.tv_commodity_name));
		assertEquals("审核中", text(row(list, 1), R.id.tv_order_status_title));
		View count = row(list, 3);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("29", text(count, R.id.tv_count_min));
		// a rebound row goes on from where it was, one step a second
		int left = Integer.parseInt(text(count, R.id.tv_count_second));
		// Rebinding row 3 and laying the list out again makes the adapter bind the countdown view
		// a second time.
		list.getAdapter().notifyItemChanged(3);
		row(list, 3);
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		// After three idle seconds the seconds field has dropped by exactly three, so rebinding
		// neither restarts the count nor runs it twice.
		assertEquals(left - 3, Integer.parseInt(text(row(list, 3), R.id.tv_count_second)));
		// a refresh's countdown replaces the old one
		View old = row(list, 3);
		pull(main, R.id.srl_order);
		// A new view at position 3 shows that the refresh reply has rebound the list, after which
		// the detached view must stop updating.
		waitFor(() -> row(list, 3) != old);
		assertStopped(old);
		server.expireReview();
		// the countdown reaches zero and asks the home to refresh
		ShadowLooper.idleMainLooper(32, TimeUnit.MINUTES);
		// Once the home has refreshed into repay mode the title bar is gone, and row 0 shows the
		// amount owed.
		waitFor(() -> main.findViewById(R.id.tb_title).getVisibility() == View.GONE);
		assertEquals("199.00", text(row(list, 0), R.id.tv_repay_amount));
	}

	@Test
	public void leavingHomeStopsCountdown() throws Exception {
		login("13800000005");
		pay("1");
		View count = row((RecyclerView) main().findViewById(R.id.rv_order), 3);
		// The test takes this controller out of mains so destroyMains skips it, and runs the rest
		// of the lifecycle by hand.
		mains.remove(0).pause().stop().destroy();
		assertStopped(count);
	}

	@Test
	public void otherOrderStatusShowsNoRows() throws Exception {
		// The stubbed homeData reply uses an order_status the list has no rows for, with empty
		// contents.
		answer("homeData", "{\"code\":0,\"msg\":\"获取成功\",\"data\":{\"order_status\":\"4\",\"order_data\":{\"contents\":[]}}}");
		RecyclerView list = main().findViewById(R.id.rv_order);
		// Laying the list out first makes getChildCount reflect what the adapter actually
		// produced.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 4000);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(0, list.getChildCount());
	}

	@Test
	public void repayOpensBillWhileUnpaidElseNoBill() throws Exception {
		login("13800000003");
		UserUtil.setLogined(app);
		String id = pay("1");
		// Ending the review puts the order into repay mode, so row 0 has a repay button.
		server.expireReview();
		MainActivity main = main();
		View repay = row((RecyclerView) main.findViewById(R.id.rv_order), 0).findViewById(R.id.bt_repay);
		repay.performClick();
		// With the bill unpaid, repay opens bill detail with consume_id set to "C" plus the order
		// id, for example C42 for order 42.
		assertEquals(NetConstantValue.billDetailPageUrl() + "?consume_id=C" + id, nextUrl());
		final boolean[] done = {false};
		new CancelOrder(app).cancel(new JSONObject().put("customer_id", UserUtil.getId(app)).put("order_id", id), null, false, new BaseNetCallBack<ResponseBean>() {
			public void onSuccess(ResponseBean bean) {
				done[0] = true;
			}

			public void onFailure(String msg, int type, int code) {
				fail(msg);
			}
		});
		waitFor(() -> done[0]);
		// The same button, clicked after the cancellation, leads to the no-bill page.
		repay.performClick();
		assertEquals(NetConstantValue.noBillPageUrl(), nextUrl());
		pull(main, R.id.srl_order);
		// A refresh with no open order takes the home back to the commodity grid.
		waitFor(() -> main.findViewById(R.id.rv_mall).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, main.findViewById(R.id.rv_order).getVisibility());
	}

	private MainActivity main() {
		// setup() runs create, start and resume; the wait then lasts until either list has an
		// adapter, that is, until the home reply has been applied.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		mains.add(c);
		final MainActivity main = c.get();
		waitFor(() -> ((RecyclerView) main.findViewById(R.id.rv_mall)).getAdapter() != null
				|| ((RecyclerView) main.findViewById(R.id.rv_order)).getAdapter() != null);
		return main;
	}

	/**
	 * Places an order for the logged-in customer with repay plan 1, waits for the reply and
	 * returns the new order id.
	 */
	private String pay(String commodityId) throws Exception {
		final String[] id = {null};
		JSONObject params = new JSONObject().put("customer_id", UserUtil.getId(app))
				.put("commodity_id", commodityId).put("repay_id", "1");
		new ConfirmPay(app).getData(params, null, false, new BaseNetCallBack<ConfirmPayBean>() {
			public void onSuccess(ConfirmPayBean bean) {
				id[0] = bean.getData().getOrder_id();
			}

			public void onFailure(String msg, int type, int code) {
				fail(msg);
			}
		});
		waitFor(() -> id[0] != null);
		return id[0];
	}

	/** Pulls the layout down as the user would: its refresh listener runs while it spins. */
	private static void pull(MainActivity main, int id) throws Exception {
		SwipeRefreshLayout srl = main.findViewById(id);
		// No public method of SwipeRefreshLayout fires its listener, so the private mListener
		// field is read by reflection; a missing field fails the test with NoSuchFieldException.
		Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
		f.setAccessible(true);
		// Switching refreshing on before calling the listener copies the user's gesture, and lets
		// tests check that the reply turns the spinner off.
		srl.setRefreshing(true);
		((SwipeRefreshLayout.OnRefreshListener) f.get(srl)).onRefresh();
	}

	/**
	 * Passes only if two idle seconds leave this view's seconds field unchanged, meaning no
	 * countdown still writes to it.
	 */
	private static void assertStopped(View count) {
		String shown = text(count, R.id.tv_count_second);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(shown, text(count, R.id.tv_count_second));
	}

	private String nextUrl() {
		final Intent[] next = {null};
		// Waits until an intent has been started and consumes it, so each call reads the next
		// screen in order; the result is null if that intent has no url extra.
		waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return next[0].getStringExtra("url");
	}

	static View row(RecyclerView rv, int position) {
		// An exact 1080 by 4000 layout lets holders exist for the rows on screen; a position that
		// is not laid out returns a null holder and the call throws.
		rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		rv.layout(0, 0, 1080, 4000);
		return rv.findViewHolderForAdapterPosition(position).itemView;
	}

	private static View banner(RecyclerView grid) {
		ViewGroup banner = row(grid, 0).findViewById(R.id.convenient_banner);
		// Taken to be the first banner page: the first child of the banner's first child.
		return ((ViewGroup) banner.getChildAt(0)).getChildAt(0);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
