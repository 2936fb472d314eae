/*
 * Runs the shared side of every login-flow screen: each instance makes itself the user event
 * listener of DodUserManager when created and again when it is shown, so results from the manager
 * reach the screen on display. Success callbacks show a toast, count and report the login under
 * KEY, store the name and password in history, then hand off to loginTips. loginTips either moves
 * to a follow-up fragment (real name, password, mobile binding) in the "rl_login_root" container
 * or closes the tracked activities. Login history lives in shared preferences as comma-joined
 * "name❣password" entries under two keys, newest first. KEY, payShow and mainMask are static, so
 * all instances share them.
 */
package com.galrodex.dodsdk.view.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.galrodex.dodsdk.api.DodSDKUser;
import com.galrodex.dodsdk.api.DodSdkErrorDefine;
import com.galrodex.dodsdk.api.DodUserEventListener;
import com.galrodex.dodsdk.api.DodUserManager;
import com.galrodex.dodsdk.callback.DodAction;
import com.galrodex.dodsdk.util.DodCache;
import com.galrodex.dodsdk.util.DodSdkLogger;
import com.galrodex.dodsdk.util.DodSdkUtils;
import com.galrodex.dodsdk.util.ResourceUtils;
import com.galrodex.dodsdk.util.ToastUtil;
import com.galrodex.dodsdk.view.activity.DodLoginActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

public abstract class DodLoginBaseFragment extends Fragment implements DodUserEventListener, View.OnClickListener {
    protected View mView;
    protected Context mContext;
    /**
     * Login counter read from preferences and incremented by dataReport, and set back to 0 by
     * onDataReport when the server accepts the report.
     */
    protected volatile int dataReportNum;
    //小于2秒不刷新页面
    protected long clickTime = 0;
    /**
     * Window in milliseconds checked by onClick against clickTime: 2000 means taps less than two
     * seconds apart are ignored.
     */
    protected final int BLANK_TIME = 2000;
    /**
     * Static, so one value serves every fragment: it is the preference key of the login counter,
     * the tag sent to dataReport and the value stored under "login_key_flag".
     */
    protected static volatile String KEY = "Login";
    /**
     * Static flag written by SetBasePayShow; when true, loginTips closes the activities at once
     * and skips every follow-up screen.
     */
    protected static boolean payShow;
    /**
     * Preference key of the account-login history, read by initAutoCompleteAccounts and written by
     * saveAutoCompleteAccounts and RemoveAccountPwd.
     */
    protected volatile String KEY_AUTO_ACCOUNT = "dod_key_auto_complete_account";
    protected volatile String KEY_AUTO_PHONE = "dod_key_auto_complete_phone";
    /**
     * initAutoCompleteAccounts and RemoveAccountPwd switch on these codes;
     * saveAutoCompleteAccounts also takes type 0, which writes only the account history.
     */
    protected final int TYPE_AUTO_ACCOUNT = 2;
    protected final int TYPE_AUTO_PHONE = 1;
    protected final int TYPE_AUTO_GUEST = 3;//游客登入
    /**
     * Separates login name from password inside one history entry, as in "name❣pwd"; entries are
     * in turn joined with commas.
     */
    protected final String mFenge = "❣";//账号❣密码
    /**
     * Filled by initAutoCompleteAccounts, and is null until then; RemoveAccountPwd needs it loaded
     * first.
     */
    protected List<String> mAccount_pwd = null;//当前正在使用的输入框账号
    /**
     * Static mask view shared by all fragments; it is set through SetMask and shown or hidden by
     * ShowMask and CloseMask.
     */
    protected static View mainMask;

    /**
     * Writes the static flag, so the setting applies to every instance, not only this one.
     */
    public void SetBasePayShow(boolean values) {
        payShow = values;
    }

    public void SetMask(View mask) {
        mainMask = mask;
    }

    public void ShowMask() {
        if (mainMask != null) {
            mainMask.setVisibility(View.VISIBLE);
        }
    }

