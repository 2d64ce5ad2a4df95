/*
 * Drives the account screens under Robolectric against the test server that AppTestBase provides:
 * ID-card entry with both photo uploads, the verify center's list and its click guards, refund
 * confirmation, and password reset by SMS code. Each test logs in with its own phone number and
 * then acts on the screens. Outcomes are often checked by calling the server API directly through
 * post, which reuses the app's own NetBase and SignUtils signing. Asynchronous replies are awaited
 * with waitFor. Screens that the app starts are read back from Robolectric's record of started
 * intents and then built from those same intents.
 */
package com.obdalin.mall.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obdalin.mall.AppTestBase;
import com.obdalin.mall.R;
import com.obdalin.mall.activity.ConfirmPayActivity;
import com.obdalin.mall.activity.ConfirmPwdActivity;
import com.obdalin.mall.activity.ConfirmRefundActivity;
import com.obdalin.mall.activity.InputIdCardInfoActivity;
import com.obdalin.mall.activity.PermissionsActivity;
import com.obdalin.mall.activity.ResultActivity;
import com.obdalin.mall.activity.VerifyCenterActivity;
import com.obdalin.mall.activity.ViewActivity;
import com.obdalin.mall.activity.WebActivity;
import com.obdalin.mall.constant.NetConstantValue;
import com.obdalin.mall.model.SaveIdCardBean;
import com.obdalin.mall.model.VerifyCodeBean;
import com.obdalin.mall.model.eventbus.BaseEventBusBean;
import com.obdalin.mall.net.api.GetVerifyCode;
import com.obdalin.mall.net.api.SaveIdCardInformation;
import com.obdalin.mall.net.base.NetBase;
import com.obdalin.mall.utils.SignUtils;
import com.obdalin.mall.utils.UserUtil;
import com.obdalin.mall.view.MyEditText;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AccountScreensTest extends AppTestBase {
	/**
	 * An 18-character ID number that the app accepts. The entry test drops its first character to
	 * get a 17-character value that fails the format check. The verify center test contrasts it
	 * with a number that the server marks as not qualified.
	 */
	private static final String ID = "11010519491231002X";
	private final Application app = RuntimeEnvironment.getApplication();

	/** Posts a signed request through the app's NetBase and returns the raw reply. */
	private static String post(String api, String... kv) throws Exception {
		// kv holds alternating keys and values, which AccountApiTest.params turns into request
		// parameters. The reply is awaited before returning so that callers can parse it on the
		// next line, and raw is the reply text that they parse as JSON.
		AccountApiTest.Got<String> got = new AccountApiTest.Got<>();
		new NetBase(RuntimeEnvironment.getApplication()).getDataFromServerByPost(NetConstantValue.COMMONURI + "api/" + api,
				SignUtils.signJsonNotContainList(AccountApiTest.params(kv)), null, false, got);
		return got.await().raw;
	}

	/**
	 * The customer id that login stores locally; requests for the current user pass it as
	 * customer_id.
	 */
	private String id() {
		return UserUtil.getId(app);
	}

	private void grant(String... permissions) {
		shadowOf(app).grantPermissions(permissions);
	}

	/**
	 * View holders exist only after the list has been laid out, so the list is measured and laid
	 * out at a fixed 1080 by 1920 before the lookup. A position that falls outside that area
	 * yields no holder and fails with a NullPointerException.
	 */
	private static View row(RecyclerView rv, int position) {
		rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		rv.layout(0, 0, 1080, 1920);
		return rv.findViewHolderForAdapterPosition(position).itemView;
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void idCardEnteredWithBothPhotosUploaded() throws Exception {
		login("13800000001");
		// ResultActivity acts only as a relay here: it forwards the scan code 200 unchanged to
		// InputIdCardInfoActivity and then finishes.
		Intent in = new Intent().putExtra("scan_id_card_key", 200);
		ResultActivity result = Robolectric.buildActivity(ResultActivity.class, in).setup().get();
		Intent next = shadowOf(result).getNextStartedActivity();
		assertEquals(InputIdCardInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(200, next.getIntExtra("scan_id_card_key", 0));
		assertTrue(result.isFinishing());

		InputIdCardInfoActivity a = Robolectric.buildActivity(InputIdCardInfoActivity.class, next).setup().get();
		ShadowActivity sa = shadowOf(a);
		// Until the camera and storage permissions are granted, tapping the front photo opens
		// PermissionsActivity instead of the photo source dialog.
		click(a, R.id.iv_id_card_font);
		assertEquals(PermissionsActivity.class.getName(), sa.getNextStartedActivity().getComponent().getClassName());
		grant("android.permission.CAMERA", "android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE");
		MyEditText name = a.findViewById(R.id.et_name), num = a.findViewById(R.id.et_id_card_num);
		// Confirm checks the fields in a fixed order and stops at the first failure: name, then ID
		// format, then front photo. Each step therefore fills one more field and expects the next
		// toast.
		click(a, R.id.bt_confirm);
		assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
		name.setText("张三");
		num.setText(ID.substring(1));
		click(a, R.id.bt_confirm);
		assertEquals("身份证号格式不正确", ShadowToast.getTextOfLatestToast());
		num.setText(ID);
		click(a, R.id.bt_confirm);
		assertEquals("请上传身份证正面", ShadowToast.getTextOfLatestToast());

		File png = new File("stubs/server/img/red.png");
		click(a, R.id.iv_id_card_font);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.findViewById(R.id.tv_take_a_picture).performClick();
		ShadowActivity.IntentForResult camera = sa.getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera intent is answered with no data, so the app has to read the shot from this
		// fixed file under external storage. The test copies the fixture there before delivering
		// RESULT_OK.
		File shot = new File(Environment.getExternalStorageDirectory(), "obdalin/20.PNG");
		Files.copy(png.toPath(), shot.toPath());
		sa.receiveResult(camera.intent, Activity.RESULT_OK, null);
		// The label under each photo is cleared once its upload completes, so an empty label marks
		// that upload as done.
		waitFor(() -> text(a, R.id.tv_id_card_font).isEmpty());
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());

		click(a, R.id.iv_id_card_back);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_get_picture_from_photo).performClick();
		ShadowActivity.IntentForResult pick = sa.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The gallery path returns the chosen image as the result intent's data Uri, which here is
		// the fixture file itself.
		sa.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		waitFor(() -> text(a, R.id.tv_id_card_back).isEmpty());

		JSONObject self = new JSONObject(post("selfInfo", "customer_id", id())).getJSONObject("data");
		for (String key : new String[]{"font_img_url", "back_img_url"}) {
			InputStream img = new URL(self.getString(key)).openStream();
			// A PNG file begins with the byte 0x89, so a first byte of 0xFF shows that the server
			// holds a re-encoded image rather than the fixture as sent.
			assertEquals(0xFF, img.read()); // the resized JPEG copy was uploaded
			img.close();
		}
		// With both photos uploaded, every check passes. The screen finishes after saving, and the
		// entered ID and name are stored locally.
		click(a, R.id.bt_confirm);
		waitFor(a::isFinishing);
		assertEquals(ID, UserUtil.getIdCardNum(app));
		assertEquals("张三", UserUtil.getRealName(app));
	}

	@Test
	public void verifyCenterListsAuthsAndGuardsClicks() throws Exception {
		login("13800000002");
		grant("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE");
		// This key travels through the verify center and is handed on unchanged to
		// ConfirmPayActivity at the end of the test.
		Intent in = new Intent().putExtra("goto_verify_center_key", "verify_for_pay");
		VerifyCenterActivity a = Robolectric.buildActivity(VerifyCenterActivity.class, in).setup().get();
		RecyclerView rv = a.findViewById(R.id.rv_container);
		// The list fills asynchronously and is expected to hold five rows, with identity at
		// position 1 and personal info at position 2.
		waitFor(() -> rv.getAdapter().getItemCount() == 5);
		assertEquals("个人信息", ((TextView) row(rv, 2).findViewById(R.id.tv_title)).getText().toString());
		// Personal info refuses to open while identity is incomplete, and its toast names the
		// missing step.
		row(rv, 2).performClick();
		assertEquals("请先完成认证 身份认证", ShadowToast.getTextOfLatestToast());
		// An incomplete identity row opens the facePlus deep link through ViewActivity.
		row(rv, 1).performClick();
		Intent link = shadowOf(a).getNextStartedActivity();
		assertEquals(ViewActivity.class.getName(), link.getComponent().getClassName());
		assertEquals("maibeimall://facePlus", link.getDataString());
		click(a, R.id.bt_confirm);
		assertEquals("基础认证不完整", ShadowToast.getTextOfLatestToast());

		// A number that the server marks as unqualified returns qualified "0" and is not stored
		// locally, so the saved ID stays empty.
		assertEquals("0", saveIdCard("110105194912310021").getData().getQualified());
		assertEquals("", UserUtil.getIdCardNum(app));
		saveIdCard(ID);
		// After the qualifying save, the identity row turns complete without the test posting any
		// refresh event.
		waitFor(() -> "认证完成".equals(((TextView) row(rv, 1).findViewById(R.id.tv_auth_status)).getText().toString()));
		// Once identity is complete, its row only shows a toast, and personal info now opens its
		// own selfInfo link.
		row(rv, 1).performClick();
		assertEquals("已认证", ShadowToast.getTextOfLatestToast());
		row(rv, 2).performClick();
		assertEquals("maibeimall://selfInfo", shadowOf(a).getNextStartedActivity().getDataString());

		// The remaining auths are completed through the API rather than through their screens. The
		// list therefore learns of them only through the refresh_verify_center event posted next.
		post("saveSelfInfo", "customer_id", id(), "qq_num", "1", "user_big_address", "北京", "user_address", "1号",
				"company_name", "公司", "company_phone", "010", "company_big_address", "北京", "company_address", "2号");
		post("changeContactsInfo", "customer_id", id(), "contact_name", "李四", "contact_phone", "13900000000");
		post("bindBankCard", "customer_id", id(), "bank_name", "招商银行", "card_num", "6222020200001234");
		EventBus.getDefault().post(new BaseEventBusBean("refresh_verify_center"));
		waitFor(() -> "认证完成".equals(((TextView) row(rv, 4).findViewById(R.id.tv_auth_status)).getText().toString()));
		// With all five rows complete, confirm forwards to ConfirmPayActivity instead of showing a
		// toast.
		click(a, R.id.bt_confirm);
		Intent pay = shadowOf(a).getNextStartedActivity();
		assertEquals(ConfirmPayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("verify_for_pay", pay.getStringExtra("goto_verify_center_key"));
	}

	@Test
	public void verifyCenterFromIdCardEntryListsAndPollsOnAfterFailedRequest() throws Exception {
		login("13800000006");
		grant("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE");
		// COMMONURI is a shared static field. It is pointed at loopback port 1 just long enough
		// for the screen's first load and the loop refresh event to fail, and it is restored
		// before the wait starts.
		String live = NetConstantValue.COMMONURI;
		NetConstantValue.COMMONURI = "http://127.0.0.1:1/";
		VerifyCenterActivity a = Robolectric.buildActivity(VerifyCenterActivity.class,
				new Intent().putExtra("scan_id_card_key", 200)).setup().get();
		EventBus.getDefault().post(new BaseEventBusBean("loop_refresh_verifycenter"));
		NetConstantValue.COMMONURI = live;
		RecyclerView rv = a.findViewById(R.id.rv_container);
		// Each pass advances the main looper by 200 ms so that the screen's scheduled polls run.
		// The list fills only once a later poll reaches the restored server.
		waitFor(() -> {
			ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
			return rv.getAdapter() != null && rv.getAdapter().getItemCount() == 5;
		});
	}

	/**
	 * Calls the save API directly with type "2" and returns the parsed bean, so that tests can
	 * read the server's qualified flag.
	 */
	private SaveIdCardBean saveIdCard(String num) throws Exception {
		AccountApiTest.Got<SaveIdCardBean> got = new AccountApiTest.Got<>();
		new SaveIdCardInformation(app).saveIdCardInformation(
				AccountApiTest.params("customer_id", id(), "real_name", "张三", "id_num", num, "type", "2"), got);
		return got.await().bean;
	}

	@Test
	public void refundNeedsAgreementThenRefundsOrder() throws Exception {
		login("13800000003");
		// The card bound here is the one the refund screen shows below, masked to its last four
		// digits.
		post("bindBankCard", "customer_id", id(), "bank_name", "招商银行", "card_num", "6222020200001234");
		// Paying creates the order that will be refunded; its id comes from the confirmPay reply.
		String order = new JSONObject(post("confirmPay", "customer_id", id(), "commodity_id", "1", "repay_id", "1"))
				.getJSONObject("data").getString("order_id");
		server.expireReview();
		// An order id of "0" is opened and confirmed first. The test only waits for the button to
		// become enabled and makes no assertion on the outcome.
		ConfirmRefundActivity none = Robolectric.buildActivity(ConfirmRefundActivity.class,
				new Intent().putExtra("order_id", "0")).setup().get();
		waitFor(none.findViewById(R.id.bt_confirm)::isEnabled);
		((CheckBox) none.findViewById(R.id.cb_agree)).setChecked(true);
		click(none, R.id.bt_confirm);
		ConfirmRefundActivity a = Robolectric.buildActivity(ConfirmRefundActivity.class,
				new Intent().putExtra("order_id", order)).setup().get();
		waitFor(() -> text(a, R.id.tv_bank_name).equals("招商银行(****1234)"));
		// Worked amounts: the fee is 5% of the 199.00 total, which is 9.95, and the arrival amount
		// is 199.00 minus 9.95, which is 189.05.
		assertEquals("199.00", text(a, R.id.tv_amount));
		assertEquals("9.95", text(a, R.id.tv_server_amount));
		assertEquals("189.05", text(a, R.id.tv_arrival_amount));

		// Without the agreement ticked, confirm only shows a toast and creates no popup window.
		click(a, R.id.bt_confirm);
		assertEquals("如需退款，需同意勾选此说明", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getLatestPopupWindow());
		((CheckBox) a.findViewById(R.id.cb_agree)).setChecked(true);
		click(a, R.id.bt_confirm);
		// With the box ticked, confirm shows a popup listing two protocols. Tapping the first one
		// opens it in WebActivity at page/loan.
		waitFor(() -> shadowOf(app).getLatestPopupWindow() != null);
		PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		GridView pros = pop.getContentView().findViewById(R.id.gv_pro_list);
		assertEquals(2, pros.getAdapter().getCount());
		View first = pros.getAdapter().getView(0, null, pros);
		assertEquals("借款协议", ((TextView) first).getText().toString());
		pros.performItemClick(first, 0, 0);
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(NetConstantValue.COMMONURI + "page/loan", web.getStringExtra("url"));

		View button = a.findViewById(R.id.bt_confirm);
		// The popup's own confirm button closes it and submits the refund. Waiting for the
		// screen's button to become enabled again stands in for waiting on that request.
		pop.getContentView().findViewById(R.id.btn_confirm).performClick();
		assertFalse(pop.isShowing());
		waitFor(button::isEnabled);
		JSONObject orders = new JSONObject(post("myOrders", "customer_id", id()));
		assertEquals("7", orders.getJSONArray("data").getJSONObject(0).getString("status"));
	}

	@Test
	public void resetPasswordWithVerifyCode() throws Exception {
		String mobile = "13800000004";
		login(mobile);
		String customer = id();
		AccountApiTest.Got<VerifyCodeBean> sent = new AccountApiTest.Got<>();
		// The send must return code 0. The server keeps the code it issued, and lastVerifyCode
		// reads that code back.
		new GetVerifyCode(app).getVerifyCode(AccountApiTest.params("mobile", mobile), null, false, sent);
		assertEquals(0, sent.await().bean.getCode());
		String code = server.lastVerifyCode(mobile);
		assertNotNull(code);

		// Local checks run before any request is made. Mismatched passwords and a 5-character
		// password each stop at a toast. Only matching 6-character passwords reach the server,
		// which rejects the wrong code.
		ConfirmPwdActivity wrong = resetScreen(mobile, "000000");
		setPasswords(wrong, "654321", "654322");
		assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
		setPasswords(wrong, "65432", "65432");
		assertEquals("请输入6～18位密码", ShadowToast.getTextOfLatestToast());
		setPasswords(wrong, "654321", "654321");
		// The finish button becomes enabled again once the reply arrives, and the screen with the
		// wrong code stays open.
		waitFor(() -> wrong.findViewById(R.id.tv_finish).isEnabled());
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(wrong.isFinishing());

		// With the real code, the screen finishes. After the stored user is removed, logging in
		// with the new password must return the same customer id as before.
		ConfirmPwdActivity right = resetScreen(mobile, code);
		setPasswords(right, "654321", "654321");
		waitFor(right::isFinishing);
		assertEquals("密码设置成功", ShadowToast.getTextOfLatestToast());
		UserUtil.removeUser(app);
		assertEquals(customer, AccountApiTest.login(app, mobile, "654321").bean.getData().getCustomer_id());
		assertEquals(customer, id());
	}

	private static ConfirmPwdActivity resetScreen(String mobile, String code) {
		// The code extra is passed under the key verityCode, spelled as the screen reads it.
		Intent in = new Intent().putExtra("mobile", mobile).putExtra("verityCode", code);
		return Robolectric.buildActivity(ConfirmPwdActivity.class, in).setup().get();
	}

	/**
	 * Fills both password fields and taps finish; callers then read the resulting toast.
	 */
	private static void setPasswords(Activity a, String password, String confirm) {
		((EditText) a.findViewById(R.id.et_password)).setText(password);
		((EditText) a.findViewById(R.id.et_confirm_password)).setText(confirm);
		click(a, R.id.tv_finish);
	}
}
