/*
 * Singleton that runs every account operation as a form-encoded POST to DodCoreConfig.ServerUrl
 * plus "/op" on one background thread. It parses the JSON reply and hands ret, msg and the object
 * back on the main thread. A successful login replaces the cached DodSDKUser and can save its
 * token in SharedPreferences for quickLogin. Requests made for the current user add its token and
 * refresh the user from the reply. setUserEventListener must be called before requests, because
 * the reply handlers call mListener without a null check.
 */
package com.galrodex.dodsdk.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.galrodex.dodsdk.util.DodCache;
import com.galrodex.dodsdk.util.DodSdkLogger;
import com.galrodex.dodsdk.util.ResourceUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 账号操作的入口：每个请求在后台线程以 HTTP POST 发往 DodCoreConfig.ServerUrl，
 * 服务器回 JSON，结果在主线程交给当前界面的 DodUserEventListener。
 */
public class DodUserManager {
    /** 服务器要求激活码 */
    public static final int RET_NEED_ACTIVE = 38;
    /**
     * KEY_TOKEN holds the saved login token that quickLogin replays, and KEY_LOGIN_TYPE holds the
     * login type saved with it.
     */
    private static final String KEY_TOKEN = "dod_login_token";
    private static final String KEY_LOGIN_TYPE = "dod_login_type";
    /**
     * SMS cooldown; it only drives the countdown in getRequestVerifyCodeTime.
     */
    private static final int VERIFY_CODE_SECONDS = 60;

    private static DodUserManager dodUserManager;
    /**
     * A single thread runs requests one at a time in the order they were sent, so replies also
     * come back in that order.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /**
     * Posts results to the main looper so listener callbacks can touch views.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private DodUserEventListener mListener;
    private DodSDKUser mUser;
    private int mLoginType;
    private boolean mRegLogin;
    private boolean mAgree;
    private boolean mIsUnBindMobile;
    /**
     * The elapsedRealtime in milliseconds when the SMS cooldown ends.
     */
    private long mVerifyCodeUntil;
    /**
     * The elapsedRealtime when the current user's leftTime arrived; it is the baseline for the
     * play-time countdown.
     */
    private long mLeftTimeAt;
    /**
     * A pending retry of a login that the server answered with RET_NEED_ACTIVE. It is cleared on a
     * successful login.
     */
    private ActiveLogin mActiveLogin;

    /**
     * ret is the server's "ret", or -1 with json null when the request or the parsing failed.
     */
    private interface Reply {
        void on(int ret, String msg, JSONObject json);
    }

    private interface ActiveLogin {
        void with(String code);
    }

    public static synchronized DodUserManager getInstance() {
        if (dodUserManager == null) {
            dodUserManager = new DodUserManager();
        }
        return dodUserManager;
    }

    public void setUserEventListener(DodUserEventListener listener) {
        mListener = listener;
    }

    // ---------------- 登录 ----------------

    public void accountLogin(String account, String pwd, boolean remember) {
        // Type 0. remember decides whether the token is saved for quickLogin.
        login("login", 0, remember, pwd, null, "account", account, "pwd", pwd);
    }

    public void register(String account, String pwd) {
        login("register", 0, false, pwd, null, "account", account, "pwd", pwd);
    }

    public void guestLogin() {
        // No parameters; the password is "", so the user's password becomes the reply's "pwd" or
        // "".
        login("guest", 0, false, "", null);
    }

    public void mobileLoginSendSms(String phone) {
        sendSms(phone, (ret, msg, json) -> mListener.OnMobileLoginCheck(ret, msg, 1));
    }

    public void mobileCodeLogin(String phone, String code) {
        // Both mobile logins always save the token.
        login("mobileCodeLogin", 1, true, "", null, "phone", phone, "code", code);
    }

    public void mobilePwdLogin(String phone, String pwd) {
        login("mobilePwdLogin", 2, true, pwd, null, "phone", phone, "pwd", pwd);
    }

    /** 上次保留的登录（记住密码或手机登录）在启动时自动登录 */
    public void quickLogin() {
        SharedPreferences sp = DodCache.getInstance().getDodSharedPreferences();
        String token = sp.getString(KEY_TOKEN, "");
        // An empty token means nothing was saved, so no request is made and no callback fires.
        if (!token.isEmpty()) {
            // The stored type is passed on, so a success restores that login mode and a failure
            // reports it through onQuickLoginFailed.
            login("tokenLogin", sp.getInt(KEY_LOGIN_TYPE, 0), true, "", null, "token", token);
        }
    }

    /** 输入激活码后完成等待激活的登录 */
    public void active(String code) {
        // Does nothing when no login is waiting for a code.
        if (mActiveLogin != null) {
            mActiveLogin.with(code);
        }
    }

