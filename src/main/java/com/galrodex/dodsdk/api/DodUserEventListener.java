/*
 * Callbacks the current screen implements to get the outcome of each DodUserManager request.
 * DodUserManager calls them on the main thread, with ret 0 meaning success and msg carrying the
 * server's text or a timeout message.
 */
package com.galrodex.dodsdk.api;

/** DodUserManager 把每个请求的结果交给当前界面 */
public interface DodUserEventListener {
    void onLoginSuccess(DodSDKUser user);

    void onLoginFailed(int ret, String msg);

    void onQuickLoginSuccess(DodSDKUser user);

    /**
     * Receives the stored login type of the token that failed.
     */
    void onQuickLoginFailed(int failedCause);

    void onGuestRegLoginSuccess(DodSDKUser user);

    void onMobileCodeLoginSuccess(DodSDKUser user);

    void onNeedSetMobilePwd();

    void onNeedActive();

    void onActiveRet(int ret, String msg);

    /**
     * type is 1 when the call comes from mobileLoginSendSms.
     */
    void OnMobileLoginCheck(int ret, String msg, int type);

    void onGetAccountMsg(int ret, String msg);

    void onSetPwdMsgRet(int ret, String msg, DodSDKUser user);

    void onSendSms(int ret, String msg);

    void onBindMobileMsg(int ret, String msg);

    void onOldMobileSendSms(int ret, String msg);

    void onOldBindMobileMsg(int ret, String msg);

    void onOldMobileChangeNewMobile(int ret, String msg);

    void onRealNameMsg(int ret, String msg, DodSDKUser user);

    void onDataReport(int ret, String desc);

    /**
     * Called by DodUserManager.logout.
     */
    void onDodFinish();
}
