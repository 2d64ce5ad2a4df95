/*
 * Hosts a web page inside a native screen. It reads the URL and title mode from the launching
 * intent's extras and loads the page with JavaScript enabled. It exposes a "maibeimall" JavaScript
 * bridge through which the page can post EventBus actions, save login data, show loading dialogs,
 * move through history and read device, channel and location data. MyWebviewClient routes link
 * taps: pages on the same host as NetConstantValue.COMMONURI stay in the WebView, the "maibeimall"
 * scheme opens native screens, and other URLs go to an external ACTION_VIEW. APK downloads run on
 * a background thread that reports to mHandler, a Timer watches for stalls, and installApk runs at
 * the end.
 */
package com.obdalin.mall.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.obdalin.mall.R;
import com.obdalin.mall.base.BaseActivity;
import com.obdalin.mall.base.MyApplication;
import com.obdalin.mall.constant.GlobalParams;
import com.obdalin.mall.constant.NetConstantValue;
import com.obdalin.mall.model.LoginBean;
import com.obdalin.mall.model.eventbus.BaseEventBusBean;
import com.obdalin.mall.utils.CookieUtils;
import com.obdalin.mall.utils.GsonUtil;
import com.obdalin.mall.utils.LogUtil;
import com.obdalin.mall.utils.PermissionsChecker;
import com.obdalin.mall.utils.SharedPreferencesUtil;
import com.obdalin.mall.utils.TalkingDataHTML;
import com.obdalin.mall.utils.TelephoneUtils;
import com.obdalin.mall.utils.ToastUtil;
import com.obdalin.mall.utils.UserUtil;
import com.obdalin.mall.utils.Utils;
import com.obdalin.mall.utils.ViewUtil;
import com.moxie.client.manager.MoxieCallBack;
import com.moxie.client.manager.MoxieCallBackData;
import com.moxie.client.manager.MoxieContext;
import com.moxie.client.manager.MoxieSDK;
import com.moxie.client.model.MxParam;
import com.ta.utdid2.android.utils.StringUtils;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页
 * 
 */
