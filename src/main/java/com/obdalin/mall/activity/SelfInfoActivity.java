/*
 * Loads the signed-in customer's profile from the server, fills this form with it, and sends the
 * edited company, QQ and address fields back. onCreate registers with EventBus and calls
 * getSelfInfo. On success, that call stores the edit flag and alert text, then hands the bean to
 * freshRealnameView. Address and contact pickers are started for result, and onActivityResult
 * writes their picks into selfBigAddress, companyBigAddress or the company fields. The confirm
 * button checks the flag and the inputs before calling saveSelfInfo, which on success posts
 * "refresh_verify_center" and closes the screen.
 */
package com.obdalin.mall.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdalin.mall.R;
import com.obdalin.mall.base.BaseActivity;
import com.obdalin.mall.constant.GlobalParams;
import com.obdalin.mall.model.CityListBean;
import com.obdalin.mall.model.CountyListBean;
import com.obdalin.mall.model.ProvinceBean;
import com.obdalin.mall.model.ResponseBean;
import com.obdalin.mall.model.SelfInfoBean;
import com.obdalin.mall.model.eventbus.BaseEventBusBean;
import com.obdalin.mall.net.api.GetSelfInfo;
import com.obdalin.mall.net.api.SaveSelfInfo;
import com.obdalin.mall.net.base.BaseNetCallBack;
import com.obdalin.mall.utils.ImageLoaderUtil;
import com.obdalin.mall.utils.PermissionsChecker;
import com.obdalin.mall.utils.TelephoneUtils;
import com.obdalin.mall.utils.ToastUtil;
import com.obdalin.mall.utils.UserUtil;
import com.obdalin.mall.view.MyEditText;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to plain clicks on the address rows, scan row and confirm button, and to the right-side
 * action of the company name field through onRightClick.
 */
