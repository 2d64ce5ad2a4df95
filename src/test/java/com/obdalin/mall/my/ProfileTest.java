/*
 * Exercises the profile screens: the address view and editor, self info, contact and bank card
 * entry, and the verify center status list. Helpers build each activity with Robolectric, follow
 * the intent that the last click started into the next screen, and hand a picker's result back
 * through receiveResult. Server state is set through direct api calls: ID card details through
 * SaveIdCardInformation and an open order through ConfirmPay. Several tests also check the local
 * empty-field toast, and the "请先登录" refusal sent when no user is logged in.
 */
package com.obdalin.mall.my;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obdalin.mall.AppTestBase;
import com.obdalin.mall.R;
import com.obdalin.mall.activity.AddBankCardActivity;
import com.obdalin.mall.activity.AddressActivity;
import com.obdalin.mall.activity.ContactsInfoActivity;
import com.obdalin.mall.activity.PermissionsActivity;
import com.obdalin.mall.activity.SelectAddressActivity;
import com.obdalin.mall.activity.SelectContactsActivity;
import com.obdalin.mall.activity.SelfInfoActivity;
import com.obdalin.mall.activity.UpdateAddressActivity;
import com.obdalin.mall.activity.VerifyCenterActivity;
import com.obdalin.mall.model.ConfirmPayBean;
import com.obdalin.mall.model.SaveIdCardBean;
import com.obdalin.mall.net.api.ConfirmPay;
import com.obdalin.mall.net.api.SaveIdCardInformation;
import com.obdalin.mall.net.base.BaseNetCallBack;
import com.obdalin.mall.utils.UserUtil;
import com.obdalin.mall.view.MyEditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTestBase {
	/**
	 * The phone number used for login, which the address screen later shows as the mobile number.
	 */
	private static final String M = "13800138000";

	/**
	 * MyEditText is checked first and filled through its own setText; any other view is cast to
	 * TextView.
	 */
	private static void type(Activity a, int id, String s) {
		View v = a.findViewById(id);
		if (v instanceof MyEditText) {
			((MyEditText) v).setText(s);
		} else {
			((TextView) v).setText(s);
		}
	}

	private static String text(Activity a, int id) {
		View v = a.findViewById(id);
		// A MyEditText is read through getEditTextString, and any other view as a TextView.
		return v instanceof MyEditText ? ((MyEditText) v).getEditTextString() : ((TextView) v).getText().toString();
	}

	private static <T extends Activity> T open(Class<T> cls, Intent i) {
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/** Builds the screen the last click started, checking its class. */
	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		// Consumes the started intent; if the click started nothing, the call throws
		// NullPointerException.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return open(cls, i);
	}

	private static void handBack(Activity from, Activity picker) {
		// The picker must already have finished; its request intent, result code and result data
		// are then delivered to the caller as an activity result.
		assertTrue(picker.isFinishing());
		shadowOf(from).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/**
	 * Clicks the positions in order, one per address level: 2, 1, 2 gives 广东省-深圳市-南山区 and 0, 0, 0
	 * gives 北京市-北京市-东城区.
	 */
	private static void pickAddress(Activity self, int row, int... positions) {
		self.findViewById(row).performClick();
		SelectAddressActivity picker = next(self, SelectAddressActivity.class);
		ListView list = picker.findViewById(R.id.lv_address);
		for (int p : positions) {
			list.performItemClick(null, p, p);
		}
		handBack(self, picker);
	}

	/** The phone book holds 张三, 李四, 王五; the picker lists them by pinyin (李, 王, 张). */
	private static void pickContact(Activity from, int row) {
		RoboCursor c = new RoboCursor();
		c.setColumnNames(Arrays.asList(Phone.DISPLAY_NAME, Phone.NUMBER));
		// The number of 王五 carries a country prefix and dashes; the screens that take it show
		// 13900001111.
		c.setResults(new Object[][]{{"张三", "13700000000"}, {"李四", "13600000000"}, {"王五", "+86 139-0000-1111"}});
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(Phone.CONTENT_URI, c);
		SelectContactsActivity picker = next(from, SelectContactsActivity.class);
		RecyclerView rv = picker.findViewById(R.id.rv_contacts);
		// measure(0, 0) passes unspecified specs; the later layout to 480 by 800 creates the
		// holders that are read by position.
		rv.measure(0, 0);
		rv.layout(0, 0, 480, 800);
		rv.findViewHolderForAdapterPosition(row).itemView.performClick();
		// A picked contact finishes the picker with result code 111.
		assertEquals(111, shadowOf(picker).getResultCode());
		handBack(from, picker);
	}

	private static void verifyId() throws Exception {
		final boolean[] done = {false};
		// Stores an ID card for the logged-in customer, which self info then shows masked as
		// 110105******002X.
		new SaveIdCardInformation(RuntimeEnvironment.getApplication()).saveIdCardInformation(new JSONObject()
				.put("real_name", "张三丰").put("id_num", "11010519491231002X").put("type", "2")
				.put("customer_id", UserUtil.getId(RuntimeEnvironment.getApplication())), new BaseNetCallBack<SaveIdCardBean>() {
			public void onSuccess(SaveIdCardBean bean) {
				done[0] = true;
			}

			public void onFailure(String msg, int type, int code) {
				fail(msg);
			}
		});
		waitFor(() -> done[0]);
	}

	/**
	 * Leaves the customer with an open order, which blocks later self-info saves.
	 */
	private static void placeOrder() throws Exception {
		final boolean[] done = {false};
		new ConfirmPay(RuntimeEnvironment.getApplication()).getData(new JSONObject().put("commodity_id", "1").put("repay_id", "1")
				.put("customer_id", UserUtil.getId(RuntimeEnvironment.getApplication())), null, false, new BaseNetCallBack<ConfirmPayBean>() {
			public void onSuccess(ConfirmPayBean bean) {
				done[0] = true;
			}

			public void onFailure(String msg, int type, int code) {
				fail(msg);
			}
		});
		waitFor(() -> done[0]);
	}

	/** Opens self info for a customer without ID card; the ID row turns clickable when the reply is in. */
	private static SelfInfoActivity openSelfInfo() {
		SelfInfoActivity a = open(SelfInfoActivity.class, null);
		// openSelfInfo waits on this row being enabled.
		waitFor(() -> a.findViewById(R.id.ll_scan_idcard).isEnabled());
		return a;
	}

	private static VerifyCenterActivity openVerifyCenter() {
		return open(VerifyCenterActivity.class, new Intent().putExtra("goto_verify_center_key", "verify_for_normal"));
	}

	private static String authStatus(VerifyCenterActivity vc, int row) {
		RecyclerView rv = vc.findViewById(R.id.rv_container);
		rv.measure(0, 0);
		rv.layout(0, 0, 480, 800);
		// findViewByPosition returns null for a row that is not laid out, so the helper then
		// returns null and a waitFor on it keeps checking.
		View v = rv.getLayoutManager().findViewByPosition(row);
		return v == null ? null : ((TextView) v.findViewById(R.id.tv_auth_status)).getText().toString();
	}

	private static void waitToast(String msg) {
		// showedToast matches any toast shown so far, not only the latest, so toasts that arrive
		// after a server reply are still found.
		waitFor(() -> ShadowToast.showedToast(msg));
	}

	@Test
	public void addressShowsServerAddressAndReloadsAfterUpdate() throws Exception {
		login(M);
		AddressActivity address = open(AddressActivity.class, null);
		// The address comes from the server, so the test waits for it before clicking update.
		waitFor(() -> M.equals(text(address, R.id.tv_mobile)));
		address.findViewById(R.id.bt_update).performClick();
		UpdateAddressActivity update = next(address, UpdateAddressActivity.class);
		type(update, R.id.et_name, "李四");
		type(update, R.id.et_mobile, "13900001111");
		type(update, R.id.et_address, "杭州市西湖区1号");
		update.findViewById(R.id.bt_save).performClick();
		waitFor(update::isFinishing);
		assertTrue(ShadowToast.showedToast("地址保存成功"));
		// The address screen, still open underneath, reloads after the editor saves and finishes.
		waitFor(() -> "杭州市西湖区1号".equals(text(address, R.id.tv_address)));
		assertEquals("李四", text(address, R.id.tv_name));
		assertEquals("13900001111", text(address, R.id.tv_mobile));
	}

	@Test
	public void updateAddressRefusesEmptyFieldAndRefusedRequest() {
		UpdateAddressActivity update = open(UpdateAddressActivity.class, null);
		type(update, R.id.et_name, "李四");
		type(update, R.id.et_mobile, "13900001111");
		update.findViewById(R.id.bt_save).performClick();
		// An empty address field is refused locally; with every field filled the request goes out,
		// is refused for want of a login, and the editor stays open.
		assertEquals("请填写完整", ShadowToast.getTextOfLatestToast());
		type(update, R.id.et_address, "杭州市");
		update.findViewById(R.id.bt_save).performClick();
		waitToast("请先登录");
		assertFalse(update.isFinishing());
	}

	@Test
	public void selfInfoLoadsMasksPicksAddressesAndSaves() throws Exception {
		login(M);
		SelfInfoActivity self = openSelfInfo();
		// The name row stays hidden until an ID card is verified.
		assertEquals(View.GONE, self.findViewById(R.id.ll_name).getVisibility());
		verifyId();
		// The self-info screen already open picks up the saved ID card, and the scan row then
		// turns disabled.
		waitFor(() -> "*三丰".equals(text(self, R.id.tv_real_name)));
		assertEquals("110105******002X", text(self, R.id.tv_id_card_num));
		assertFalse(self.findViewById(R.id.ll_scan_idcard).isEnabled());

		type(self, R.id.et_qq_num, "123456");
		type(self, R.id.et_detail_address, "南山1号");
		type(self, R.id.et_company_name, "某公司");
		type(self, R.id.et_company_phone, "075500000000");
		type(self, R.id.et_company_detail_address, "东城2号");
		pickAddress(self, R.id.rl_self_addresst, 2, 1, 2);
		pickAddress(self, R.id.rl_company_address, 0, 0, 0);
		assertEquals("广东省-深圳市-南山区", text(self, R.id.tv_self_big_address));
		self.findViewById(R.id.bt_confirm).performClick();
		waitFor(self::isFinishing);
		assertTrue(ShadowToast.showedToast("个人信息保存成功"));

		// Reopening self info loads the saved values back from the server.
		SelfInfoActivity again = open(SelfInfoActivity.class, null);
		waitFor(() -> "123456".equals(text(again, R.id.et_qq_num)));
		assertEquals("广东省-深圳市-南山区", text(again, R.id.tv_self_big_address));
		assertEquals("北京市-北京市-东城区", text(again, R.id.tv_company_big_address));
		assertEquals("东城2号", text(again, R.id.et_company_detail_address));
		assertEquals("075500000000", text(again, R.id.et_company_phone));
	}

	@Test
	public void selfInfoContactPickerFillsCompanyNameAndPhone() throws Exception {
		login(M);
		SelfInfoActivity self = openSelfInfo();
		// The contact-book icon is the second child of the company name field.
		View book = ((ViewGroup) self.findViewById(R.id.et_company_name)).getChildAt(1);
		book.performClick();
		// Without permission the first tap opens PermissionsActivity; after WRITE_CONTACTS is
		// granted the second tap opens the contact picker.
		assertEquals(PermissionsActivity.class.getName(), shadowOf(self).getNextStartedActivity().getComponent().getClassName());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_CONTACTS");
		book.performClick();
		// Position 1 is 王五 because the picker sorts by pinyin.
		pickContact(self, 1);
		assertEquals("王五", text(self, R.id.et_company_name));
		assertEquals("13900001111", text(self, R.id.et_company_phone));
	}

	@Test
	public void selfInfoSaveRefusedWhenIncompleteBadQqOrOrderOpen() throws Exception {
		login(M);
		SelfInfoActivity self = openSelfInfo();
		View save = self.findViewById(R.id.bt_confirm);
		type(self, R.id.et_qq_num, "1234");
		type(self, R.id.et_detail_address, "南山1号");
		type(self, R.id.et_company_name, "某公司");
		type(self, R.id.et_company_phone, "075500000000");
		type(self, R.id.et_company_detail_address, "东城2号");
		save.performClick();
		// The incomplete check runs before the QQ check, so the 4-digit number only fails on
		// format once both addresses are picked.
		assertEquals("请填写完整", ShadowToast.getTextOfLatestToast());
		pickAddress(self, R.id.rl_self_addresst, 0, 0, 0);
		pickAddress(self, R.id.rl_company_address, 0, 0, 0);
		save.performClick();
		assertEquals("qq号码格式错误", ShadowToast.getTextOfLatestToast());
		type(self, R.id.et_qq_num, "123456789012");
		save.performClick();
		// Twelve digits are refused as well, while the six-digit number in the save test passes.
		assertEquals("qq号码格式错误", ShadowToast.getTextOfLatestToast());
		assertFalse(self.isFinishing());

		placeOrder();
		SelfInfoActivity locked = openSelfInfo();
		locked.findViewById(R.id.bt_confirm).performClick();
		// With an order open, saving is refused even though the form was never filled.
		assertEquals("您有未完成的订单，暂不能修改个人信息", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void contactsInfoSendsPickedContactAndRefreshesVerifyCenter() throws Exception {
		login(M);
		VerifyCenterActivity vc = openVerifyCenter();
		// Row 3 is the contacts entry, which stays incomplete until contacts are sent.
		waitFor(() -> "未完成".equals(authStatus(vc, 3)));
		ContactsInfoActivity contacts = open(ContactsInfoActivity.class, null);
		// READ_CONTACTS is granted before the tap, so the picker opens directly.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_CONTACTS");
		contacts.findViewById(R.id.tv_select_contact).performClick();
		pickContact(contacts, 1);
		assertEquals("王五", text(contacts, R.id.et_name));
		assertEquals("13900001111", text(contacts, R.id.et_phone));
		contacts.findViewById(R.id.bt_confirm).performClick();
		waitFor(contacts::isFinishing);
		assertTrue(ShadowToast.showedToast("联系人信息保存成功"));
		// The verify center opened earlier updates its own row once the save succeeds.
		waitFor(() -> "认证完成".equals(authStatus(vc, 3)));
	}

	@Test
	public void bankCardBindsAndRefreshesVerifyCenter() throws Exception {
		login(M);
		VerifyCenterActivity vc = openVerifyCenter();
		// Row 4 is the bank card entry.
		waitFor(() -> "未完成".equals(authStatus(vc, 4)));
		AddBankCardActivity card = open(AddBankCardActivity.class, null);
		type(card, R.id.et_bank_name, "招商银行");
		type(card, R.id.et_card_num, "6225880000000000");
		card.findViewById(R.id.bt_confirm).performClick();
		waitFor(card::isFinishing);
		assertTrue(ShadowToast.showedToast("银行卡绑定成功"));
		waitFor(() -> "认证完成".equals(authStatus(vc, 4)));
	}

	@Test
	public void contactsAndBankCardRefuseEmptyFieldsAndRefusedRequests() {
		ContactsInfoActivity contacts = open(ContactsInfoActivity.class, null);
		type(contacts, R.id.et_name, "王五");
		contacts.findViewById(R.id.bt_confirm).performClick();
		assertEquals("请填写完整", ShadowToast.getTextOfLatestToast());
		type(contacts, R.id.et_phone, "13900001111");
		contacts.findViewById(R.id.bt_confirm).performClick();
		waitToast("请先登录");
		assertFalse(contacts.isFinishing());

		// Clearing the toasts keeps the contacts screen's login refusal from satisfying the bank
		// card's waitToast.
		ShadowToast.reset();
		AddBankCardActivity card = open(AddBankCardActivity.class, null);
		type(card, R.id.et_card_num, "6225880000000000");
		card.findViewById(R.id.bt_confirm).performClick();
		assertEquals("请填写完整", ShadowToast.getTextOfLatestToast());
		type(card, R.id.et_bank_name, "招商银行");
		card.findViewById(R.id.bt_confirm).performClick();
		waitToast("请先登录");
		assertFalse(card.isFinishing());
	}
}