    /**
     * INVISIBLE hides the mask but keeps its layout space; like ShowMask it does nothing before
     * SetMask has been called.
     */
    public void CloseMask() {
        if (mainMask != null) {
            mainMask.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this fragment as the receiver of login results, and caches the application
        // context used for every resource lookup below.
        DodUserManager.getInstance().setUserEventListener(this);
        mContext = DodCache.getInstance().getApplicationContext();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            // Registers again when the fragment becomes visible, so a screen coming back into view
            // takes over callbacks from one that registered after it.
            DodUserManager.getInstance().setUserEventListener(this);
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onLoginFailed(int ret, String msg) {
        // Both hide calls run: one tied to this fragment and one global, so a dialog opened either
        // way is dismissed before the error is shown.
        DodSdkUtils.hideProgressDialog(this);
        DodSdkUtils.hideProgressDialog();
        DodSdkErrorDefine.notifyFailedMsg(mContext, msg, ret);
    }

    /**
     * Chooses where to go after a login. If payShow is set, it closes the activities. If a forced
     * password change is pending, it returns and leaves the current screen. If real-name data is
     * needed, it shows the real-name form after a registration login, the repeat form when online
     * time remains, and otherwise the full-online-time notice. Without that need, an adult-flagged
     * user first sees DodNotAdultRelNameFragment, whose close action continues into otherHandler;
     * any other user goes straight to otherHandler. Any exception closes the activities.
     */
    protected void loginTips(final DodSDKUser user) {
        if (DodLoginBaseFragment.payShow) {
            finish();
            return;
        }
        if (user.getForceSetPwd()) {
            return;
        }
        try {
            // 防沉迷相关状态显示
            if (user.getNeedSetReal()) {
                if (DodUserManager.getInstance().isRegLogin()) {
                    DodAccountRealNameFragment realname = new DodAccountRealNameFragment();
                    realname.setShowClose(true);
                    DodSdkUtils.removeToFragment(this, realname, getFragmentManager(),
                            DodAccountRealNameFragment.class.getName(), ResourceUtils.getId(mContext, "rl_login_root"));
                } else if (DodUserManager.getInstance().hasOnlineTime()) {
                    DodAccountRealNameAgainFragment realnameagain = new DodAccountRealNameAgainFragment();
                    DodSdkUtils.removeToFragment(this, realnameagain, getFragmentManager(),
                            DodAccountRealNameAgainFragment.class.getName(), ResourceUtils.getId(mContext, "rl_login_root"));
                } else {
                    DodFcmFullOnlineTimeFragment onlineTimeFragment = new DodFcmFullOnlineTimeFragment();
                    DodSdkUtils.removeToFragment(this, onlineTimeFragment, getFragmentManager(),
                            DodFcmFullOnlineTimeFragment.class.getName(), ResourceUtils.getId(mContext, "rl_login_root"));
                }
            } else {
                if (user.getIsAdultUser()) {
                    // The manager is captured as a final local here because the close action runs
                    // later in an anonymous class and needs it to replace the notice fragment.
                    final FragmentManager fmg = getFragmentManager();
                    final DodNotAdultRelNameFragment notAdultRelFragment = new DodNotAdultRelNameFragment();
                    notAdultRelFragment.setCloseAction(new DodAction.Action() {
                        @Override
                        public void invoke() {
                            // Passing true asks otherHandler to request the remaining online time
                            // before it closes the flow.
                            otherHandler(user, true, notAdultRelFragment, fmg);
                        }
                    });
                    DodSdkUtils.removeToFragment(this, notAdultRelFragment, getFragmentManager(),
                            DodNotAdultRelNameFragment.class.getName(), ResourceUtils.getId(mContext, "rl_login_root"));
                } else {
                    otherHandler(user, false, this, getFragmentManager());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Checks the remaining account setup in a fixed order: a missing password comes first, then a
     * missing mobile binding, and only when neither applies does the flow end. The fragment
     * argument is the one to replace, so the notice fragment can hand over to the next screen.
     */
    private void otherHandler(DodSDKUser user, boolean getCanOnlineTime, Fragment fragment, FragmentManager fmg) {

        // 需要是否需要关联手机号的状态显示
        if (user.getNeedSetPwd()) {
            DodMobileSetPasswordFragment mobileSetPasswordFragment = new DodMobileSetPasswordFragment();
            mobileSetPasswordFragment.setShowBack(false);
            DodSdkUtils.removeToFragment(fragment, mobileSetPasswordFragment, fmg,
                    DodMobileSetPasswordFragment.class.getName(), ResourceUtils.getId(mContext, "rl_login_root"));
        } else if (user.getNeedSetMobile()) {
            DodMobileBindFragment bindFragment = new DodMobileBindFragment();
            bindFragment.setShowClose(true);
            DodSdkUtils.removeToFragment(fragment, bindFragment, fmg,
                    DodMobileBindFragment.class.getName(), ResourceUtils.getId(mContext, "rl_login_root"));
        } else {
            if (getCanOnlineTime) {
                DodUserManager.getInstance().getCanOnlineTime();
            }
            finish();
        }
    }

    /**
     * Logs the user out and returns true only when all hold: the account is under the play-time
     * rules, it is adult-flagged or needs real name, and no play time is left. For example,
     * getmLeftGameTime() of 0 logs out and returns true, while 30 returns false.
     */
    public boolean ShowFcmTips(DodSDKUser user) {
        if (user.getIsFcm()) {
            if (user.getIsAdultUser() || user.getNeedSetReal()) {
                if (user.getmLeftGameTime() <= 0) {
                    DodUserManager.getInstance().logout();
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onLoginSuccess(final DodSDKUser user) {
        DodSdkLogger.i("DodSdk", this.getClass().getSimpleName() + "　onLoginSuccess:user:" + user.toString());

        String message;
        try {
            Resources resources = mContext.getResources();
            message = resources.getString(ResourceUtils.getStringId(mContext, "dod_login_success_desc"), user.getLoginName());
            ToastUtil.getInstance(mContext).showLoginSuccessToast(message);

            DodSdkUtils.hideProgressDialog(this);

            dataReport();
            // Login type 2 is stored in the phone history with update; any other type is stored in
            // the account history under type 0.
            if (DodUserManager.getInstance().getLoginType() == 2) {
                saveAutoCompleteAccounts(user, TYPE_AUTO_PHONE, true);
            } else {
                saveAutoCompleteAccounts(user, 0, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs in finally so the next screen is chosen even if the toast, the counter or the
            // history save throws.
            loginTips(user);
        }
    }

    @Override
    public void onQuickLoginSuccess(final DodSDKUser user) {
        // Quick login shows the toast and counts the login, but writes no history entry.
        DodSdkUtils.hideProgressDialog(this);
        String message;
        DodSdkLogger.i("DodSdk", this.getClass().getSimpleName() + "　onQuickLoginSuccess:user:" + user.toString());
        try {
            Resources resources = mContext.getResources();
            message = resources.getString(ResourceUtils.getStringId(mContext, "dod_login_success_desc"), user.getLoginName());
            ToastUtil.getInstance(mContext).showLoginSuccessToast(message);

            dataReport();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            loginTips(user);
        }
    }

    @Override
    public void onGuestRegLoginSuccess(DodSDKUser user) {
        DodSdkUtils.hideProgressDialog(this);
        String message;
        DodSdkLogger.i("DodSdk", this.getClass().getSimpleName() + "　onQuickLoginSuccess:user:" + user.toString());
        try {
            Resources resources = mContext.getResources();
            message = resources.getString(ResourceUtils.getStringId(mContext, "dod_login_success_desc"), user.getLoginName());
            ToastUtil.getInstance(mContext).showLoginSuccessToast(message);

            dataReport();

            if (!user.getUserPwd().isEmpty()) {
                saveAutoCompleteAccounts(user, 0, true);
                DodSdkUtils.removeToFragment(this, new DodAccountSaveFragment(), getFragmentManager(),
                        DodAccountSaveFragment.class.getName(), ResourceUtils.getId(mContext, "rl_login_root"));
            } else {
                loginTips(user);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMobileCodeLoginSuccess(DodSDKUser user) {
        DodSdkLogger.i("DodSdk", this.getClass().getSimpleName() + "　onLoginSuccess:user:" + user.toString());
        String message;
        try {
            Resources resources = mContext.getResources();
            message = resources.getString(ResourceUtils.getStringId(mContext, "dod_login_success_desc"), user.getLoginName());
            ToastUtil.getInstance(mContext).showLoginSuccessToast(message);

            DodSdkUtils.hideProgressDialog(this);

            dataReport();
            // The false flag keeps an existing phone entry as it is, so a code login never
            // overwrites a stored password.
            saveAutoCompleteAccounts(user, TYPE_AUTO_PHONE, false);
            //sava history
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            loginTips(user);
        }
    }

    @Override
    public void onGetAccountMsg(int ret, String msg) {
        DodSdkUtils.hideProgressDialog(this);
        try {
            if (ret == 0) {
                onUpdate("1");
            } else if (ret == 37) {
                onUpdate(mContext.getResources().getString(ResourceUtils.getStringId(mContext, "DODSDK_MOBILE_IS_ACCOUNT_ERR")));
            } else {
                DodSdkErrorDefine.notifyFailedMsg(mContext, msg, ret);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hook for onGetAccountMsg results; the base version does nothing, so only fragments that
     * override it react.
     */
    public void onUpdate(String msg) {

    }

    @Override
    public void onSetPwdMsgRet(int ret, String msg, DodSDKUser user) {
        DodSdkUtils.hideProgressDialog(this);
        DodSdkLogger.i("DodSdk", "on set pwd ret " + ret);
        if (ret != 0) {
            DodSdkErrorDefine.notifyFailedMsg(mContext, msg, ret);
        } else {
            saveAutoCompleteAccounts(user, TYPE_AUTO_GUEST, true);
            DodSdkErrorDefine.notifyFailedMsg(mContext, ResourceUtils.getStringId(mContext, "dod_sdk_set_pwd_succ_text"));
            if (user.getNeedSetPwd()) {
                finish();
            } else {
                if (DodSdkUtils.fragmentIsLogin() == true) {
                    finish();
                } else {
                    CloseMask();
                    DodSdkUtils.closeFragment(this, getFragmentManager());
                }
            }
        }
    }

    @Override
    public void onNeedSetMobilePwd() {
        DodSdkUtils.hideProgressDialog(this);
        DodSdkLogger.d(this.getTag(), "onNeedSetMobilePwd");
        DodMobileSetPasswordFragment mobileSetPasswordFragment = new DodMobileSetPasswordFragment();
        mobileSetPasswordFragment.setShowBack(false);
        DodSdkUtils.removeToFragment(this, mobileSetPasswordFragment, getFragmentManager(),
                DodMobileSetPasswordFragment.class.getName(), ResourceUtils.getId(mContext, "rl_login_root"));
    }

    /**
     * Maps the failure cause to a screen: 0 opens account login. 1 opens password login when the
     * newest phone entry holds a password, and code login otherwise. 2 always opens password
     * login. Any other cause changes nothing.
     */
    @Override
    public void onQuickLoginFailed(int failedCause) {
        DodSdkUtils.hideProgressDialog(this);
        switch (failedCause) {
            case 0:
                DodSdkUtils.removeToFragment(this, DodAccountLoginFragment.newInstance(), getFragmentManager(),
                        DodAccountLoginFragment.class.getName(), ResourceUtils.getId(mContext, "rl_login_root"));
                break;
            case 1:
                if (hasMobilePwd()) {
                    DodSdkUtils.removeToFragment(this, DodMobileVerifyPwdFragment.newInstance(), getFragmentManager(),
                            DodMobileVerifyPwdFragment.class.getName(), ResourceUtils.getId(mContext, "rl_login_root"));
                } else {
                    DodSdkUtils.removeToFragment(this, DodMobileLoginFragment.newInstance(), getFragmentManager(),
                            DodMobileLoginFragment.class.getName(), ResourceUtils.getId(mContext, "rl_login_root"));
                }
                break;
            case 2:
                DodSdkUtils.removeToFragment(this, DodMobileVerifyPwdFragment.newInstance(), getFragmentManager(),
                        DodMobileVerifyPwdFragment.class.getName(), ResourceUtils.getId(mContext, "rl_login_root"));
                break;
            default:
                break;
        }
    }

    @Override
    public void onNeedActive() {
        DodSdkUtils.hideProgressDialog(this);
        // Uses hideToFragment, unlike the other transitions, which use removeToFragment.
        DodSdkUtils.hideToFragment(this, DodLoginActiveFragment.newInstance(), getFragmentManager(),
                DodLoginActiveFragment.class.getName(), ResourceUtils.getId(mContext, "rl_login_root"));
    }

    @Override
    public void onActiveRet(int ret, String msg) {
        DodSdkUtils.hideProgressDialog(this);
        DodSdkLogger.i("DodSdk", "on active ret " + ret);
        // Only failures are reported; a successful activation leaves any further navigation to
        // other callbacks.
        if (ret != 0) {
            DodSdkErrorDefine.notifyFailedMsg(mContext, msg, ret);
        }
    }

    @Override
    public void OnMobileLoginCheck(int ret, String msg, int type) {
        DodSdkUtils.hideProgressDialog(this);
        if (ret == 0) {
            // Success messages go through notifyFailedMsg as well, with the SMS_SENT code.
            DodSdkErrorDefine.notifyFailedMsg(mContext, DodSdkErrorDefine.SMS_SENT);
        } else {
            DodSdkErrorDefine.notifyFailedMsg(mContext, msg, ret);
        }
    }

    @Override
    public void onSendSms(int ret, String msg) {
        DodSdkUtils.hideProgressDialog(this);
        if (ret == 0) {
            DodSdkErrorDefine.notifyFailedMsg(mContext, DodSdkErrorDefine.SMS_SENT);
        } else {
            DodSdkErrorDefine.notifyFailedMsg(mContext, msg, ret);
        }
    }

    @Override
    public void onBindMobileMsg(int ret, String msg) {
        DodSdkUtils.hideProgressDialog(this);
        if (ret == 0) {
            DodSdkErrorDefine.notifyFailedMsg(mContext, DodSdkErrorDefine.MOBILE_BOUND);
            // After a successful binding, the whole flow ends when the login screen is the host;
            // otherwise only this fragment and the mask close.
            if (DodSdkUtils.fragmentIsLogin() == true) {
                finish();
            } else {
                CloseMask();
                DodSdkUtils.closeFragment(this, getFragmentManager());
            }
        } else {
            DodSdkErrorDefine.notifyFailedMsg(mContext, msg, ret);
        }
    }

    @Override
    public void onOldMobileSendSms(int ret, String msg) {
        DodSdkUtils.hideProgressDialog(this);
        if (ret == 0) {
            DodSdkErrorDefine.notifyFailedMsg(mContext, DodSdkErrorDefine.SMS_SENT);
        } else {
            DodSdkErrorDefine.notifyFailedMsg(mContext, msg, ret);
        }
    }

    /**
     * Handles a mobile change in two stages. The first success sets the unbind flag and opens
     * DodMobileChangeFragment, tagged with the set-password class name. A later success, with the
     * flag already set, ends the flow; inside the login screen it also clears the flag, while
     * elsewhere only the fragment closes and the flag stays set.
     */
    @Override
    public void onOldBindMobileMsg(int ret, String msg) {
        DodSdkUtils.hideProgressDialog(this);
        if (ret == 0) {
            DodSdkErrorDefine.notifyFailedMsg(mContext, DodSdkErrorDefine.MOBILE_CHANGED);
            if (DodUserManager.getInstance().getmIsUnBindMobile() == false) {
                DodUserManager.getInstance().setmIsUnBindMobile(true);
                DodSdkUtils.removeToFragment(this, new DodMobileChangeFragment(), getFragmentManager(),
                        DodMobileSetPasswordFragment.class.getName(), ResourceUtils.getId(mContext, "rl_login_root"));
            } else {
                if (DodSdkUtils.fragmentIsLogin() == true) {
                    DodUserManager.getInstance().setmIsUnBindMobile(false);
                    finish();
                } else {
                    CloseMask();
                    DodSdkUtils.closeFragment(this, getFragmentManager());
                }
            }
        } else {
            DodSdkErrorDefine.notifyFailedMsg(mContext, msg, ret);
        }
    }

    @Override
    public void onOldMobileChangeNewMobile(int ret, String msg) {
        DodSdkUtils.hideProgressDialog(this);
        if (ret == 0) {
            DodSdkErrorDefine.notifyFailedMsg(mContext, DodSdkErrorDefine.MOBILE_CHANGED);
            if (DodSdkUtils.fragmentIsLogin() == true) {
                finish();
            } else {
                CloseMask();
                DodSdkUtils.closeFragment(this, getFragmentManager());
            }
        } else {
            DodSdkErrorDefine.notifyFailedMsg(mContext, msg, ret);
        }
    }

    @Override
    public void onRealNameMsg(int ret, String msg, DodSDKUser user) {
        DodSdkUtils.hideProgressDialog(this);
        if (ret == 0) {
            // The flag is cleared before loginTips runs, so the next step skips the real-name
            // branch and goes on to the adult and account-setup checks.
            user.setNeedSetReal(false);
            DodSdkErrorDefine.notifyFailedMsg(mContext, DodSdkErrorDefine.REAL_NAME_DONE);
            if (DodSdkUtils.fragmentIsLogin() == true) {
                loginTips(user);
            } else {
                CloseMask();
                DodSdkUtils.closeFragment(this, getFragmentManager());
            }
        } else {
            DodSdkErrorDefine.notifyFailedMsg(mContext, msg, ret);
        }
    }

    @Override
    public void onDataReport(int ret, String desc) {
        if (ret == 0) {
            DodSdkLogger.i("DodSdk", "onDataReport success KEY=" + KEY);
            dataReportNum = 0;
            DodCache.getInstance().SaveDataToSP(KEY, dataReportNum);
        }
    }

    @Override
    public void onDodFinish() {
        finish();
    }

    /**
     * Falls back to the static login activity when the fragment is detached and getActivity
     * returns null.
     */
    protected Activity getDodActivity() {
        Activity activity = getActivity();
        if (activity == null) {
            activity = DodLoginActivity.getDodLoginActivity();
        }
        return activity;
    }

    /**
     * Finishes every activity held in DodCache's deque that is not already finishing, and removes
     * it from the deque. If that throws, it finishes just the host activity, and a second failure
     * there is caught too.
     */
    protected void finish() {
        Deque<Activity> activitys = DodCache.getInstance().getActivityRef();
        try {
            for (Activity activity : activitys) {
                if (!activity.isFinishing()) {
                    activitys.remove(activity);
                    activity.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                getActivity().finish();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Math.abs also covers a clock set earlier than clickTime. Example: clickTime 10000 and
        // now 11500 give 1500, which is under 2000, so the tap is ignored. The base version only
        // filters taps and never updates clickTime.
        if (Math.abs(System.currentTimeMillis() - clickTime) < BLANK_TIME) {
            DodSdkLogger.d("DodSdk", "avoid double click!");
            return;
        }
    }

    //数据上报
    private void dataReport() throws Exception {
        // Loads the stored count for KEY, adds one, saves it with commit(), which writes
        // synchronously, then reports it; for example, a stored 3 is saved and reported as 4.
        // Exceptions go to the catch of the calling success callback.
        dataReportNum = DodCache.getInstance().getDodSharedPreferences().getInt(KEY, 0);
        dataReportNum++;
        DodCache.getInstance().getDodSharedPreferences().edit().putInt(KEY, dataReportNum).putString("login_key_flag", KEY).commit();
        DodSdkLogger.d("DodSdk", "KEY: " + KEY + " dataReportNum:" + dataReportNum);
        DodUserManager.getInstance().dataReport(KEY, dataReportNum);
    }

    protected void initAutoCompleteAccounts(int accountType) {
        SharedPreferences sharedPreferences = DodCache.getInstance().getDodSharedPreferences();
        // Reset first, so that any other type, such as the guest code, leaves the list null rather
        // than stale.
        mAccount_pwd = null;
        switch (accountType) {
            case TYPE_AUTO_PHONE:
                String phoneHistory = sharedPreferences.getString(KEY_AUTO_PHONE, "");
                // Copied into an ArrayList because Arrays.asList has a fixed size and
                // RemoveAccountPwd removes items from this list.
                mAccount_pwd = new ArrayList<>(Arrays.asList(getAccount(phoneHistory)));
                break;
            case TYPE_AUTO_ACCOUNT:
                String accountHistory = sharedPreferences.getString(KEY_AUTO_ACCOUNT, "");
                mAccount_pwd = new ArrayList<>(Arrays.asList(getAccount(accountHistory)));
                break;
        }
    }


    /**
     * True only if the newest phone entry has a password part. "p❣x" splits into two parts and
     * returns true. "p" and "p❣" return false, because split drops trailing empty strings, so an
     * empty password counts as none.
     */
    protected boolean hasMobilePwd() {
        String[] account = getAccount(DodCache.getInstance().getDodSharedPreferences().getString(KEY_AUTO_PHONE, ""));
        if (account != null && account.length > 0) {

            String[] account_psw = account[0].split(mFenge);
            if (account_psw != null && account_psw.length > 1) {
                return true;
            }
        }
        return false;
    }

    protected void RemoveAccountPwd(int index, int loginType) {
        // Only the upper bound is checked. The trimmed list is written back under the key for
        // loginType; any other type changes the list in memory only.
        if (index < mAccount_pwd.size()) {
            mAccount_pwd.remove(index);
            SharedPreferences sharedPreferences = DodCache.getInstance().getDodSharedPreferences();
            switch (loginType) {
                case TYPE_AUTO_PHONE:
                    sharedPreferences.edit().putString(KEY_AUTO_PHONE, list2str(mAccount_pwd)).commit();
                    break;
                case TYPE_AUTO_ACCOUNT:
                    sharedPreferences.edit().putString(KEY_AUTO_ACCOUNT, list2str(mAccount_pwd)).commit();
                    break;
            }
        }
    }

    /**
     * Joins with commas and no trailing comma: ["a❣1","b❣2"] gives "a❣1,b❣2", and an empty list
     * gives "".
     */
    protected String list2str(List<String> mAccount) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < mAccount.size(); i++) {
            if (i == mAccount.size() - 1) {
                builder.append(mAccount.get(i));
            } else {
                builder.append(mAccount.get(i) + ",");
            }
        }
        return builder.toString();
    }

    protected String[] getAccount(String account) {
        String[] ACCOUNTS = new String[]{};
        // An empty input returns an empty array, because "".split(",") would give one empty
        // element that would show as a blank entry.
        if (!account.isEmpty()) {
            ACCOUNTS = account.split(",");
        }
        return ACCOUNTS;
    }


    /**
     * Moves this user to the front of the history, newest first. Types 0 and guest act on the
     * account history by login name; phone and guest act on the phone history by number. Guest
     * type only refreshes entries that already exist. With isUpdate false, an existing phone entry
     * is left as it is.
     */
    protected void saveAutoCompleteAccounts(DodSDKUser user, int type, boolean isUpdate) {
        if (user == null) return;
        String loginName = user.getLoginName();
        String phoneNum = user.getPhoneNum();
        String pwd = user.getUserPwd();

        if (TextUtils.isEmpty(loginName) && TextUtils.isEmpty(phoneNum)) {
            return;
        }
        SharedPreferences sharedPreferences = DodCache.getInstance().getDodSharedPreferences();
        boolean haveAccount = false;//默认不存在记录
        // Matches compare only the text before ❣, so an old entry is dropped whatever password it
        // held; the loop runs backwards so removals do not shift indices still to be checked.
        if ((type == 0 || type == TYPE_AUTO_GUEST) && !loginName.isEmpty()) {
            String accountHistory = sharedPreferences.getString(KEY_AUTO_ACCOUNT, "");
            List<String> copy = new ArrayList<>(Arrays.asList(accountHistory.split(",")));//获取帐号历史记忆数据
            for (int i = copy.size() - 1; i >= 0; i--) {
                String acArray = copy.get(i);
                if (acArray.split(mFenge)[0].equals(loginName)) {
                    copy.remove(acArray);
                    haveAccount = true;
                }
            }
            //游客账号仅更新已存在的记录
            if (type != TYPE_AUTO_GUEST || haveAccount) {
                // Inserted at index 0 so the most recent login comes first, which hasMobilePwd
                // relies on for the phone list.
                copy.add(0, loginName + mFenge + pwd);
                sharedPreferences.edit().putString(KEY_AUTO_ACCOUNT, list2str(copy)).commit();
            }
        }
        if ((type == TYPE_AUTO_PHONE || type == TYPE_AUTO_GUEST) && !phoneNum.isEmpty()) {
            // Cleared so a match in the account history cannot let a guest create a new phone
            // entry.
            haveAccount = false;
            String phoneHistory = sharedPreferences.getString(KEY_AUTO_PHONE, "");
            List<String> phoneCopy = new ArrayList<>(Arrays.asList(phoneHistory.split(",")));
            for (int i = phoneCopy.size() - 1; i >= 0; i--) {
                String mobileArray = phoneCopy.get(i);
                if (mobileArray.split(mFenge)[0].equals(phoneNum)) {
                    if (isUpdate) {
                        phoneCopy.remove(mobileArray);
                        haveAccount = true;
                    } else {
                        // Returns without writing, leaving the stored phone entry and its password
                        // unchanged.
                        return;//存在，并不更新，反回
                    }
                }
            }
            if (type == TYPE_AUTO_GUEST && !haveAccount) {
                return;//游客账号，记录不存在则不添加
            }
            // Example: history "p❣old,q❣2" with update and phone p becomes "p❣new,q❣2".
            phoneCopy.add(0, phoneNum + mFenge + pwd);
            sharedPreferences.edit().putString(KEY_AUTO_PHONE, list2str(phoneCopy)).commit();
        }


    }

}
