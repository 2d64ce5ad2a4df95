/*
 * Drives WebActivity under Robolectric. Each test opens the activity with an intent carrying url
 * and title_type, then acts as the page by calling what the shadow WebView recorded: the bridge
 * object, the WebViewClient, the WebChromeClient and the DownloadListener. The tests then check
 * titles, history, started intents, dialogs, toasts, cookies, stored values and EventBus messages.
 * While a test has registered this object, it subscribes to BaseEventBusBean and collects each
 * bean's messages in posted. Every bridge call idles the main looper before returning, so work the
 * activity posts to the UI thread has already run when the asserts look.
 */
package com.obdalin.mall.web;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obdalin.mall.AppTestBase;
import com.obdalin.mall.R;
import com.obdalin.mall.activity.AddBankCardActivity;
import com.obdalin.mall.activity.CommodityDetailActivity;
import com.obdalin.mall.activity.ContactsInfoActivity;
import com.obdalin.mall.activity.MainActivity;
import com.obdalin.mall.activity.PermissionsActivity;
import com.obdalin.mall.activity.ResultActivity;
import com.obdalin.mall.activity.SelfInfoActivity;
import com.obdalin.mall.activity.WebActivity;
import com.obdalin.mall.constant.NetConstantValue;
import com.obdalin.mall.model.eventbus.BaseEventBusBean;
import com.obdalin.mall.utils.SharedPreferencesUtil;
import com.obdalin.mall.utils.UserUtil;
import com.obdalin.mall.utils.ViewUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

public class WebActivityTest extends AppTestBase {

	/**
	 * Filled by onEvent only between a test's register(this) and unregister(this). JUnit makes a
	 * new instance for each test method, so the list starts empty in every test.
	 */
	private final List<String> posted = new ArrayList<>();

	@Subscribe
	public void onEvent(BaseEventBusBean bean) {
		posted.addAll(bean.getMsgs());
	}