public class SelfInfoActivity extends BaseActivity implements
		OnClickListener,MyEditText.MyEditTextListener {
	
	private final String TAG = SelfInfoActivity.class.getSimpleName();
	private LinearLayout ll_scan_idcard;
	private LinearLayout ll_name;
	private LinearLayout ll_id_card_num;
	private ImageView iv_font_id_img;
	private TextView tv_real_name;
	private TextView tv_id_card_num;
	private ImageView iv_back_id_img;	
	private MyEditText et_company_name;
	private MyEditText et_qq_num;
	private MyEditText et_company_phone;
	private RelativeLayout rl_self_addresst;
	private RelativeLayout rl_company_address;
	private TextView tv_self_big_address;
	private TextView tv_company_big_address;
	private MyEditText et_detail_address;
	private MyEditText et_company_detail_address;
	private Button bt_confirm;
	/**
	 * Server flag read in getSelfInfo; confirm only saves when it equals "1", so until a load
	 * succeeds it is null and confirm just toasts alert_msg.
	 */
	private String is_can_change;
	private String alert_msg;
	
	/**
	 * Request codes let onActivityResult tell which picker answered: 11 for the contact list, 16
	 * for the personal address, 17 for the company address.
	 */
	private final int GET_COMPANY_PHONE = 11;
	private final int REQUEST_SELECT_SELF_ADDRESS = 16;
	private final int REQUEST_SELECT_COMPANY_ADDRESS = 17;	
	/**
	 * Joined "province-city-county" text, set either from the server in freshRealnameView or from
	 * a picker result; confirm refuses to save while either is null or empty.
	 */
	private String selfBigAddress="";
	private String companyBigAddress="";
	
	@Override
	protected int setContentView() {
		return R.layout.activity_self_info;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration lets onEventMainThread receive "refresh_self_info"; it is undone in
		// onDestroy.
		EventBus.getDefault().register(this);
		getSelfInfo();
	}

	@Override
	protected void findViews() {
		ll_scan_idcard = (LinearLayout) findViewById(R.id.ll_scan_idcard);
		ll_name = (LinearLayout) findViewById(R.id.ll_name);
		ll_id_card_num = (LinearLayout) findViewById(R.id.ll_id_card_num);
		iv_font_id_img = (ImageView) findViewById(R.id.iv_font_id_img);
		tv_real_name = (TextView) findViewById(R.id.tv_real_name);
		tv_id_card_num = (TextView) findViewById(R.id.tv_id_card_num);
		iv_back_id_img = (ImageView) findViewById(R.id.iv_back_id_img);
		et_company_name = (MyEditText) findViewById(R.id.et_company_name);
		et_qq_num = (MyEditText) findViewById(R.id.et_qq_num);
		et_company_phone = (MyEditText) findViewById(R.id.et_company_phone);
		rl_self_addresst = (RelativeLayout) findViewById(R.id.rl_self_addresst);
		rl_company_address = (RelativeLayout) findViewById(R.id.rl_company_address);
		tv_self_big_address = (TextView) findViewById(R.id.tv_self_big_address);
		tv_company_big_address = (TextView) findViewById(R.id.tv_company_big_address);
		et_detail_address = (MyEditText) findViewById(R.id.et_detail_address);
		et_company_detail_address = (MyEditText) findViewById(R.id.et_company_detail_address);
		bt_confirm = (Button) findViewById(R.id.bt_confirm);
	}

	@Override
	protected void setListensers() {
		et_company_name.setListener(this);
		rl_self_addresst.setOnClickListener(this);
		rl_company_address.setOnClickListener(this);
		bt_confirm.setOnClickListener(this);
		ll_scan_idcard.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.ll_scan_idcard:
			PermissionsChecker mPermissionsChecker = new PermissionsChecker(SelfInfoActivity.this);
			//缺少权限时, 进入权限设置页面
			if (mPermissionsChecker.lacksPermissions(SCANPERMITTIONS)) {
				
				PermissionsActivity.startActivityForResult(SelfInfoActivity.this, 0, SCANPERMITTIONS, "使用"+GlobalParams.getAppName(mContext)+"，需要允许以下权限\n打开摄像头\n读写存储");
			} else {
				showScanPopWindow();
			}
			break;
		case R.id.rl_self_addresst:			
			intent.setClass(mContext, SelectAddressActivity.class);
			startActivityWithResult(REQUEST_SELECT_SELF_ADDRESS, intent, null);
			break;
		case R.id.rl_company_address:
			intent.setClass(mContext, SelectAddressActivity.class);
			startActivityWithResult(REQUEST_SELECT_COMPANY_ADDRESS, intent, null);
			break;
		case R.id.bt_confirm:
			// Any value other than "1", including null before the profile loads, blocks saving and
			// shows the server-supplied message instead.
			if(!"1".equals(is_can_change)) {
				ToastUtil.showToast(mContext, alert_msg);
				return;
			}
			String companyName = et_company_name.getEditTextString();
			String qq_num = et_qq_num.getEditTextString();		
			String companyPhone = et_company_phone.getEditTextString();
			String selfDetailAddress = et_detail_address.getEditTextString();
			String companyDetailAddress = et_company_detail_address.getEditTextString();
			// The two joined addresses use TextUtils.isEmpty so a null from the server also fails;
			// the typed fields are compared with the empty string.
			if(TextUtils.isEmpty(selfBigAddress)||TextUtils.isEmpty(companyBigAddress)||"".equals(selfDetailAddress)||"".equals(companyDetailAddress)||"".equals(companyName)||"".equals(companyPhone)||"".equals(qq_num)) {
				ToastUtil.showToast(mContext, "请填写完整");
				return;
			} else if(qq_num.length()<5 || qq_num.length()>11) {
				ToastUtil.showToast(mContext, "qq号码格式错误");
			} else {
				Map<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("type","request");
				JSONObject query = new JSONObject();
				try {
					// Keys are the field names sent to the save request, with the customer id
					// taken from UserUtil.
					query.put("customer_id", UserUtil.getId(mContext));
					query.put("qq_num", qq_num);
					query.put("user_big_address", selfBigAddress);
					query.put("user_address", selfDetailAddress);
					query.put("company_name", companyName);
					query.put("company_big_address", companyBigAddress);
					query.put("company_address", companyDetailAddress);
					query.put("company_phone", companyPhone);					
					saveSelfInfo(query);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onRightClick(View v) {
		// Only the company name field is wired to this listener, so only its case does work; false
		// is returned in every case.
		switch (v.getId()) {
		case R.id.et_company_name:
			PermissionsChecker mPermissionsChecker = new PermissionsChecker(SelfInfoActivity.this);
			//缺少权限时, 进入权限设置页面
			if (mPermissionsChecker.lacksPermissions(PERMITTIONS)) {
				
				PermissionsActivity.startActivityForResult(SelfInfoActivity.this, 0, PERMITTIONS, "使用"+GlobalParams.getAppName(mContext)+"，需要允许以下权限\n读取通讯录");
			} else {
				// The contacts probe runs first so a query failure shows a hint toast, yet
				// SelectContactsActivity is opened either way.
				getContactsPermisstion();
				Intent intent = new Intent(mContext, SelectContactsActivity.class);
				startActivityWithResult(GET_COMPANY_PHONE,intent,null);
			}
			break;
	
		default:
			break;
		}
		return false;
	}
	
	/**
	 * Permission arrays are checked by PermissionsChecker and passed to PermissionsActivity for
	 * its request screen.
	 */
	private final String[] PERMITTIONS = new String[]{
            "android.permission.WRITE_CONTACTS",
    };
	
	private final String[] SCANPERMITTIONS = new String[]{
            "android.permission.CAMERA",//打开摄像头
            "android.permission.WRITE_EXTERNAL_STORAGE",//读写存储
    };

	/**
	 * Shows a modal, focusable popup centred over the window; the screen is darkened before it
	 * appears and brightened again in the dismiss listener, so every way of closing it restores
	 * the screen.
	 */
	private void showScanPopWindow() {
		View parent = getWindow().getDecorView();
		View popView = LayoutInflater.from(mContext).inflate(
				R.layout.scan_pop_view, null);		
		// 1,创建PopupWindow
		final PopupWindow popupWindow = new PopupWindow(popView,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);	
		
		Button iKnow = (Button) popView.findViewById(R.id.bt_i_known);
		TelephoneUtils.changeDark(mContext);
		iKnow.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Dismissing first triggers the dismiss listener that restores the screen before
				// ResultActivity opens.
				popupWindow.dismiss();
				Map<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("type","request");
				Intent intent = new Intent(mContext,ResultActivity.class);
				intent.putExtra("scan_id_card_key", 200);
				SelfInfoActivity.this.startActivity(intent);			
				SelfInfoActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.not_exit_push_left_out);
			}
		});
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
			TelephoneUtils.changeLight(mContext);
		}
		});
		// 3,显示popupWindow
		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}
	
	

	/**
	 * Columns requested from the phone contacts table; the query below only needs them to run, not
	 * to read them.
	 */
	private static final String[] PHONES_PROJECTION = new String[] {
		Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID, Phone.CONTACT_ID };
	
	/**
	 * Opens a query on the phone contacts only to see whether it throws; the cursor is closed at
	 * once without reading rows, and any exception becomes a toast asking the user to allow
	 * contacts access.
	 */
	private void getContactsPermisstion() {
        ContentResolver resolver = mContext.getContentResolver();
        // 获取手机联系人
        try{
        Cursor phoneCursor = resolver.query(Phone.CONTENT_URI, PHONES_PROJECTION, null, null, null);
        if (phoneCursor != null) {
        	phoneCursor.close();
        }
        } catch(Exception e) {
        	ToastUtil.showToast(mContext, "请打开通讯录权限");
        	e.printStackTrace();
        }
    }
	
	/**
	 * Merges an optional bundle into the intent, starts it for result and applies the slide-in
	 * animation; every caller in this class passes null.
	 */
	private void startActivityWithResult(int requestCode,Intent intent,Bundle bundle){		
		if(bundle != null){
			intent.putExtras(bundle);
		}
		startActivityForResult(intent, requestCode);		
		overridePendingTransition(R.anim.push_right_in, R.anim.not_exit_push_left_out);		
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// One catch covers all request codes, so any exception while reading a result shows the
		// contacts-failure toast.
		try {
			
		switch (requestCode) {
		
		case GET_COMPANY_PHONE:
			if(data==null) return;
			// Only the contact screen's own success code fills the company fields; any other code
			// leaves them untouched.
			if(SelectContactsActivity.RESULT_CONTACT_SELECTED==resultCode){
				setPhoneEditContent(et_company_name,et_company_phone,data);
			}
			break;
		case REQUEST_SELECT_SELF_ADDRESS:
			if(data==null) return;
			// A result code of 1 is what this screen treats as a completed address pick.
			if(resultCode == 1){
				Bundle b = data.getExtras();
				if(b == null) return;
				ProvinceBean province = (ProvinceBean)b.getSerializable("province_key");
				if(province == null) return;
				CityListBean.CityListItemBean cityData = (CityListBean.CityListItemBean)b.getSerializable("city_key");
				CountyListBean.CountyListItemBean countyData = (CountyListBean.CountyListItemBean)b.getSerializable("contry_key");
				// Province, city and county names are joined with dashes, for example "P" + "C" +
				// "X" gives "P-C-X".
				selfBigAddress = province.getProvince_name() + "-" + cityData.getCity_name() + "-" + countyData.getCounty_name();
				tv_self_big_address.setText(selfBigAddress);
				// The text turns black once a picked value replaces whatever the layout shows
				// first.
				tv_self_big_address.setTextColor(ContextCompat.getColor(mContext, R.color.black));
			}
			break;
		case REQUEST_SELECT_COMPANY_ADDRESS:
			if(data==null) return;
			if(resultCode == 1){
				Bundle b = data.getExtras();
				if(b == null) return;
				ProvinceBean province = (ProvinceBean)b.getSerializable("province_key");
				if(province == null) return;
				CityListBean.CityListItemBean cityData = (CityListBean.CityListItemBean) b.getSerializable("city_key");
				if(cityData == null) return;
				CountyListBean.CountyListItemBean countyData = (CountyListBean.CountyListItemBean) b.getSerializable("contry_key");
				// Province and city are already non-null here; a missing county leaves a trailing
				// dash, as in "P-C-".
				companyBigAddress = (province!=null?province.getProvince_name():"") + "-" + (cityData!=null?cityData.getCity_name():"") + "-" +(countyData!=null?countyData.getCounty_name():"");
				tv_company_big_address.setText(companyBigAddress);
				tv_company_big_address.setTextColor(ContextCompat.getColor(mContext, R.color.black));
			}
			break;
		default:
			break;
		}
		} catch(Exception e) {
			e.printStackTrace();
			ToastUtil.showToast(mContext, "读取通讯录失败，请手动输入");
		}
	}
	
	/***
	 * 设置EditText联动, 从联系人界面回来
	 */
	private void setPhoneEditContent(MyEditText linkNameEdit,MyEditText linkPhoneEdit,Intent data){
		// Extras "name" and "phone" come from the contact picker; a missing one becomes "". A
		// phone such as "+86 138-0000-0000" loses "+86" and then every non-digit, giving
		// "13800000000". The name goes into the company name field.
		Bundle b = data.getExtras();
		String name =  b.getString("name");
		String phone =  b.getString("phone");
		if(name == null) name = "";
		if(phone == null) phone = "";
		if(phone.contains("+86")) {
			phone = phone.replace("+86", "");
		}
		String regEx="[^0-9]";
        // 清理掉不需要的
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(phone);
        String cleanPhone = m.replaceAll("").trim();
		
		linkNameEdit.setText(name);
		linkPhoneEdit.setText(cleanPhone);
	}
	
	private void freshRealnameView(SelfInfoBean selfInfoBean) {
		// The empty string is compared first, so a null ID number is also treated as absent; then
		// the name and ID rows are hidden and scanning is allowed.
		if("".equals(selfInfoBean.getData().getId_card_num())||selfInfoBean.getData().getId_card_num()==null) {
			ll_name.setVisibility(View.GONE);
			ll_id_card_num.setVisibility(View.GONE);
			ll_scan_idcard.setEnabled(true);
		} else {
			ll_name.setVisibility(View.VISIBLE);
			ll_id_card_num.setVisibility(View.VISIBLE);
			ll_scan_idcard.setEnabled(false);
			String user_name = selfInfoBean.getData().getUser_name();
			String masked_user_name = "";
			// All but the first character are kept and a star replaces the first: "Zhang" shows as
			// "*hang"; a one-character name is shown unmasked.
			if (user_name.length()>1){
				masked_user_name = "*"+ user_name.substring(1,user_name.length());
			} else {
				masked_user_name = user_name;
			}
			tv_real_name.setText(masked_user_name);
			String id_card_num = selfInfoBean.getData().getId_card_num();
			String masked_id_card_num = "";
			// IDs longer than 17 characters keep the first six characters and everything from
			// index 14 on: "110101199001011234" becomes "110101******1234". Shorter values are
			// shown as they are.
			if (id_card_num.length()>17){
				masked_id_card_num = id_card_num.substring(0,6)+ "******" +id_card_num.substring(14,id_card_num.length());
			} else {
				masked_id_card_num = id_card_num;
			}
			tv_id_card_num.setText(masked_id_card_num);

			String font_img_url = selfInfoBean.getData().getFont_img_url();
			String back_img_url = selfInfoBean.getData().getBack_img_url();
			// A failed image load is swallowed so the rest of the form still fills.
			try {

				new ImageLoaderUtil().displayImage(font_img_url, iv_font_id_img);
				new ImageLoaderUtil().displayImage(back_img_url, iv_back_id_img);
			} catch (Exception e) {
			}
		}
		// These fields fill whether or not an ID exists; null values leave the field as it was,
		// but the two joined addresses are overwritten even with null.
		String qq_num = selfInfoBean.getData().getQq_num();
		selfBigAddress = selfInfoBean.getData().getUser_big_address();
		String user_address = selfInfoBean.getData().getUser_address();
		String company_name = selfInfoBean.getData().getCompany_name();
		String company_phone = selfInfoBean.getData().getCompany_phone();
		companyBigAddress = selfInfoBean.getData().getCompany_big_address();
		String company_address = selfInfoBean.getData().getCompany_address();
		if(qq_num!=null) {
			et_qq_num.setText(qq_num);
		}
		if(selfBigAddress!=null && !"".equals(selfBigAddress)) {
			tv_self_big_address.setText(selfBigAddress);
			tv_self_big_address.setTextColor(ContextCompat.getColor(mContext, R.color.black));
		}
		if(user_address!=null) {
			et_detail_address.setText(user_address);
		}
		if(company_name!=null) {
			et_company_name.setText(company_name);
		}
		if(company_phone!=null) {
			et_company_phone.setText(company_phone);
		}
		if(companyBigAddress!=null && !"".equals(companyBigAddress)) {
			tv_company_big_address.setText(companyBigAddress);
			tv_company_big_address.setTextColor(ContextCompat.getColor(mContext, R.color.black));
		}
		if(company_address!=null) {
			et_company_detail_address.setText(company_address);
		}
	}
	
	
	//获取个人信息
	private void getSelfInfo() {
		GetSelfInfo getSelfInfo = new GetSelfInfo(mContext);
		JSONObject query = new JSONObject();
		try {
			query.put("customer_id", UserUtil.getId(mContext));			
			// onFailure does nothing, so is_can_change keeps its old value (null on first load)
			// and saving stays blocked.
			getSelfInfo.getSelfInfo(query, ll_scan_idcard,true, new BaseNetCallBack<SelfInfoBean>() {
				
				@Override
				public void onFailure(String msg, int errorType, int errorCode) {
					return;
				}
				
				@Override
				public void onSuccess(SelfInfoBean selfInfoBean) {
					// Flag and message are stored before the view refresh so confirm sees them as
					// soon as the form is filled.
					is_can_change = selfInfoBean.getData().getIs_can_change();
					alert_msg = selfInfoBean.getData().getAlert_msg();
					freshRealnameView(selfInfoBean);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	//修改个人信息
	private void saveSelfInfo(JSONObject query) {
		SaveSelfInfo saveSelfInfo = new SaveSelfInfo(mContext);
		// On success the user is told, listeners of "refresh_verify_center" are asked to reload,
		// and this screen closes via backActivity; on failure nothing is shown here.
		saveSelfInfo.saveSelfInfo(query, bt_confirm,true,new BaseNetCallBack<ResponseBean>() {
						
			@Override
			public void onFailure(String msg, int errorType, int errorCode) {
				Map<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("type","fail");
				return;
			}
			
			@Override
			public void onSuccess(ResponseBean responseBean) {
				Map<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("type","success");
				ToastUtil.showToast(mContext, "个人信息保存成功");
				BaseEventBusBean eventBean = new BaseEventBusBean("refresh_verify_center");
				EventBus.getDefault().post(eventBean);
				SelfInfoActivity.this.backActivity();
			}
		});
	}
	
	@Subscribe
	 public void onEventMainThread(BaseEventBusBean eventData) {
		 for (String msg : eventData.getMsgs()) {
			 switch (msg) {
			 	case "refresh_self_info":
			 		getSelfInfo();
			 	break;			 
		 	default:
			 	break;
		 	}
	 	}
	 }
	
	@Override
	protected void onDestroy() {
		// Unregistering pairs with the registration in onCreate so no events reach a destroyed
		// screen.
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
