/*
 * Hosts MyFragment in a plain FragmentActivity and checks the header, the masking of phone and
 * name, the screen each row opens when logged out and when logged in, rows hidden by server config
 * flags, and copying the official account name. open() must run first, because text and tap both
 * read the root view it stores.
 */
package com.obdalin.mall.my;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obdalin.mall.AppTestBase;
import com.obdalin.mall.R;
import com.obdalin.mall.constant.NetConstantValue;
import com.obdalin.mall.fragment.MyFragment;
import com.obdalin.mall.model.ConfirmPayBean;
import com.obdalin.mall.net.api.ConfirmPay;
import com.obdalin.mall.net.base.BaseNetCallBack;
import com.obdalin.mall.stub.StubServer;
import com.obdalin.mall.utils.UserUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MyPageTest extends AppTestBase {
	private FragmentActivity host;
	private MyFragment page;
	private View root;

	private void open() {
		host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		page = new MyFragment();
		// commitNow attaches the fragment synchronously, so getView already returns its layout on
		// the next line.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
		root = page.getView();
	}

	private String text(int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Clicks a row and names the screen it opened, with its url. */
	private String tap(int id) {
		root.findViewById(id).performClick();
		Intent i = shadowOf(host).getNextStartedActivity();
		// Returns null when nothing was started; otherwise the short class name without
		// ".activity.", then a space and the url, so ".activity.AddressActivity" with no url gives
		// "AddressActivity null".
		return i == null ? null : i.getComponent().getShortClassName().replace(".activity.", "") + " " + i.getStringExtra("url");
	}

	@Test
	public void loggedOutHeaderAndRowsGoToLogin() {
		open();
		assertEquals("点击登录", text(R.id.tv_phone));
		assertEquals(View.GONE, root.findViewById(R.id.ll_name).getVisibility());
		String login = "WebActivity " + NetConstantValue.loginPage();
		// Every row in this list sends a logged-out user to the login web page; the address and
		// help rows open their screens directly.
		for (int id : new int[]{R.id.ll_login, R.id.rl_setting, R.id.rl_about, R.id.rl_my_order, R.id.rl_auth_info,
				R.id.rl_bank_card, R.id.rl_wait_repayment}) {
			assertEquals(login, tap(id));
		}
		assertEquals("AddressActivity null", tap(R.id.rl_address));
		assertEquals("HelpCenterActivity null", tap(R.id.rl_help));
	}

	@Test
	public void loggedInHeaderMaskedAndRowTargets() throws Exception {
		login("13800138000");
		open();
		// The phone number shows in full until a real name is stored.
		assertEquals("13800138000", text(R.id.tv_phone));
		assertEquals("未认证", text(R.id.tv_name));
		UserUtil.setRealName(host, "张三丰");
		page.refreshUserInfo();
		assertEquals(View.VISIBLE, root.findViewById(R.id.ll_name).getVisibility());
		// After a refresh with a real name set, the phone keeps its first 3 and last 4 digits
		// (13800138000 becomes 138***8000), and the name's first character is masked (张三丰 becomes
		// *三丰).
		assertEquals("138***8000", text(R.id.tv_phone));
		assertEquals("*三丰", text(R.id.tv_name));

		// A logged-in header tap starts nothing.
		assertNull(tap(R.id.ll_login));
		assertEquals("AboutObdalinMallActivity null", tap(R.id.rl_about));
		assertEquals("SettingActivity null", tap(R.id.rl_setting));
		assertEquals("WebActivity " + NetConstantValue.mineOrderPageUrl(), tap(R.id.rl_my_order));
		assertEquals("WebActivity " + NetConstantValue.bankListPage(), tap(R.id.rl_bank_card));
		root.findViewById(R.id.rl_auth_info).performClick();
		Intent auth = shadowOf(host).getNextStartedActivity();
		assertEquals(NetConstantValue.authListPageUrl() + "?request=verify", auth.getStringExtra("url"));
		assertEquals("verify_for_normal", auth.getStringExtra("goto_verify_center_key"));

		// Wait-repayment starts nothing at the moment of the click; a screen appears only after
		// the server replies, and with no order it is the no-bill page.
		assertNull(tap(R.id.rl_wait_repayment));
		waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
		assertEquals(NetConstantValue.noBillPageUrl(), shadowOf(host).getNextStartedActivity().getStringExtra("url"));
	}

	@Test
	public void waitRepaymentOpensTheUnpaidBill() throws Exception {
		login("13800138000");
		final String[] order = {null};
		JSONObject p = new JSONObject().put("customer_id", UserUtil.getId(RuntimeEnvironment.getApplication()))
				.put("commodity_id", "1").put("repay_id", "1");
		new ConfirmPay(RuntimeEnvironment.getApplication()).getData(p, null, false, new BaseNetCallBack<ConfirmPayBean>() {
			public void onSuccess(ConfirmPayBean bean) {
				order[0] = bean.getData().getOrder_id();
			}

			public void onFailure(String msg, int type, int code) {
				fail(msg);
			}
		});
		waitFor(() -> order[0] != null);
		// Ending the review leaves an unpaid bill, so wait-repayment opens bill detail for
		// consume_id "C" plus the order id.
		server.expireReview();
		open();
		tap(R.id.rl_wait_repayment);
		waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
		assertEquals(NetConstantValue.billDetailPageUrl() + "?consume_id=C" + order[0],
				shadowOf(host).getNextStartedActivity().getStringExtra("url"));
	}

	@Test
	public void configFlagsShowOrHideRows() throws Exception {
		// The server's private seed is changed by reflection before open(), so the fragment's
		// config request sees aboutUs "0" and user_address "2".
		Field seed = StubServer.class.getDeclaredField("mSeed");
		seed.setAccessible(true);
		JsonObject config = ((JsonObject) seed.get(server)).getAsJsonObject("config");
		config.addProperty("aboutUs", "0");
		config.addProperty("user_address", "2");
		open();
		// The wait lasts until the config reply has hidden the about row; the address row hides
		// too, while each row in the next list stays visible.
		waitFor(() -> root.findViewById(R.id.rl_about).getVisibility() == View.GONE);
		assertEquals(View.GONE, root.findViewById(R.id.rl_address).getVisibility());
		for (int id : new int[]{R.id.rl_wait_repayment, R.id.rl_my_order, R.id.rl_auth_info, R.id.rl_bank_card,
				R.id.rl_help, R.id.rl_setting}) {
			assertEquals(View.VISIBLE, root.findViewById(id).getVisibility());
		}
	}

	@Test
	public void tappingOfficialAccountCopiesIt() {
		open();
		assertEquals("示例商城", text(R.id.tv_wechat_name));
		root.findViewById(R.id.tv_wechat_name).performClick();
		ClipboardManager cm = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("示例商城", cm.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("已复制公众号到剪切板", ShadowToast.getTextOfLatestToast());
	}
}