    private void login(final String op, final int type, final boolean keep, final String pwd, final String code,
                       final String... params) {
        // The first attempt has code null. A retry through active adds "activeCode" to the same
        // parameters.
        request(op, code == null ? params : with(params, "activeCode", code), (ret, msg, json) -> {
            if (ret == RET_NEED_ACTIVE) {
                // The closure captures op, type, keep, pwd and params, so the retry repeats the
                // same request with the code added. A later RET_NEED_ACTIVE replaces the closure.
                mActiveLogin = activeCode -> login(op, type, keep, pwd, activeCode, params);
                mListener.onNeedActive();
                return;
            }
            if (code != null) {
                // Every answer to a retry that carries a code is reported here, success or
                // failure.
                mListener.onActiveRet(ret, msg);
            }
            if (ret != 0) {
                if ("tokenLogin".equals(op)) {
                    // A failed token login removes the saved token, so the next start does not try
                    // it again.
                    keepLogin(null, 0);
                    mListener.onQuickLoginFailed(type);
                } else if (code == null) {
                    mListener.onLoginFailed(ret, msg);
                }
                return;
            }
            mActiveLogin = null;
            mLoginType = type;
            mRegLogin = "register".equals(op);
            DodSDKUser user = setUser(json, pwd);
            // keep false removes any saved token, so a login without remember also forgets a login
            // saved earlier.
            keepLogin(keep ? user.getToken() : null, type);
            if ("tokenLogin".equals(op)) {
                mListener.onQuickLoginSuccess(user);
            } else if ("guest".equals(op)) {
                mListener.onGuestRegLoginSuccess(user);
            } else if ("mobileCodeLogin".equals(op)) {
                mListener.onMobileCodeLoginSuccess(user);
                // After a code login, onNeedSetMobilePwd fires after the success callback.
                if (user.getForceSetPwd()) {
                    mListener.onNeedSetMobilePwd();
                }
            } else {
                mListener.onLoginSuccess(user);
            }
        });
    }

    /**
     * A null token removes only the token and leaves the stored type. commit writes synchronously
     * on the calling thread.
     */
    private void keepLogin(String token, int type) {
        SharedPreferences.Editor editor = DodCache.getInstance().getDodSharedPreferences().edit();
        if (token == null) {
            editor.remove(KEY_TOKEN);
        } else {
            editor.putString(KEY_TOKEN, token).putInt(KEY_LOGIN_TYPE, type);
        }
        editor.commit();
    }

    /** 游戏不再有登录用户，关闭 SDK 界面 */
    public void logout() {
        mUser = null;
        keepLogin(null, 0);
        if (mListener != null) {
            mListener.onDodFinish();
        }
    }

    public void cancelLogin() {
        // Drops only the in-memory user; unlike logout, it leaves the saved token in place.
        mUser = null;
    }

    // ---------------- 账号 ----------------

    public void findAccount(String phone) {
        request("findAccount", new String[]{"phone", phone}, (ret, msg, json) -> mListener.onGetAccountMsg(ret, msg));
    }

    public void setRealName(String name, String id) {
        // mUser has already been refreshed from the reply by userRequest when ret is 0.
        userRequest("realName", new String[]{"name", name, "id", id}, (ret, msg, json) -> mListener.onRealNameMsg(ret, msg, mUser));
    }

    public void setPassword(final String pwd) {
        userRequest("setPwd", new String[]{"pwd", pwd}, (ret, msg, json) -> {
            if (ret == 0) {
                // userRequest has already rebuilt mUser from the reply using the old password, so
                // the new one is set after that.
                mUser.setUserPwd(pwd);
            }
            mListener.onSetPwdMsgRet(ret, msg, mUser);
        });
    }

    public void bindMobileSendSms(String phone) {
        sendSms(phone, (ret, msg, json) -> mListener.onSendSms(ret, msg));
    }

    public void bindMobileVerifyCode(String phone, String code) {
        userRequest("bindMobile", new String[]{"phone", phone, "code", code}, (ret, msg, json) -> mListener.onBindMobileMsg(ret, msg));
    }

    public void oldMobileSendSms(String phone) {
        sendSms(phone, (ret, msg, json) -> mListener.onOldMobileSendSms(ret, msg));
    }

    public void oldBindMobileVerifyCode(String phone, String code) {
        userRequest("verifyMobile", new String[]{"phone", phone, "code", code}, (ret, msg, json) -> mListener.onOldBindMobileMsg(ret, msg));
    }

    public void oldMobileChangeToNewMobile(String newPhone, String code, String oldPhone) {
        userRequest("changeMobile", new String[]{"phone", newPhone, "code", code, "oldPhone", oldPhone}, (ret, msg, json) -> mListener.onOldMobileChangeNewMobile(ret, msg));
    }

    public void dataReport(String key, int num) {
        request("dataReport", new String[]{"key", key, "num", String.valueOf(num)}, (ret, msg, json) -> mListener.onDataReport(ret, msg));
    }

    /** 向服务器取今天剩余的可玩秒数 */
    public void getCanOnlineTime() {
        // Needs no handler of its own: on ret 0, userRequest rebuilds mUser and resets
        // mLeftTimeAt, which getLeftGameTime reads.
        userRequest("onlineTime", new String[0], (ret, msg, json) -> { });
    }

