/*
 * Builds every server address by string concatenation from the base COMMONURI through two private
 * helpers: api for request endpoints under api/, and page for web pages under h5/ with an .html
 * suffix.
 */
package com.obdalin.mall.constant;

/**
 * The server base and the URLs built from it; each URL is built from COMMONURI on every call,
 * so a change made by SelectServerUrlActivity applies to the next request.
 */
public class NetConstantValue {

	/**
	 * Public and mutable; every getter reads it when called. It must end with a slash, since api
	 * and page append their paths with no separator.
	 */
	public static String COMMONURI = "https://shop.example/";

	/**
	 * The name is appended as given, so each path is the literal in its getter and not the
	 * getter's name; e.g. getRegisteProUrl asks for "registePros".
	 */
	private static String api(String name) {
		return COMMONURI + "api/" + name;
	}

	/**
	 * Adds both the h5/ prefix and the .html suffix, so callers pass a bare name; e.g. loginPage
	 * gives COMMONURI followed by "h5/login.html".
	 */
	private static String page(String name) {
		return COMMONURI + "h5/" + name + ".html";
	}

	/**
	 * The getters from here to bindBankCardUrl return request endpoints; renaming one of them
	 * leaves its path unchanged.
	 */
	public static String appInitUrl() { return api("appInit"); }
	public static String cancelOrder() { return api("cancelOrder"); }
	public static String confirmPay() { return api("confirmPay"); }
	public static String getAuthList() { return api("authList"); }
	public static String getChangeContactsInfoURL() { return api("changeContactsInfo"); }
	public static String getGetWithdrawalsBillURL() { return api("withdrawalsBill"); }
	public static String getLoginUrl() { return api("login"); }
	public static String getMyOrders() { return api("myOrders"); }
	public static String getRefundInfo() { return api("refundInfo"); }
	public static String getRegisteProUrl() { return api("registePros"); }
	public static String getResetPasswordUrl() { return api("resetPassword"); }
	public static String getSaveIdCardInformationUrl() { return api("saveIdCard"); }
	public static String getUserAddressUrl() { return api("userAddress"); }
	public static String getVerifyCodeUrl() { return api("verifyCode"); }
	public static String getWithdrawalsBillInfoURL() { return api("withdrawalsBillInfo"); }
	public static String GetThirdProUrl() { return api("thirdPro"); }
	public static String payChannelSwitch() { return api("payChannelSwitch"); }
	public static String refund() { return api("refund"); }
	public static String SelfInfoUrl() { return api("selfInfo"); }
	public static String userInfoUrl() { return api("userInfo"); }
	public static String refreshRepayStatusUrl() { return api("refreshRepayStatus"); }
	public static String getHomeDataUrl() { return api("homeData"); }
	public static String getCommodityDetailUrl() { return api("commodityDetail"); }
	public static String checkUpgradeUrl() { return api("checkUpgrade"); }
	public static String getConfigUrl() { return api("config"); }
	public static String saveSelfInfoUrl() { return api("saveSelfInfo"); }
	public static String uploadImageUrl() { return api("uploadImage"); }
	public static String updateAddressUrl() { return api("updateAddress"); }
	public static String bindBankCardUrl() { return api("bindBankCard"); }

	/**
	 * These return web page addresses, getLoanStrategyUrl included despite its name.
	 */
	public static String loginPage() { return page("login"); }
	public static String detailPageUrl() { return page("detail"); }
	public static String billDetailPageUrl() { return page("billDetail"); }
	public static String noBillPageUrl() { return page("noBill"); }
	public static String authListPageUrl() { return page("authList"); }
	public static String bankListPage() { return page("bankList"); }
	public static String mineOrderPageUrl() { return page("mineOrder"); }
	public static String getLoanStrategyUrl() { return page("loanStrategy"); }
}