public class WebActivity extends BaseActivity implements
		View.OnClickListener {
	private final String TAG = WebActivity.class.getSimpleName();
	private RelativeLayout rl_back;
	private TextView tv_title;
	private RelativeLayout rl_title;
	private WebView wv_content;
	private ImageView iv_quit;
	private String url;
	private Bundle bundle;
	private KProgressHUD hud;
	/**
	 * Pushed in onReceivedTitle and popped on each in-WebView back step, so its last entry is the
	 * header title to restore after going back.
	 */
	private List<String> titles = new ArrayList<String>();// 存储每次网页的标题
	/**
	 * Computed once when the class loads; every download is written to the same file.apk, so each
	 * new download overwrites the previous file.
	 */
	private static final String savePath = TelephoneUtils.getPath("maibeimall")+"/";
	private static final String saveFileName = savePath + "file.apk";
	/**
	 * Message codes handled by mHandler: DOWN_UPDATE refreshes the progress bar, DOWN_OVER ends
	 * the loop and installs, and UPDATE_ERROR (below) reports a stalled download.
	 */
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	/**
	 * Set by onDownloadStart just before downloadFile, and read by the download thread when it
	 * opens its connection.
	 */
	private String downLoadFileUrl = "";
	private Thread downLoadThread;
	private Timer errorTimer;
	private TimerTask errorTimerTask;
	/**
	 * Byte count seen at the previous stall check, compared with the runnable's running count once
	 * per CHECK_PROGRESS_TIME.
	 */
	private int lastCount = 0;
	private final int UPDATE_ERROR = 3;
	/**
	 * Stall-check period in milliseconds, used as both the first delay and the repeat interval of
	 * errorTimer.
	 */
	private final int CHECK_PROGRESS_TIME = 8000;
	/**
	 * Set true by mHandler on DOWN_OVER or UPDATE_ERROR; the read loop tests it after each written
	 * chunk and stops once it is set.
	 */
	private boolean interceptFlag = false;
	/**
	 * Percentage written by the download thread and read by the stall check and by the DOWN_UPDATE
	 * branch of mHandler.
	 */
	private int progress = 0;
	/**
	 * Permissions checked before the facePlus route opens the ID-card scan.
	 */
	private final String[] SCANPERMITTIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

	@Override
	protected void findViews() {
		wv_content = (WebView) findViewById(R.id.wv_content);
		rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		iv_quit = (ImageView) findViewById(R.id.iv_quit);

	}

	@Override
	protected void setListensers() {
		rl_back.setOnClickListener(this);
		iv_quit.setOnClickListener(this);
	}

	@Override
	protected int setContentView() {
		return R.layout.activity_web;
	}

	/**
	 * Registers with EventBus before initView so "refresh_web" events reach onEventMainThread;
	 * onDestroy unregisters. initView needs extras that contain a "url" entry.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		bundle = getIntent().getExtras();
		initView();
	}

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private void initView() {
		String title_type = bundle.getString("title_type");
		// Only the exact value "no" hides the title bar; a missing key or any other value shows
		// it.
		if ("no".equals(title_type)) {// 无标题
			rl_title.setVisibility(View.GONE);
		} else {
			rl_title.setVisibility(View.VISIBLE);
		}

		url = bundle.getString("url");
		if (!url.contains("http")) {
			url = "http://" + bundle.getString("url");
		}
		LogUtil.d("ret", "pass_url=" + url);

		WebSettings webSettings = wv_content.getSettings();

		// 让JavaScript可用
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAppCacheEnabled(false);
		wv_content.getSettings().setDomStorageEnabled(true);
		// 缓存模式如下：
		// LOAD_CACHE_ONLY: 不使用网络，只读取本地缓存数据
		// LOAD_DEFAULT: （默认）根据cache-control决定是否从网络上取数据。
		// LOAD_NO_CACHE: 不使用缓存，只从网络获取数据.
		// LOAD_CACHE_ELSE_NETWORK，只要本地有，无论是否过期，或者no-cache，都使用缓存中的数据。
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Every request from this WebView carries the " maibeimall_android" token after the
		// default user agent.
		webSettings.setUserAgentString(webSettings.getUserAgentString() + " maibeimall_android");

		wv_content.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// A title containing "http" is skipped, so a page whose title is still its URL
				// neither changes the header nor adds an entry to titles.
				if (!title.contains("http")) {
					titles.add(title);
					tv_title.setText(title);
				}
			}

			@Override
			public boolean onJsAlert(WebView webView, String url, String message, JsResult result) {
				return super.onJsAlert(webView, url, message, result);
			}

			@Override
			public void onConsoleMessage(String message, int lineNumber, String sourceID) {
				LogUtil.d("webViewConsole", message + "(" + sourceID + ":" + lineNumber + ")");
				super.onConsoleMessage(message, lineNumber, sourceID);
			}

			@TargetApi(Build.VERSION_CODES.ECLAIR)
			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				LogUtil.i("maibeimall:webConsole", "[" + consoleMessage.messageLevel() + "] " + consoleMessage.message() + "(" + consoleMessage.sourceId() + ":" + consoleMessage.lineNumber() + ")");
				return super.onConsoleMessage(consoleMessage);
			}
		});

		// The static debugging switch exists only from KitKat on; remote debugging is enabled only
		// when the app was built with the FLAG_DEBUGGABLE bit.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
		}

		wv_content.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				Uri uri = Uri.parse(url);
				// Only https URLs whose host is "shop.example" or ends in ".shop.example", and
				// whose URL contains "apk", are downloaded in-app. The added leading dot keeps
				// "xshop.example" from matching. Any other download is handed to the system.
				if ("https".equals(uri.getScheme()) && ("." + uri.getHost()).endsWith(".shop.example") && url.contains("apk")) {
					downLoadFileUrl = url;
					downloadFile();
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			}
		});

		// Bridge methods are called off the UI thread, so every void method hands its work to
		// runOnUiThread. getDeviceId, getChannelId and getLocationInfo return their values
		// directly on the calling thread. Pages reach this object as window.maibeimall.
		wv_content.addJavascriptInterface(new Object() {
			// js调用andoid函数，刷新首页
			@JavascriptInterface
			public void refreshHome() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Other screens subscribed to EventBus react to this action string; this
						// screen itself only handles "refresh_web".
						BaseEventBusBean bean = new BaseEventBusBean("refresh_home_action");
						EventBus.getDefault().post(bean);
					}
				});

			}

			@JavascriptInterface
			public void refreshMy() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						BaseEventBusBean bean = new BaseEventBusBean("refresh_my_page_action");
						EventBus.getDefault().post(bean);
					}
				});

			}

			@JavascriptInterface
			public void sendIdToClient(final String id) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						UserUtil.setId(mContext, id);
					}
				});

			}

			@JavascriptInterface
			public void sendTokenToClient(final String token) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						UserUtil.setToken(token);
					}
				});

			}

			/**
			 * js调用andoid函数
			 * 返回
			 */
			@JavascriptInterface
			public void resultFunction() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// resultFunction() and goBack() run the same step as the header back
						// button, going back in the page history when possible. closeWeb finishes
						// the screen whatever the history holds.
						back();
					}
				});
			}
			
			/**
			 * js调用andoid函数
			 * 关闭h5
			 */
			@JavascriptInterface
			public void closeWeb() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						backActivity();
					}
				});
			}

			@JavascriptInterface
			public void resultFunction(final String str) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.showToast(mContext, str);
					}
				});
			}
			// js调用andoid函数，显示加载框
			@JavascriptInterface
			public void showDialog(final String showTx) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						ViewUtil.createLoadingDialog(WebActivity.this, showTx, false);
					}
				});
			}
			// js调用andoid函数，隐藏加载框
			@JavascriptInterface
			public void dismissDialog() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						ViewUtil.cancelLoadingDialog();
					}
				});
			}

			@JavascriptInterface
			public void showDialog() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Same dialog as showDialog(String), with a fixed label and not
						// cancelable.
						ViewUtil.createLoadingDialog(WebActivity.this, "请稍后", false);
					}
				});
			}

			@JavascriptInterface
			public void showDialog(final String showTx, final boolean isCanCancle) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						ViewUtil.createLoadingDialog(WebActivity.this, showTx, isCanCancle);
					}
				});
			}
			
			@JavascriptInterface
			public void repaySuccess() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// repaySuccess and gotoHome post one bean carrying several actions, and
						// gotoHome also adds "change_top_to_mall". Both then ask MyApplication to
						// clear temporary activities down to MainActivity.
						BaseEventBusBean bean = new BaseEventBusBean("repay_success");
						bean.addMsg("refresh_home_action");
						EventBus.getDefault().post(bean);
						((MyApplication) getApplication())
								.clearTempActivityInBackStack(MainActivity.class);
					}
				});
			}

			@JavascriptInterface
			public void gotoHome() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						BaseEventBusBean bean = new BaseEventBusBean("repay_success");
						bean.addMsg("refresh_home_action");
						bean.addMsg("change_top_to_mall");
						EventBus.getDefault().post(bean);
						((MyApplication) getApplication())
								.clearTempActivityInBackStack(MainActivity.class);
					}
				});
			}

			/**
			 * 登录成功后，保存用户信息并通知刷新页面
			 */
			@JavascriptInterface
			public void login(final String data) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Null or empty data is ignored. Any exception while parsing or saving is
						// swallowed: fields saved before it stay saved, no event is posted and the
						// screen stays open.
						if (StringUtils.isEmpty(data)) {
							return;
						}
						try {
							LoginBean bean = GsonUtil.json2bean(data, LoginBean.class);

							UserUtil.setId(mContext, bean.getData().getCustomer_id());
							UserUtil.setToken(bean.getData().getToken());
							UserUtil.setRealName(mContext, bean.getData().getUser_name());
							UserUtil.setMobile(mContext, bean.getData().getUser_mobile());
							UserUtil.setFacePassScore(mContext, bean.getData().getFace_pass_score());
							UserUtil.setIdCardNum(mContext, bean.getData().getId_card_num());
							// Cookies are refreshed after the new token is stored. backActivity
							// runs only after the refresh event has been posted.
							CookieUtils.setCookies();

							BaseEventBusBean eventBean = new BaseEventBusBean("refresh_home_action");
							eventBean.addMsg("refresh_my_page_action");
							EventBus.getDefault().post(eventBean);

							backActivity();
						} catch (Exception e) {

						}

					}
				});

			}

			/**
			 * 返回键
			 */
			@JavascriptInterface
			public void goBack() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						back();
					}
				});
			}
			
			@JavascriptInterface
			public void setCookiesToJs() {
				try {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							CookieUtils.setCookies();
						}
					});
				} catch (Exception e) {
					e.toString();
				}
				
			}

			/**
			 * js调用android方法，返回设备号的MD5
			 */
			@JavascriptInterface
			public String getDeviceId(){
				// Runs on the bridge thread and returns the value straight to the calling script.
				return TelephoneUtils.getDeiceIdMd5(mContext);
			}
			
			@JavascriptInterface
			public String getChannelId() {
				return GlobalParams.CHANNEL_NAME;
			}

			/**
			 * js调用android方法，回到历史记录中包含指定链接的页面
			 */
			@JavascriptInterface
			public void goBackForward(final String url) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The offset is the target index minus the current one. For example, a
						// match at index 1 with the current index 4 gives goBackOrForward(-3).
						// With no match the page stays where it is.
						Integer back_pos = getBackIndex(url);
						if (back_pos == null)
							return;
						WebBackForwardList history = wv_content.copyBackForwardList();
						wv_content.goBackOrForward(back_pos - history.getCurrentIndex());
					}
				});

			}
			
			@JavascriptInterface
			public String getLocationInfo() {
				// Returns a JSON string of five cached location fields; if a put throws, the keys
				// added before it are still returned.
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("location", SharedPreferencesUtil.getInstance(mContext).getString("location"));
					jsonObject.put("province", SharedPreferencesUtil.getInstance(mContext).getString("province"));
					jsonObject.put("city", SharedPreferencesUtil.getInstance(mContext).getString("city"));
					jsonObject.put("country", SharedPreferencesUtil.getInstance(mContext).getString("country"));
					jsonObject.put("address", SharedPreferencesUtil.getInstance(mContext).getString("address"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return jsonObject.toString();
			}
		}, "maibeimall");

		wv_content.loadUrl(url);

		wv_content.setWebViewClient(new MyWebviewClient());
	}

	/**
	 * Runs on every page finish and link tap of wv_content; shouldOverrideUrlLoading returns false
	 * only for pages on the configured host, and true for everything it handles itself.
	 */
	class MyWebviewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			// After each page load, calls TalkingDataOpt.setWebViewFlag() inside the page and
			// records a page-view event with the finished URL.
			view.loadUrl("javascript:TalkingDataOpt.setWebViewFlag()");
			if (url != null)
				TCAgent.onPageStart(mContext, url);// 页面统计打点
		}

		// 拦截跳转
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try {
				// URLs starting with "talkingdata" are analytics calls: they are decoded as UTF-8,
				// executed by TalkingDataHTML and never loaded. A decoding error is only printed,
				// and routing continues below.
				if (url.startsWith("talkingdata")) {// 数据埋点拦截器
					url = URLDecoder.decode(url, "utf-8");
					TalkingDataHTML.GetInstance().execute(WebActivity.this, url, view);
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Uri uri = Uri.parse(url);

			// Only http(s) links whose host equals the COMMONURI host return false and load inside
			// the WebView.
			if (uri.getScheme().contains("http") && Uri.parse(NetConstantValue.COMMONURI).getHost().equals(uri.getHost())) {
				return false;
			}
			// With no app able to open alipays links, a toast is shown and the URL is dropped.
			// When one is installed, the URL falls through to the generic ACTION_VIEW at the end.
			if (uri.getScheme().contains("alipays")) {// 检测支付宝是否已安装，如未安装，提示请先安装支付宝
				if (!checkAliPayInstalled()) {
					ToastUtil.showToast(mContext, "请先安装支付宝");
					return true;
				}

			}
			// The authority is matched by substring in the order shown, and this activity's own
			// extras are passed on. Every route except facePlus does nothing while LoginActivity
			// is on top, but the URL is still consumed. A maibeimall authority that matches none
			// of these falls through to ACTION_VIEW.
			if (uri.getScheme().contains("maibeimall")) {
				if (uri.getAuthority().contains("detail.html")) {// 跳转到商品详情
					if (!Utils.getTopActivityName(mContext).contains("LoginActivity")) {
						gotoActivity(mContext, CommodityDetailActivity.class, bundle);
					}
					return true;
				} else if (uri.getAuthority().contains("selfInfo")) {// 跳转到完善个人资料
					if (!Utils.getTopActivityName(mContext).contains("LoginActivity")) {
						gotoActivity(mContext, SelfInfoActivity.class, bundle);
					}
					return true;
				} else if (uri.getAuthority().contains("contactInfo")) {// 跳转到完善联系人信息
					if (!Utils.getTopActivityName(mContext).contains("LoginActivity")) {
						gotoActivity(mContext, ContactsInfoActivity.class, bundle);
					}

					return true;
				} else if (uri.getAuthority().contains("bindBank")) {// 跳转到绑定银行卡
					if (!Utils.getTopActivityName(mContext).contains("LoginActivity")) {
						gotoActivity(mContext, AddBankCardActivity.class, bundle);
					}
					return true;
				} else if (uri.getAuthority().contains("taobao")) {// 跳转到淘宝认证
					if (!Utils.getTopActivityName(mContext).contains("LoginActivity")) {
						gotoTaobaoVerify();
					}
					return true;
				} else if (uri.getAuthority().contains("facePlus")) {// 扫描身份证
					PermissionsChecker mPermissionsChecker = new PermissionsChecker(mContext);
					// When the camera or storage permission is missing, PermissionsActivity is
					// opened with request code 0 instead of the scanner.
					if (mPermissionsChecker.lacksPermissions(SCANPERMITTIONS)) {
						PermissionsActivity.startActivityForResult(WebActivity.this, 0, SCANPERMITTIONS, "使用" + GlobalParams.getAppName(mContext) + "，需要允许以下权限\n打开摄像头\n读写存储");
					} else {
						Intent intent = new Intent(mContext, ResultActivity.class);
						intent.putExtra("scan_id_card_key", 201);
						startActivity(intent);
						overridePendingTransition(R.anim.push_right_in,
								R.anim.not_exit_push_left_out);
					}

					return true;
				}
			}

			// Any other URL goes to an external app. If none can open it, the exception is
			// printed. True is still returned, so the WebView never loads it.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("" + url));
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			return true;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			handler.cancel();// 证书校验失败时不继续加载
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (wv_content.getUrl().contains(NetConstantValue.getLoanStrategyUrl())) {
				backActivity();
			} else {
				if (wv_content.canGoBack()) {
					// Pops the current page's title and shows the one before it; when only one
					// title was recorded, the list empties and the header keeps its text.
					if (titles.size() > 0) {
						titles.remove(titles.size() - 1);
					}
					if (titles.size() > 0) {
						tv_title.setText(titles.get(titles.size() - 1));
					}
					wv_content.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
					wv_content.goBack();
					return true;
				} else {
					backActivity();
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:// 返回
			back();
			break;
		case R.id.iv_quit:// 退出
			backActivity();
			break;
		}
	}

	@Subscribe
	public void onEventMainThread(BaseEventBusBean bean) {
		for (String action : bean.getMsgs()) {
			switch (action) {
			case "refresh_web":
				backActivity();
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Used by the header back button and by the bridge's resultFunction() and goBack(); it follows
	 * the same steps as onKeyDown, without a return value.
	 */
	private void back() {
		// 贷款攻略页面直接关闭，不在网页内回退
		if (wv_content.getUrl().contains(NetConstantValue.getLoanStrategyUrl())) {
			backActivity();
		} else {
			if (wv_content.canGoBack()) {
				if (titles.size() > 0) {
					titles.remove(titles.size() - 1);
				}
				if (titles.size() > 0) {
					tv_title.setText(titles.get(titles.size() - 1));
				}
				wv_content.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
				wv_content.goBack();
			} else {
				backActivity();
			}
		}
	}

	/**
	 * 检测支付宝是否安装
	 * 
	 * @return 是否已安装
	 */
	public boolean checkAliPayInstalled() {
		// Returns true when some installed activity resolves a VIEW intent for an alipays URI.
		Uri uri = Uri.parse("alipays://platformapi/startApp");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		ComponentName componentName = intent.resolveActivity(mContext.getPackageManager());
		return componentName != null;
	}

	/**
	 * 查找历史记录中包含指定链接的页面下标
	 * 
	 * @param url
	 * @return 下标，未找到时为null
	 */
	public Integer getBackIndex(String url) {
		// The loop runs from the newest entry down to 0 and overwrites on every substring match,
		// so the lowest matching index wins. For history [a, b?x, c?x] and url "x", it returns 1.
		WebBackForwardList history = wv_content.copyBackForwardList();
		int size = history.getSize();
		Integer backIndex = null;
		for (int i = size - 1; i >= 0; i--) {
			String toCheck = history.getItemAtIndex(i).getUrl();
			if (toCheck.contains(url)) {
				backIndex = i;
			}
		}
		return backIndex;
	}

	/**
	 * 去淘宝认证
	 */
	private void gotoTaobaoVerify() {
		MxParam mxParam = new MxParam();
		// The SDK user id is the saved user id plus "-mb". "loop_refresh_verifycenter" is posted
		// before the SDK starts, and again from the callback.
		mxParam.setUserId(UserUtil.getId(mContext) + "-mb");
		mxParam.setApiKey(GlobalParams.MOXIE_KEY);
		mxParam.setFunction("taobao");
		BaseEventBusBean bean = new BaseEventBusBean("loop_refresh_verifycenter");
		EventBus.getDefault().post(bean);
		MoxieSDK.getInstance().start(WebActivity.this, mxParam, new MoxieCallBack() {
			@Override
			public boolean callback(MoxieContext context, MoxieCallBackData data) {
				// Code 1 posts for a "taobao" task, finishes the SDK context and returns true.
				// Code 2 posts and returns false. Null data or any other code returns false.
				if (data != null) {
					switch (data.getCode()) {
					case 1:
						// 任务导入成功的函数回调
						String taskType = data.getTaskType();
						switch (taskType) {
						case "taobao":
							BaseEventBusBean bean = new BaseEventBusBean("loop_refresh_verifycenter");
							EventBus.getDefault().post(bean);
							break;

						default:
							break;
						}

						context.finish();
						return true;

					case 2:
						// 登录结果回调
						data.isLoginDone();
						BaseEventBusBean bean = new BaseEventBusBean("loop_refresh_verifycenter");
						EventBus.getDefault().post(bean);
						break;

					default:
						break;
					}
				}
				return false;
			}
		});
	}

	/**
	 * 下载文件
	 */
	private void downloadFile() {
		// Cleared before the thread starts, so a flag left set by an earlier download does not
		// stop this one after its first chunk. The bar is created after start(), and mHandler
		// checks hud for null.
		interceptFlag = false;
		downLoadThread = new Thread(mdownApkRunnable);
		downLoadThread.start();
		hud = KProgressHUD.create(mContext).setStyle(KProgressHUD.Style.BAR_DETERMINATE).setLabel("正在下载 ");
		hud.setMaxProgress(100);
		hud.show();
	}

	private Runnable mdownApkRunnable = new Runnable() {
		int count = 0;
		public void run() {
			// Resets both counters, so the first stall check compares against a fresh download.
			count = lastCount = 0;
			try {
				errorTimerTask = new TimerTask(){
					@Override
					public void run() {
						// Runs every 8000 ms on the timer thread. With no new bytes since the last
						// check and progress under 100, it reports a stall; otherwise it stores
						// the current count.
						if(lastCount == count && progress < 100){//一个检查周期内文件大小没有变化，判定下载失败
							mHandler.sendEmptyMessage(UPDATE_ERROR);
						}else{
							lastCount = count;
						}
					}
				};
				// Daemon timer; the first check fires one full period after scheduling.
				errorTimer = new Timer(true);
				errorTimer.schedule(errorTimerTask, CHECK_PROGRESS_TIME, CHECK_PROGRESS_TIME);
				URL url = new URL(downLoadFileUrl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				// -1 when the server sends no length.
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				File file = new File(savePath);
				if (!file.exists()) {
					file.mkdir();
				}
				File apkFile = new File(saveFileName);
				FileOutputStream fos = new FileOutputStream(apkFile);
				int numread = 0;
				byte[] buf = new byte[1024];
				
				do {
					numread = is.read(buf);
					// read returns -1 at end of stream, and Math.max keeps that from lowering
					// count. With 512 of 2048 bytes read, progress is (512 / 2048) * 100 = 25.
					count += Math.max(numread, 0);
					progress = (int) ((float) count / length * 100);
					mHandler.sendEmptyMessage(DOWN_UPDATE);
					// End of stream posts one last DOWN_UPDATE and then DOWN_OVER before leaving
					// the loop; otherwise the chunk is written and the loop repeats until
					// interceptFlag is set.
					if (numread <= 0) {
						mHandler.sendEmptyMessage(DOWN_OVER);//下载完毕
						break;
					}
					fos.write(buf, 0, numread);
				} while (interceptFlag == false);
				
				fos.close();
				is.close();
			} catch (MalformedURLException e) {
				// Exceptions are only printed and nothing is posted. The bar then stays until a
				// stall check sees no growth below 100% and posts UPDATE_ERROR.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Created with the activity on the UI thread, so handleMessage runs there and may touch the
	 * bar, toasts and activities.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				if (hud != null && hud.isShowing())
					hud.setProgress(progress);
				break;
			case DOWN_OVER:
				// Stops the read loop and the stall timer before installing, so no later stall
				// check reports an error for a finished file.
				interceptFlag = true;
				if (errorTimer != null)
					errorTimer.cancel();
				installApk();
				if (hud != null && hud.isShowing())
					hud.dismiss();
				break;
			case UPDATE_ERROR:
				interceptFlag = true;
				// Stops the read loop, cancels and clears both timer objects, and tells the user
				// the download is too slow and to retry.
				errorTimer.cancel();errorTimerTask.cancel();errorTimerTask = null;errorTimer = null;
				ToastUtil.showToast(mContext, "下载速度过慢，请退出重试");
				if (hud != null && hud.isShowing())
					hud.dismiss();
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * 安装下载好的apk
	 */
	private void installApk() {
		File file = new File(saveFileName);
		if (!file.exists())
			return;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {	
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//临时读取权限
			Uri apkUri = FileProvider.getUriForFile(mContext, "com.obdalin.mall.installapk", file);
			intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
		} else {			
			intent.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
		}
		mContext.startActivity(intent);
	}

	@Override
	protected boolean isOnKeyDown() {
		return true;
	}
}
