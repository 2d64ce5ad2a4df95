package com.obdalin.mall.app;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.obdalin.mall.AppTestBase;
import com.obdalin.mall.R;
import com.obdalin.mall.activity.AboutObdalinMallActivity;
import com.obdalin.mall.activity.AddBankCardActivity;
import com.obdalin.mall.activity.CommodityDetailActivity;
import com.obdalin.mall.activity.ContactsInfoActivity;
import com.obdalin.mall.activity.HelpCenterActivity;
import com.obdalin.mall.activity.MainActivity;
import com.obdalin.mall.activity.NavigationActivity;
import com.obdalin.mall.activity.PermissionsActivity;
import com.obdalin.mall.activity.ResultActivity;
import com.obdalin.mall.activity.SelectServerUrlActivity;
import com.obdalin.mall.activity.SelfInfoActivity;
import com.obdalin.mall.activity.ViewActivity;
import com.obdalin.mall.constant.NetConstantValue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ScreensTest extends AppTestBase {
	/**
	 * The two permissions the facePlus route needs. Their order must match both what
	 * PermissionsActivity requests and the result arrays that the tests pass back.
	 */
	private static final String[] SCAN = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

	/** Opens a maibeimall:// link in the router; returns the screen it started. */
	private static Intent route(String link) {
		ViewActivity v = Robolectric.buildActivity(ViewActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("maibeimall://" + link))).setup().get();
		assertTrue(v.isFinishing());
		return shadowOf(v).getNextStartedActivity();
	}

	@Test
	public void deepLinksOpenTheirScreens() {
		// Query values are trimmed, so " 2" becomes "2", and a key with no "=" yields an empty
		// string.
		Intent detail = route("detail.html?commodity_id= 2&from");
		assertEquals(CommodityDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("2", detail.getStringExtra("commodity_id"));
		assertEquals("", detail.getStringExtra("from"));
		assertEquals(SelfInfoActivity.class.getName(), route("selfInfo").getComponent().getClassName());
		assertEquals(ContactsInfoActivity.class.getName(), route("contactInfo").getComponent().getClassName());
		assertEquals(AddBankCardActivity.class.getName(), route("bindBank").getComponent().getClassName());
		// An unknown path falls back to NavigationActivity.
		assertEquals(NavigationActivity.class.getName(), route("other?x=1").getComponent().getClassName());
		// Once both scan permissions are granted, facePlus goes straight to ResultActivity with
		// scan code 201.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SCAN);
		Intent scan = route("facePlus");
		assertEquals(ResultActivity.class.getName(), scan.getComponent().getClassName());
		assertEquals(201, scan.getIntExtra("scan_id_card_key", 0));
	}

	/** The permissions screen as the router opens it when the ID-card scan lacks permissions. */
	private static PermissionsActivity askScanPermissions() {
		// Without the grants, facePlus routes to PermissionsActivity, which requests exactly SCAN
		// when built. The activity it starts on launch is drained, so that tests see only the
		// starts that follow.
		Intent ask = route("facePlus");
		assertEquals(PermissionsActivity.class.getName(), ask.getComponent().getClassName());
		PermissionsActivity p = Robolectric.buildActivity(PermissionsActivity.class, ask).setup().get();
		shadowOf(p).getNextStartedActivity();
		assertArrayEquals(SCAN, shadowOf(p).getLastRequestedPermission().requestedPermissions);
		return p;
	}

	@Test
	public void grantedPermissionsReturnOk() {
		PermissionsActivity p = askScanPermissions();
		p.onRequestPermissionsResult(0, SCAN, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
		assertEquals(PermissionsActivity.RESULT_OK, shadowOf(p).getResultCode());
		assertTrue(p.isFinishing());
	}

	@Test
	public void refusedPermissionExplainsAndReturnsDenied() {
		PermissionsActivity p = askScanPermissions();
		// Any refusal shows a dialog listing the needed permissions and keeps the activity open
		// until a button is chosen.
		p.onRequestPermissionsResult(0, SCAN, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("使用商城，需要允许以下权限\n打开摄像头\n读写存储", shadowOf(dialog).getMessage().toString());
		assertFalse(p.isFinishing());
		// Once the main looper runs the posted work, the positive button opens this app's details
		// page in system settings, and the result is still PERMISSIONS_DENIED.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent settings = shadowOf(p).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:com.obdalin.mall", settings.getDataString());
		assertEquals(PermissionsActivity.PERMISSIONS_DENIED, shadowOf(p).getResultCode());
		assertTrue(p.isFinishing());
		PermissionsActivity q = askScanPermissions();
		q.onRequestPermissionsResult(0, SCAN, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
		// The negative button also returns PERMISSIONS_DENIED and finishes the activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PermissionsActivity.PERMISSIONS_DENIED, shadowOf(q).getResultCode());
		assertTrue(q.isFinishing());
	}

	@Test
	public void chosenServerBecomesBaseUrl() {
		SelectServerUrlActivity s = Robolectric.buildActivity(SelectServerUrlActivity.class).setup().get();
		// The spinner's initial selection starts nothing.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(s).getNextStartedActivity());
		((Spinner) s.findViewById(R.id.sp_url)).setSelection(1, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://127.0.0.1:8080/", NetConstantValue.COMMONURI);
		assertEquals(MainActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		assertTrue(s.isFinishing());
	}

	@Test
	public void aboutShowsNameAndVersion() {
		AboutObdalinMallActivity a = Robolectric.buildActivity(AboutObdalinMallActivity.class).setup().get();
		// The version line shows the package versionName, which is 1.0.0 in these tests.
		assertEquals("商城", ((TextView) a.findViewById(R.id.tv_app_name)).getText().toString());
		assertEquals("版本号：1.0.0", ((TextView) a.findViewById(R.id.tv_version)).getText().toString());
	}

	@Test
	public void helpShowsQuestionsAndAnswers() {
		HelpCenterActivity h = Robolectric.buildActivity(HelpCenterActivity.class).setup().get();
		ArrayList<View> found = new ArrayList<View>();
		// Exactly one view in the window shows the text of the first answer.
		h.getWindow().getDecorView().findViewsWithText(found, h.getString(R.string.help_answer_1), View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, found.size());
	}
}
