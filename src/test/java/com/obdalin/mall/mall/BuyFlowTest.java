/*
 * Follows a purchase from commodity detail through order confirmation and payment to the success
 * screen, then back to the home order list. It also checks that buying stops for an unknown
 * commodity, an empty reply or a logged-out user. start chains the steps: it requires the next
 * intent the app started to target the expected class and builds that activity from the same
 * intent, so extras arrive exactly as the app sent them. row and text come from MallHomeTest.
 */
package com.obdalin.mall.mall;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.obdalin.mall.AppTestBase;
import com.obdalin.mall.R;
import com.obdalin.mall.activity.CommodityDetailActivity;
import com.obdalin.mall.activity.ConfirmOrderActivity;
import com.obdalin.mall.activity.ConfirmPayActivity;
import com.obdalin.mall.activity.MainActivity;
import com.obdalin.mall.activity.PaySuccessActivity;
import com.obdalin.mall.activity.WebActivity;
import com.obdalin.mall.constant.NetConstantValue;
import com.obdalin.mall.model.CommodityDetail;
import com.obdalin.mall.model.ConfirmPayBean;
import com.obdalin.mall.utils.UserUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.obdalin.mall.mall.MallHomeTest.row;
import static com.obdalin.mall.mall.MallHomeTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class BuyFlowTest extends AppTestBase {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void detailToOrderToPayThenSuccessScreenBackHome() throws Exception {
		login("13800000004");
		UserUtil.setLogined(app);
		// Home is started first, so that the go-home button has a MainActivity to return to; its
		// order list is checked at the end.
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		CommodityDetailActivity detail = detail("2");
		RecyclerView rv = detail.findViewById(R.id.rv_banner);
		waitFor(() -> rv.getAdapter() != null);
		assertEquals("智能手环 心率监测 防水", text(row(rv, 0), R.id.tv_description));
		assertEquals("¥ 599.00", text(row(rv, 0), R.id.tv_c_d_price));
		detail.findViewById(R.id.tv_buy).performClick();
		ConfirmOrderActivity order = start(ConfirmOrderActivity.class);
		// The total is read from the row that holds the pay button.
		assertEquals("商品总额: ¥ 599.00", text((View) order.findViewById(R.id.tv_pay).getParent(), R.id.tv_amount));
		order.findViewById(R.id.tv_pay).performClick();
		ConfirmPayActivity pay = start(ConfirmPayActivity.class);
		assertEquals("599.00", text(pay.getWindow().getDecorView(), R.id.tv_price));
		pay.findViewById(R.id.bt_confirm).performClick();
		// Payment starts the next screen asynchronously. peek leaves the intent in place for start
		// to consume after its "result" extra has been checked for an order id.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent paid = shadowOf(app).peekNextStartedActivity();
		assertNotNull(((ConfirmPayBean.Data) paid.getSerializableExtra("result")).getOrder_id());
		PaySuccessActivity success = start(PaySuccessActivity.class);
		assertEquals("智能手环 心率监测 防水", text(success.getWindow().getDecorView(), R.id.tv_commodity));
		assertEquals("599.00", text(success.getWindow().getDecorView(), R.id.tv_price));
		// Going home finishes all four screens, keeps MainActivity, and shows its order tab with
		// the mall list hidden.
		success.findViewById(R.id.bt_gohome).performClick();
		assertTrue(detail.isFinishing() && order.isFinishing() && pay.isFinishing() && success.isFinishing());
		assertFalse(home.get().isFinishing());
		RecyclerView orders = home.get().findViewById(R.id.rv_order);
		waitFor(() -> orders.getAdapter() != null);
		assertEquals(View.GONE, home.get().findViewById(R.id.rv_mall).getVisibility());
		assertEquals("智能手环", text(row(orders, 0), R.id.tv_commodity_name));
		assertEquals("审核中", text(row(orders, 1), R.id.tv_order_status_title));
		home.destroy();
	}

	@Test
	public void buyNeedsLoadedCommodityAndLogin() throws Exception {
		// Commodity 9 is unknown to the server: a toast appears and buy starts nothing.
		CommodityDetailActivity missing = detail("9");
		waitFor(() -> "商品不存在".equals(ShadowToast.getTextOfLatestToast()));
		missing.findViewById(R.id.tv_buy).performClick();
		assertNull(shadowOf(app).getNextStartedActivity());
		// While logged out, buy still reaches order confirmation, but pay opens the login page in
		// WebActivity.
		CommodityDetailActivity detail = detail("1");
		waitFor(() -> ((RecyclerView) detail.findViewById(R.id.rv_banner)).getAdapter() != null);
		detail.findViewById(R.id.tv_buy).performClick();
		start(ConfirmOrderActivity.class).findViewById(R.id.tv_pay).performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(NetConstantValue.loginPage(), next.getStringExtra("url"));
		// a reply without data shows an empty detail that buys nothing
		answer("commodityDetail", "{\"code\":0,\"msg\":\"获取成功\",\"data\":null}");
		CommodityDetailActivity empty = detail("1");
		RecyclerView rv = empty.findViewById(R.id.rv_banner);
		waitFor(() -> rv.getAdapter() != null);
		// An empty detail still binds a banner row, with a blank description.
		assertEquals("", text(row(rv, 0), R.id.tv_description));
		empty.findViewById(R.id.tv_buy).performClick();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void commodityWithoutImageConfirmsWithPlaceholder() {
		CommodityDetail.CommodityDetailData data = new CommodityDetail().getData();
		data.setCommodity_desc("蓝牙耳机");
		// The price is held in cents: "19900" divided by 100 is shown as ¥ 199.00.
		data.setPrice("19900");
		Intent intent = new Intent(app, ConfirmOrderActivity.class).putExtra("bean", data);
		ConfirmOrderActivity order = Robolectric.buildActivity(ConfirmOrderActivity.class, intent).setup().get();
		View row = row((RecyclerView) order.findViewById(R.id.rv_container), 0);
		assertEquals("¥ 199.00", text(row, R.id.tv_price));
		// No image was set, so the row shows the default placeholder mipmap.
		ImageView image = row.findViewById(R.id.iv_commodity);
		assertEquals(R.mipmap.ic_default_adimage, shadowOf(image.getDrawable()).getCreatedFromResId());
	}

	private CommodityDetailActivity detail(String id) {
		Intent intent = new Intent(app, CommodityDetailActivity.class).putExtra("commodity_id", id);
		return Robolectric.buildActivity(CommodityDetailActivity.class, intent).setup().get();
	}

	private <T extends Activity> T start(Class<T> cls) {
		// Fails with an assertion if the next started activity targets another class, and with a
		// NullPointerException if nothing was started.
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}
}