    private void sendSms(String phone, Reply reply) {
        // The cooldown starts when the request is sent, whether or not it later succeeds.
        mVerifyCodeUntil = SystemClock.elapsedRealtime() + VERIFY_CODE_SECONDS * 1000L;
        request("sms", new String[]{"phone", phone}, reply);
    }

    /** 以当前用户的身份请求；回复里的用户替换当前用户 */
    private void userRequest(String op, String[] params, final Reply reply) {
        // Sends an empty token when no user is logged in.
        request(op, with(params, "token", mUser == null ? "" : mUser.getToken()), (ret, msg, json) -> {
            if (ret == 0 && mUser != null) {
                // Runs only on success with a user present; the new user is read from the reply's
                // "user" object.
                setUser(json, mUser.getUserPwd());
            }
            reply.on(ret, msg, json);
        });
    }

    /**
     * Returns a copy with one pair added, e.g. {"phone", p} becomes {"phone", p, "token", t}; the
     * array passed in is not changed.
     */
    private static String[] with(String[] params, String key, String value) {
        String[] all = Arrays.copyOf(params, params.length + 2);
        all[params.length] = key;
        all[params.length + 1] = value;
        return all;
    }

    private DodSDKUser setUser(JSONObject json, String pwd) {
        mUser = new DodSDKUser(json.optJSONObject("user"), pwd);
        // A new user resets the countdown baseline to now.
        mLeftTimeAt = SystemClock.elapsedRealtime();
        return mUser;
    }

    private void request(final String op, final String[] params, final Reply reply) {
        // ServerUrl is read when the request is queued, so changing it later does not affect
        // requests already waiting.
        final String server = DodCoreConfig.ServerUrl;
        mExecutor.execute(() -> {
            JSONObject json = null;
            try {
                // Any exception, such as a connection failure, an HTTP error status or a body that
                // is not JSON, leaves json null.
                json = new JSONObject(post(server + "/" + op, params));
            } catch (Exception e) {
                DodSdkLogger.d("DodSdk", op + " failed: " + e);
            }
            final JSONObject result = json;
            mHandler.post(() -> {
                if (result == null) {
                    Context context = DodCache.getInstance().getApplicationContext();
                    // Every failure is reported as ret -1 with the localized timeout text,
                    // whatever the cause.
                    reply.on(-1, context.getString(ResourceUtils.getStringId(context, "dodsdk_request_time_out_tips")), null);
                } else {
                    // A reply with no "ret" counts as -1.
                    reply.on(result.optInt("ret", -1), result.optString("msg"), result);
                }
            });
        });
    }

    /**
     * params must alternate key and value and have even length. Keys are sent as they are and
     * values are URL-encoded in UTF-8, e.g. {"account","a b","pwd","x&y"} becomes
     * "account=a+b&pwd=x%26y".
     */
    private static String post(String url, String[] params) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Connecting and reading each time out after 10 seconds.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    // ---------------- 界面读取的状态 ----------------

    public DodSDKUser getUser() {
        return mUser;
    }

    public String getLoginAccount() {
        return mUser == null ? "" : mUser.getLoginName();
    }

    public String getBingPhone() {
        return mUser == null ? "" : mUser.getPhoneNum();
    }

    public String getCertificName() {
        return mUser == null ? "" : mUser.getCertificName();
    }

    /** 0 账号，1 手机验证码，2 手机密码 */
    public int getLoginType() {
        return mLoginType;
    }

    public boolean isRegLogin() {
        return mRegLogin;
    }

    public int getLeftGameTime() {
        if (mUser == null) {
            return 0;
        }
        // Counts down from the value last received, e.g. leftTime 3600 and 90.5 seconds since
        // mLeftTimeAt gives 3600 - 90 = 3510. The result never goes below 0.
        return Math.max(0, mUser.getmLeftGameTime() - (int) ((SystemClock.elapsedRealtime() - mLeftTimeAt) / 1000));
    }

    public boolean hasOnlineTime() {
        return getLeftGameTime() > 0;
    }

    public boolean isInNotLoginTime() {
        return mUser != null && mUser.isInNotLoginTime();
    }

    public boolean getNeedSetPhone() {
        return mUser != null && mUser.getNeedSetMobile();
    }

    /** 1: 需要设置密码 */
    public int getSetPwdType() {
        // Returns 0 when there is no user.
        return mUser != null && mUser.getNeedSetPwd() ? 1 : 0;
    }

    public boolean getagreeValue() {
        return mAgree;
    }

    public void setagreeXie(boolean agree) {
        mAgree = agree;
    }

    public boolean getmIsUnBindMobile() {
        return mIsUnBindMobile;
    }

    public void setmIsUnBindMobile(boolean isUnBindMobile) {
        mIsUnBindMobile = isUnBindMobile;
    }

    /** 距离可以再次获取验证码的秒数 */
    public int getRequestVerifyCodeTime() {
        // Rounds up to whole seconds: 1 ms left gives 1, 60000 ms gives 60. Once the time has
        // passed, the result is 0.
        return (int) Math.max(0, (mVerifyCodeUntil - SystemClock.elapsedRealtime() + 999) / 1000);
    }
}
