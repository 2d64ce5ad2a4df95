/*
 * Exercises MainActivity's background jobs under Robolectric: event bus refreshes of the home and
 * my pages, logout from settings, the upgrade check and its notice dialog, the forced update
 * download with its failure toasts, and the location fix that web pages read through a JavaScript
 * interface. startMain keeps the activity controller in a field so that closeMain can destroy it
 * after each test. Tests that never start MainActivity leave that field null. The download tests
 * serve the update over real sockets and use Thread.sleep to wait.
 */
package com.obdalin.mall.app;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.obdalin.mall.AppTestBase;
import com.obdalin.mall.R;
import com.obdalin.mall.activity.MainActivity;
import com.obdalin.mall.activity.SettingActivity;
import com.obdalin.mall.activity.WebActivity;
import com.obdalin.mall.constant.NetConstantValue;
import com.obdalin.mall.model.CheckNoUpdateBean;
import com.obdalin.mall.model.CheckUpgradeBean;
import com.obdalin.mall.model.eventbus.BaseEventBusBean;
import com.obdalin.mall.net.api.CheckUpgrade;
import com.obdalin.mall.net.base.CheckUpdateCallBack;
import com.obdalin.mall.utils.SharedPreferencesUtil;
import com.obdalin.mall.utils.UpdateManager;
import com.obdalin.mall.utils.UserUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MainJobsTest extends AppTestBase {
	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<MainActivity> main;

	private MainActivity startMain() {
		main = Robolectric.buildActivity(MainActivity.class).setup();
		return main.get();
	}

	@After
	public void closeMain() {
		if (main != null) {
			main.destroy();
		}
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the last shown dialog that contains a view with this id, or null if none does. Later
	 * matches overwrite earlier ones, so the newest of several dialogs with the same layout wins.
	 */
	private static Dialog shown(int id) {
		Dialog found = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			found = d.findViewById(id) != null ? d : found;
		}
		return found;
	}

	@Test
	public void refreshEventsReachBothPagesAndTurnToMall() throws Exception {
		MainActivity m = startMain();
		// The mall list must be loaded before the login, so that the later refresh acts on a fully
		// started main screen.
		waitFor(() -> ((RecyclerView) m.findViewById(R.id.rv_mall)).getAdapter() != null);
		login("13800138001");
		m.findViewById(R.id.rb_my).performClick();
		// One event carries three messages. The my page and the pager are already updated when
		// post returns, while the home refresh leads to a started activity that has to be waited
		// for.
		BaseEventBusBean event = new BaseEventBusBean("refresh_my_page_action");
		event.addMsg("refresh_home_action");
		event.addMsg("change_top_to_mall");
		EventBus.getDefault().post(event);
		assertEquals("13800138001", text(m, R.id.tv_phone));
		assertEquals(0, ((ViewPager) m.findViewById(R.id.vp_main)).getCurrentItem());
		waitFor(() -> shadowOf(m).peekNextStartedActivity() != null);
		assertEquals(NetConstantValue.getLoanStrategyUrl(), shadowOf(m).getNextStartedActivity().getStringExtra("url"));
	}

	@Test
	public void settingsLogOutClearsUserAndMyPage() throws Exception {
		// Login happens before MainActivity starts, so that its my page shows the number; logging
		// out from SettingActivity then resets that label too.
		login("13800138002");
		MainActivity m = startMain();
		assertEquals("13800138002", text(m, R.id.tv_phone));
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		s.findViewById(R.id.bt_logout).performClick();
		assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
		assertFalse(UserUtil.isLogin(s));
		assertTrue(s.isFinishing());
		assertEquals("点击登录", text(m, R.id.tv_phone));
	}

	@Test
	public void olderVersionIsOfferedTheServersUpdate() throws Exception {
		// One-element arrays let the anonymous callbacks store results that the waitFor lambdas
		// can read, because captured locals must be effectively final.
		final CheckNoUpdateBean[] none = {null};
		new CheckUpgrade(app).checkUpgrade(new JSONObject(), new CheckUpdateCallBack<CheckUpgradeBean>() {
			@Override
			public void onSuccess(CheckUpgradeBean bean) {
				fail("1.0.0 is the newest");
			}

			@Override
			public void onFailure(String url, int type, int code, CheckNoUpdateBean bean) {
				none[0] = bean;
			}
		});
		waitFor(() -> none[0] != null);
		// Lowering the package's versionName makes MainActivity's own check on start offer the
		// update and show the notice with the server's explanation.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9.0";
		startMain();
		waitFor(() -> shown(R.id.tv_explain) != null);
		Dialog notice = shown(R.id.tv_explain);
		assertEquals("1. 修复已知问题\n2. 优化购物体验", ((TextView) notice.findViewById(R.id.tv_explain)).getText().toString());
		notice.findViewById(R.id.iv_update_cancel).performClick();
		assertFalse(notice.isShowing());
	}

	@Test
	public void forcedUpdateCannotBeSkippedAndDownloadsToInstall() throws Exception {
		// The version is lowered first, so that the check returns an offer whose download URL is
		// passed straight to UpdateManager.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9.0";
		final CheckUpgradeBean[] offer = {null};
		new CheckUpgrade(app).checkUpgrade(new JSONObject(), new CheckUpdateCallBack<CheckUpgradeBean>() {
			@Override
			public void onSuccess(CheckUpgradeBean bean) {
				offer[0] = bean;
			}

			@Override
			public void onFailure(String url, int type, int code, CheckNoUpdateBean bean) {
				fail("0.9.0 is older than the server's version");
			}
		});
		waitFor(() -> offer[0] != null);
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// Built with a final argument of "1", the notice hides its cancel icon and cannot be
		// dismissed.
		new UpdateManager(a, offer[0].getData().getDownload_url(), "说明", "1").showNoticeDialog();
		Dialog notice = shown(R.id.tv_explain);
		assertEquals(View.GONE, notice.findViewById(R.id.iv_update_cancel).getVisibility());
		assertFalse(shadowOf(notice).isCancelable());
		// Tapping download swaps in a progress dialog. Once the file is complete, an install
		// intent with the APK MIME type is started, pointing at content the same size as the
		// fixture APK.
		notice.findViewById(R.id.tv_upload).performClick();
		assertTrue(shown(R.id.pb_progress).isShowing());
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent install = shadowOf(a).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(new File("stubs/server/download/mall.apk").length(),
				app.getContentResolver().openFileDescriptor(install.getData(), "r").getStatSize());
	}

	/** Starts a forced update from ss, which sends the first 1000 of 5000 bytes and is left open. */
	private static Socket partialDownload(ServerSocket ss, Activity a) throws Exception {
		new UpdateManager(a, "http://127.0.0.1:" + ss.getLocalPort() + "/mall.apk", "说明", "1").showNoticeDialog();
		shown(R.id.tv_explain).findViewById(R.id.tv_upload).performClick();
		// The request is taken in a single read and ignored. The reply promises 5000 bytes but
		// sends only 1000 zero bytes, and what happens next is left to the caller.
		Socket s = ss.accept();
		s.getInputStream().read(new byte[4096]);
		s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 5000\r\n\r\n".getBytes());
		s.getOutputStream().write(new byte[1000]);
		return s;
	}

	@Test
	public void brokenOrStalledDownloadIsReported() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// Port 0 picks a free port, and the same server socket serves all three downloads in turn.
		try (ServerSocket ss = new ServerSocket(0)) {
			Socket reset = partialDownload(ss, a);
			// A linger timeout of 0 makes close send a reset, so the download sees a broken
			// connection rather than an ordinary end of stream.
			reset.setSoLinger(true, 0);
			reset.close();
			waitFor(() -> ShadowToast.shownToastCount() == 1);
			// A plain close ends the stream 4000 bytes short of the promised 5000, which must also
			// be reported.
			partialDownload(ss, a).close();
			waitFor(() -> ShadowToast.shownToastCount() == 2);
			Socket stalled = partialDownload(ss, a);
			// The stalled socket stays open and sends nothing; nine seconds is long enough for the
			// slow-download toast to appear.
			Thread.sleep(9000);
			waitFor(() -> ShadowToast.shownToastCount() == 3);
			// Closing the stalled socket and then idling the looper checks that this close causes
			// no fourth toast and no install.
			stalled.close();
			Thread.sleep(500);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(3, ShadowToast.shownToastCount());
		assertEquals("下载速度过慢，请退出重试", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).peekNextStartedActivity());
	}

	@Implements(Geocoder.class)
	public static class FixedGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			Address a = new Address(Locale.CHINA);
			a.setAdminArea("广东省");
			a.setLocality("深圳市");
			a.setSubLocality("南山区");
			a.setAddressLine(0, "科技园路1号");
			return Collections.singletonList(a);
		}
	}

	@Test
	@Config(shadows = FixedGeocoder.class)
	public void locationFixReachesWebPages() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		startMain();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(22.5);
		fix.setLongitude(113.9);
		// The simulated GPS fix reaches the location listener that MainActivity registered. The
		// resolved address is stored in shared preferences under "address", and that value
		// becoming non-empty marks the lookup as done.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		waitFor(() -> !SharedPreferencesUtil.getInstance(app).getString("address").isEmpty());
		Bundle b = new Bundle();
		b.putString("url", server.baseUrl() + "page/strategy");
		WebActivity web = Robolectric.buildActivity(WebActivity.class, new Intent(app, WebActivity.class).putExtras(b)).setup().get();
		// The page's JavaScript interface is registered under the name maibeimall. getLocationInfo
		// is invoked by reflection, with setAccessible allowing the call even if the interface
		// class is not public.
		Object js = shadowOf((WebView) web.findViewById(R.id.wv_content)).getJavascriptInterface("maibeimall");
		Method get = js.getClass().getMethod("getLocationInfo");
		get.setAccessible(true);
		JSONObject info = new JSONObject((String) get.invoke(js));
		// The location string puts longitude first: 113.9, then 22.5.
		assertEquals("113.9,22.5", info.getString("location"));
		// The four fields concatenate back into the fixed address's admin area, locality,
		// sub-locality and first address line.
		assertEquals("广东省深圳市南山区科技园路1号", info.getString("province") + info.getString("city")
				+ info.getString("country") + info.getString("address"));
	}
}