	private static WebActivity open(String url, String titleType) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class);
		i.putExtra("url", url);
		i.putExtra("title_type", titleType);
		// setup() takes the activity through create, start, post-create, resume and visible, so
		// the first load and the title bar's visibility can be asserted as soon as this returns.
		return Robolectric.buildActivity(WebActivity.class, i).setup().get();
	}

	private static WebView wv(Activity a) {
		return a.findViewById(R.id.wv_content);
	}

	private static ShadowWebView sw(Activity a) {
		return Shadows.shadowOf(wv(a));
	}

	/** Calls the page bridge "maibeimall" as the page's JS would. */
	private static Object js(Activity a, String name, Object... args) throws Exception {
		Object bridge = sw(a).getJavascriptInterface("maibeimall");
		for (Method m : bridge.getClass().getMethods()) {
			// Matches on name and argument count, which is what tells apart the zero-, one- and
			// two-argument showDialog calls. Two overloads with the same count would not be told
			// apart.
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				// Reflection from another package refuses to call a public method of a non-public
				// class, so this is needed when the bridge's class is not public.
				m.setAccessible(true);
				Object r = m.invoke(bridge, args);
				// Runs whatever the bridge method posted to the main looper, so the caller's
				// asserts see its effect.
				ShadowLooper.idleMainLooper();
				return r;
			}
		}
		throw new NoSuchMethodException(name);
	}

	private static boolean link(Activity a, String url) {
		// Asks the WebViewClient as a tapped link would. True means the app dealt with the URL and
		// the WebView won't load it; false means the WebView loads it.
		return sw(a).getWebViewClient().shouldOverrideUrlLoading(wv(a), url);
	}

	private static void title(Activity a, String t) {
		sw(a).getWebChromeClient().onReceivedTitle(wv(a), t);
	}

	private static String shownTitle(Activity a) {
		return ((TextView) a.findViewById(R.id.tv_title)).getText().toString();
	}

	private static Intent next(Activity a) {
		// getNextStartedActivity removes the intent it returns, so repeated calls walk the started
		// intents in turn. Null means none is left, which tests use to check that a link started
		// nothing.
		return Shadows.shadowOf(a).getNextStartedActivity();
	}

	private static String hudLabel() {
		Dialog d = ShadowDialog.getLatestDialog();
		// The content view's first child is the HUD box, and the label is its child 1 because the
		// HUD inserts its progress bar at index 0. The method gives null once the latest dialog is
		// dismissed; if no dialog was ever shown, getLatestDialog is null and this line throws.
		ViewGroup box = (ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
		return d.isShowing() ? ((TextView) box.getChildAt(1)).getText().toString() : null;
	}

	/**
	 * The shadow WebView loads nothing, so pushEntryToHistory stands in for each navigation, and
	 * each title is sent after its entry. The back bar steps one entry back and shows that entry's
	 * title 帮助 again; only the quit icon finishes the activity.
	 */
	@Test
	public void pageShowsTitlesStepsBackAndQuits() {
		String page = NetConstantValue.COMMONURI + "page/help";
		WebActivity web = open(page, null);
		assertEquals(page, sw(web).getLastLoadedUrl());
		assertEquals(View.VISIBLE, web.findViewById(R.id.rl_title).getVisibility());
		sw(web).pushEntryToHistory(page);
		title(web, "帮助");
		sw(web).pushEntryToHistory(page + "/2");
		title(web, "详情");
		assertEquals("详情", shownTitle(web));
		web.findViewById(R.id.rl_back).performClick();
		assertEquals(page, wv(web).getUrl());
		assertEquals("帮助", shownTitle(web));
		assertFalse(web.isFinishing());
		web.findViewById(R.id.iv_quit).performClick();
		assertTrue(web.isFinishing());
	}

	@Test
	public void urlTitleAndBackRules() {
		WebActivity web = open("127.0.0.1/page/a", "no");
		assertEquals("http://127.0.0.1/page/a", sw(web).getLastLoadedUrl());
		assertEquals(View.GONE, web.findViewById(R.id.rl_title).getVisibility());
		title(web, "帮助");
		title(web, "http://127.0.0.1/page/a");
		assertEquals("帮助", shownTitle(web));
		sw(web).pushEntryToHistory("http://127.0.0.1/page/a");
		sw(web).pushEntryToHistory("http://127.0.0.1/page/b");
		// With an earlier entry in the history, the back key goes back one entry; on the first
		// entry it finishes the activity instead.
		web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("http://127.0.0.1/page/a", wv(web).getUrl());
		assertFalse(web.isFinishing());
		web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(web.isFinishing());

		// On the loan strategy page the back bar finishes the activity even though the history
		// holds an earlier entry.
		WebActivity strategy = open(NetConstantValue.getLoanStrategyUrl(), null);
		sw(strategy).pushEntryToHistory("http://127.0.0.1/page/a");
		sw(strategy).pushEntryToHistory(NetConstantValue.getLoanStrategyUrl());
		strategy.findViewById(R.id.rl_back).performClick();
		assertTrue(strategy.isFinishing());

		WebActivity refreshed = open(NetConstantValue.COMMONURI, null);
		EventBus.getDefault().post(new BaseEventBusBean("refresh_web"));
		assertTrue(refreshed.isFinishing());
	}

	@Test
	public void bridgeLoginShowsUserOnMyPageAndCloses() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView phone = main.findViewById(R.id.tv_phone);
		assertEquals("点击登录", phone.getText().toString());
		WebActivity web = open(NetConstantValue.loginPage(), null);
		js(web, "login", "");
		assertFalse(web.isFinishing());
		js(web, "login", "{\"code\":0,\"data\":{\"customer_id\":\"7\",\"token\":\"tk\",\"user_name\":\"张三\","
				+ "\"user_mobile\":\"13812345678\",\"id_card_num\":\"1\",\"face_pass_score\":\"80\"}}");
		// 13812345678 shows as 138***5678: the first three and last four digits are kept and the
		// middle four are masked. It appears in the MainActivity built earlier, so the login
		// reached that screen.
		assertEquals("138***5678", phone.getText().toString());
		assertTrue(CookieManager.getInstance().getCookie(NetConstantValue.COMMONURI).contains("token=tk"));
		assertTrue(web.isFinishing());

		WebActivity bill = open(NetConstantValue.billDetailPageUrl(), null);
		// Registered only around repaySuccess, so posted holds just the messages that this call
		// sends, in their order.
		EventBus.getDefault().register(this);
		js(bill, "repaySuccess");
		EventBus.getDefault().unregister(this);
		// repaySuccess posts repay_success and then refresh_home_action, finishes the bill page
		// and leaves MainActivity running.
		assertEquals("[repay_success, refresh_home_action]", posted.toString());
		assertTrue(bill.isFinishing());
		assertFalse(main.isFinishing());
	}

	@Test
	public void bridgeGotoHomeTurnsMainToMallPage() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(R.id.rb_my).performClick();
		ViewPager pages = main.get().findViewById(R.id.vp_main);
		assertEquals(1, pages.getCurrentItem());
		WebActivity bill = open(NetConstantValue.billDetailPageUrl(), null);
		js(bill, "gotoHome");
		assertTrue(bill.isFinishing());
		assertEquals(0, pages.getCurrentItem());
		assertTrue(((RadioButton) main.get().findViewById(R.id.rb_mall)).isChecked());
		main.destroy();
	}

	@Test
	public void bridgeSavesAndAnswersValues() throws Exception {
		WebActivity web = open(NetConstantValue.COMMONURI, null);
		js(web, "sendIdToClient", "9");
		js(web, "sendTokenToClient", "tok");
		assertEquals("9", UserUtil.getId(web));
		assertEquals("tok", UserUtil.getToken());
		js(web, "setCookiesToJs");
		String cookie = CookieManager.getInstance().getCookie(NetConstantValue.COMMONURI);
		assertTrue(cookie, cookie.contains("customer_id=9") && cookie.contains("token=tok"));
		Settings.Secure.putString(web.getContentResolver(), Settings.Secure.ANDROID_ID, "abc");
		assertEquals("900150983cd24fb0d6963f7d28e17f72", js(web, "getDeviceId"));
		assertEquals("official", js(web, "getChannelId"));
		SharedPreferencesUtil.getInstance(web).putString("province", "浙江");
		SharedPreferencesUtil.getInstance(web).putString("city", "杭州");
		JSONObject loc = new JSONObject((String) js(web, "getLocationInfo"));
		assertEquals("浙江", loc.getString("province"));
		assertEquals("杭州", loc.getString("city"));
		// No address was saved, yet the key is present with an empty value; getString would throw
		// on a missing key.
		assertEquals("", loc.getString("address"));
	}

	@Test
	public void bridgeDialogsToastsAndNavigation() throws Exception {
		// hud is a static field, so it is cleared first to keep a HUD left by an earlier test's
		// activity out of hudLabel.
		ViewUtil.hud = null;
		WebActivity web = open(NetConstantValue.COMMONURI, null);
		js(web, "showDialog", "加载中");
		assertEquals("加载中", hudLabel());
		js(web, "dismissDialog");
		assertNull(hudLabel());
		js(web, "showDialog");
		assertEquals("请稍后", hudLabel());
		js(web, "dismissDialog");
		js(web, "showDialog", "提交中", true);
		assertEquals("提交中", hudLabel());
		js(web, "dismissDialog");
		// resultFunction with a message shows it as a toast and leaves the page open; called
		// without one, further down, it finishes the activity.
		js(web, "resultFunction", "已提交");
		assertEquals("已提交", ShadowToast.getTextOfLatestToast());

		String base = NetConstantValue.COMMONURI + "page/";
		sw(web).pushEntryToHistory(base + "list");
		sw(web).pushEntryToHistory(base + "bill");
		sw(web).pushEntryToHistory(base + "pay");
		// The history is list, bill, pay, with pay current. goBackForward goes back to the entry
		// named list, and a name that matches no entry leaves the page where it was.
		js(web, "goBackForward", "list");
		assertEquals(base + "list", wv(web).getUrl());
		js(web, "goBackForward", "none");
		assertEquals(base + "list", wv(web).getUrl());
		sw(web).pushEntryToHistory(base + "bill");
		js(web, "goBack");
		assertEquals(base + "list", wv(web).getUrl());
		js(web, "resultFunction");
		assertTrue(web.isFinishing());
		WebActivity other = open(base + "bill", null);
		js(other, "closeWeb");
		assertTrue(other.isFinishing());
	}

	@Test
	public void linksAreRoutedByScheme() throws Exception {
		WebActivity web = open(NetConstantValue.COMMONURI, null);
		assertFalse(link(web, NetConstantValue.COMMONURI + "page/help"));
		assertNull(next(web));
		assertTrue(link(web, "https://news.example/today"));
		assertEquals("https://news.example/today", next(web).getDataString());

		String[][] routes = {{"maibeimall://detail.html", CommodityDetailActivity.class.getName()},
				{"maibeimall://selfInfo", SelfInfoActivity.class.getName()},
				{"maibeimall://contactInfo", ContactsInfoActivity.class.getName()},
				{"maibeimall://bindBank", AddBankCardActivity.class.getName()},
				{"maibeimall://facePlus", PermissionsActivity.class.getName()}};
		for (String[] r : routes) {
			assertTrue(link(web, r[0]));
			Intent i = next(web);
			assertEquals(r[0], r[1], i.getComponent().getClassName());
		}
		// Once both permissions are granted, facePlus opens ResultActivity with scan_id_card_key
		// 201 instead.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		assertTrue(link(web, "maibeimall://facePlus"));
		Intent scan = next(web);
		assertEquals(ResultActivity.class.getName(), scan.getComponent().getClassName());
		assertEquals(201, scan.getIntExtra("scan_id_card_key", 0));

		EventBus.getDefault().register(this);
		assertTrue(link(web, "maibeimall://taobao"));
		EventBus.getDefault().unregister(this);
		assertEquals(3, posted.size());

		assertTrue(link(web, "alipays://platformapi/startapp"));
		assertEquals("请先安装支付宝", ShadowToast.getTextOfLatestToast());
		assertNull(next(web));
		// tel: links become ACTION_VIEW intents with the same data.
		assertTrue(link(web, "tel:10086"));
		Intent dial = next(web);
		assertEquals(Intent.ACTION_VIEW, dial.getAction());
		assertEquals("tel:10086", dial.getDataString());
		// From here on, startActivity throws when no activity resolves the intent. The weixin link
		// therefore checks that such a failure does not escape and that the link still counts as
		// handled.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertTrue(link(web, "weixin://dl/scan"));

		// The talkingdata: payload is URL-encoded JSON naming a TCAgent method and its arguments.
		// The trailing object argument reaches onEvent as a map, which the stub logs as
		// {price=100}, and nothing is started.
		String call = "{\"functionName\":\"onEvent\",\"arguments\":[\"buy\",\"商品\",{\"price\":\"100\"}]}";
		assertTrue(link(web, "talkingdata:" + URLEncoder.encode(call, "utf-8")));
		assertNull(next(web));
		assertEquals("onEvent buy 商品 {price=100}",
				ShadowLog.getLogsForTag("TCAgent").get(0).msg);
	}

	/**
	 * Another host's https APK and shop.example over plain http both go to an outside view intent.
	 * Only https on shop.example downloads in the app: no intent is started, a HUD shows the label
	 * with its trailing space, and that HUD is gone by the time the slow-download toast appears.
	 */
	@Test
	public void apkFromOwnDomainDownloadsInAppOthersGoToBrowser() {
		WebActivity web = open(NetConstantValue.COMMONURI, null);
		sw(web).getDownloadListener().onDownloadStart("https://cdn.other.example/mall.apk", "", "", "", 0);
		assertEquals("https://cdn.other.example/mall.apk", next(web).getDataString());
		sw(web).getDownloadListener().onDownloadStart("http://shop.example/mall.apk", "", "", "", 0);
		assertEquals("http://shop.example/mall.apk", next(web).getDataString());
		sw(web).getDownloadListener().onDownloadStart("https://shop.example/mall.apk", "", "", "", 0);
		assertNull(next(web));
		assertEquals("正在下载 ", hudLabel());
		waitFor(() -> "下载速度过慢，请退出重试".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(hudLabel());
	}
}
