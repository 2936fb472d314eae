/*
 * Holds one user record parsed from a server JSON object. The constructor reads every field with
 * opt getters, so a missing key becomes an empty string, false or 0 rather than an error. After
 * construction only the password and the real-name flag can change.
 */
package com.galrodex.dodsdk.api;

import org.json.JSONObject;

/** 服务器返回的用户 */
public class DodSDKUser {
    private final String loginName;
    private String userPwd;
    private final String phoneNum;
    private final String certificName;
    private final String token;
    private boolean needSetReal;
    private final boolean needSetMobile;
    private final boolean needSetPwd;
    private final boolean forceSetPwd;
    private final boolean isAdultUser;
    private final boolean isFcm;
    private final boolean inNotLoginTime;
    private final int mLeftGameTime;

    public DodSDKUser(JSONObject json, String pwd) {
        loginName = json.optString("account");
        // A "pwd" key in the reply wins. Without one, the password the caller passed is kept, so a
        // login reply that has no "pwd" still stores the typed password.
        userPwd = json.optString("pwd", pwd);
        phoneNum = json.optString("phone");
        certificName = json.optString("realName");
        token = json.optString("token");
        needSetReal = json.optBoolean("needSetReal");
        needSetMobile = json.optBoolean("needSetMobile");
        needSetPwd = json.optBoolean("needSetPwd");
        forceSetPwd = json.optBoolean("forceSetPwd");
        isAdultUser = json.optBoolean("isAdultUser");
        isFcm = json.optBoolean("isFcm");
        // The server key "curfew" is what fills inNotLoginTime.
        inNotLoginTime = json.optBoolean("curfew");
        // This is treated as seconds: DodUserManager.getLeftGameTime subtracts the elapsed seconds
        // from it.
        mLeftGameTime = json.optInt("leftTime");
    }

    public String getLoginName() {
        return loginName;
    }

    public String getUserPwd() {
        return userPwd;
    }

    /**
     * Package-private, so only code in the api package, here DodUserManager.setPassword, can
     * replace the stored password.
     */
    void setUserPwd(String pwd) {
        userPwd = pwd;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public String getCertificName() {
        return certificName;
    }

    public String getToken() {
        return token;
    }

    public boolean getNeedSetReal() {
        return needSetReal;
    }

    public void setNeedSetReal(boolean needSetReal) {
        this.needSetReal = needSetReal;
    }

    public boolean getNeedSetMobile() {
        return needSetMobile;
    }

    public boolean getNeedSetPwd() {
        return needSetPwd;
    }

    public boolean getForceSetPwd() {
        return forceSetPwd;
    }

    /** 已实名但未满 18 岁 */
    public boolean getIsAdultUser() {
        return isAdultUser;
    }

    /** 受防沉迷限制 */
    public boolean getIsFcm() {
        return isFcm;
    }

    public boolean isInNotLoginTime() {
        return inNotLoginTime;
    }

    public int getmLeftGameTime() {
        return mLeftGameTime;
    }

    @Override
    public String toString() {
        // Leaves out the token and the password, so the string can be logged without them.
        return "DodSDKUser{loginName=" + loginName + ", phoneNum=" + phoneNum + ", certificName=" + certificName
                + ", needSetReal=" + needSetReal + ", needSetMobile=" + needSetMobile + ", needSetPwd=" + needSetPwd
                + ", forceSetPwd=" + forceSetPwd + ", isAdultUser=" + isAdultUser + ", isFcm=" + isFcm
                + ", inNotLoginTime=" + inNotLoginTime + ", leftGameTime=" + mLeftGameTime + "}";
    }
}
