/*
 * Static getters and setters over SharedPreferencesUtil for session, profile and settings values,
 * each tied to a fixed key. Some methods use the caller's Context and others the global context
 * from MyApplication. Two separate login notions exist: isLogined reads a boolean flag, while
 * isLogin needs a non-empty id and token. removeUser clears only the id and token.
 */
package com.obdalin.mall.utils;

import android.content.Context;

import com.obdalin.mall.base.MyApplication;
import com.ta.utdid2.android.utils.StringUtils;

public class UserUtil {

    public static void setOnVerify(String onVerify) {
        SharedPreferencesUtil.getInstance(MyApplication.getGlobalContextContext()).putString("on_verify",onVerify);
    }
    public static String getOnVerify() {
        return SharedPreferencesUtil.getInstance(MyApplication.getGlobalContextContext()
        ).getString("on_verify");
    }

    public static void setShow_promotion(String show_promotion) {
        SharedPreferencesUtil.getInstance(MyApplication.getGlobalContextContext()).putString("show_promotion",show_promotion);
    }
    public static String getShow_promotion() {
        return SharedPreferencesUtil.getInstance(MyApplication.getGlobalContextContext()
        ).getString("show_promotion");
    }
    /**
     * Reads the flag that only setLogined writes. No method here clears it, so it is independent
     * of isLogin and is left as it is by removeUser.
     */
    public static boolean isLogined(Context context) {
        return SharedPreferencesUtil.getInstance(context).getBoolean("logined");
    }

    /**
     * Always stores true; there is no setter for false.
     */
    public static void setLogined(Context context) {
        SharedPreferencesUtil.getInstance(context).putBoolean("logined", true);
    }

    public static String getDBVersion(Context context){

        return  SharedPreferencesUtil.getInstance(context).getString("db_version");
    }

    public static void setDBVersion(Context context, String version){
         SharedPreferencesUtil.getInstance(context).putString("db_version",version);
    }

    /**
     * True only when both the stored id and the token are non-empty. The id comes from the given
     * Context and the token from the global one.
     */
    public static boolean isLogin(Context context) {
        return !StringUtils.isEmpty(getId(context)) && !StringUtils.isEmpty(getToken());
    }

    public static String getId(Context context) {
        return SharedPreferencesUtil.getInstance(context).getString("id");
    }

    public static void setId(Context context, String id) {
        SharedPreferencesUtil.getInstance(context).putString("id", id);
    }
    /**
     * Uses the global context, so callers without a Context can read the token.
     */
    public static String getToken() {
        return SharedPreferencesUtil.getInstance(MyApplication.getGlobalContextContext()).getString("login_token_key");
    }

    public  static void setToken(String token){
        SharedPreferencesUtil.getInstance(MyApplication.getGlobalContextContext()).putString("login_token_key", token);
    }

    /**
     * Stored as an int, unlike the other profile values, which are strings.
     */
    public static int getScanTimes(Context context) {
        return SharedPreferencesUtil.getInstance(context).getInt("scanfacetimes");
    }

    public static void setScanTimes(Context context, int times) {
        SharedPreferencesUtil.getInstance(context).putInt("scanfacetimes", times);
    }

    public static String getMobile(Context context) {
        return SharedPreferencesUtil.getInstance(context).getString("mobile");
    }

    public static void setMobile(Context context, String mobile) {
        SharedPreferencesUtil.getInstance(context).putString("mobile", mobile);
    }

    /**
     * Removing the id and token is enough to make isLogin false. Mobile, real name, id card
     * number, face score, scan count and the logined flag all stay stored.
     */
    public static void removeUser(Context context) {
        SharedPreferencesUtil mSP = SharedPreferencesUtil.getInstance(context);
        mSP.remove("id");
        mSP.remove("login_token_key");
    }

    public static void setRealName(Context context,String realName){
        SharedPreferencesUtil.getInstance(context).putString("user_name", realName);
    }

    public static String getRealName(Context context){
        return SharedPreferencesUtil.getInstance(context).getString("user_name");
    }

    public static void setIdCardNum(Context context,String idcardNum){
        SharedPreferencesUtil.getInstance(context).putString("id_card_num", idcardNum);
    }

    public static String getIdCardNum(Context context){
        return SharedPreferencesUtil.getInstance(context).getString("id_card_num");
    }

    public static void setFacePassScore(Context context,String faceScore){
        SharedPreferencesUtil.getInstance(context).putString("face_pass_score", faceScore);
    }

    public static String getFacePassScore(Context context){
        return SharedPreferencesUtil.getInstance(context).getString("face_pass_score");
    }
}
