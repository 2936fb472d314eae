/*
 * Drives the activity's account screens through SdkTestCase's helpers against SignInServer:
 * password login, guest play, registration, account recovery, remembered and quick login,
 * activation codes and the history dropdown. Each test seeds server accounts or SharedPreferences,
 * starts the activity and types and clicks by resource-id name. It then polls the main looper for
 * the server's answer before checking the screen on top, the toast, the logged-in account or the
 * stored history.
 */
package com.galrodex.dodsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;


import com.galrodex.dodsdk.api.DodUserManager;
import com.galrodex.dodsdk.util.DodCache;
import com.galrodex.dodsdk.view.fragment.DodAccountDeleteFragment;
import com.galrodex.dodsdk.view.fragment.DodAccountLoginFragment;
import com.galrodex.dodsdk.view.fragment.DodAccountRealNameAgainFragment;
import com.galrodex.dodsdk.view.fragment.DodAccountRealNameFragment;
import com.galrodex.dodsdk.view.fragment.DodAccountRegisterFragment;
import com.galrodex.dodsdk.view.fragment.DodAccountSaveFragment;
import com.galrodex.dodsdk.view.fragment.DodFindAccountPwdFragment;
import com.galrodex.dodsdk.view.fragment.DodLoginActiveFragment;
import com.galrodex.dodsdk.view.fragment.DodMobileVerifyPwdFragment;
import com.galrodex.dodsdk.view.fragment.DodXieyiFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends SdkTestCase {
    @Test
    public void accountLoginLogsInSavesHistoryAndFinishes() throws Exception {
        // The ID is 18 characters, so the server reads the birth date from characters 6 to 14.
        // That makes this user an adult with a real name, so the account is not limited.
        server.addAccount("player01", "secret1", "13800001111", "张三", "110101199001011234");
        start(false);
        type("edt_login_acc", "player01");
        // A five-character password must leave the button disabled, while the seven-character one
        // below enables it.
        type("edt_login_pwd", "short");
        assertFalse(view("login_button").isEnabled());
        type("edt_login_pwd", "secret1");
        assertTrue(view("login_button").isEnabled());
        agree();
        click("login_button");
        // The server answers asynchronously, so the test polls until the activity is finishing
        // rather than asserting right after the click.
        waitFor(this::finished);
        assertEquals(string("dod_login_success_desc", "player01"), toast());
        assertEquals("player01", DodUserManager.getInstance().getLoginAccount());
        // The history is a comma-separated list of account❣password entries, expected to start
        // with this pair.
        assertTrue(history().startsWith("player01❣secret1"));
    }

    @Test
    public void wrongPasswordToastsTheServersMessageAndStays() throws Exception {
        server.addAccount("player01", "secret1", "13800001111", "张三", "110101199001011234");
        start(false);
        type("edt_login_acc", "player01");
        // This password has the same length as the right one, so the button is enabled and the
        // request reaches the server, which answers with its WRONG_PWD message.
        type("edt_login_pwd", "wrong12");
        agree();
        click("login_button");
        waitForToast("密码错误");
        assertTrue(showing(DodAccountLoginFragment.class));
        assertFalse(finished());
        // The account stays as cancelLogin left it in SdkTestCase's setup.
        assertEquals("", DodUserManager.getInstance().getLoginAccount());
    }

    @Test
    public void uncheckedAgreementStopsTheLogin() throws Exception {
        start(false);
        type("edt_login_acc", "player01");
        type("edt_login_pwd", "secret1");
        // The box may start checked, so it is cleared by a click only when it is set.
        if (((CheckBox) view("CheckBoxxieyi")).isChecked()) {
            click("CheckBoxxieyi");
        }
        click("login_button");
        assertEquals(string("dod_dameng_xieyi_text_tips"), toast());
        // Guest play must be refused by the same unchecked box, with the same tip.
        click("quik_reg");
        assertEquals(string("dod_dameng_xieyi_text_tips"), toast());
    }

    @Test
    public void guestPlayShowsTheMadeAccountThenRoutes() throws Exception {
        start(false);
        agree();
        // The server makes the guest a name of "guest" plus six random digits not yet taken, and
        // an eight-digit random password, which it copies into the reply's user object.
        click("quik_reg");
        waitForScreen(DodAccountSaveFragment.class);
        String account = DodUserManager.getInstance().getLoginAccount();
        String pwd = DodUserManager.getInstance().getUser().getUserPwd();
        assertTrue(account.startsWith("guest") && pwd.length() == 8);
        assertEquals(string("dod_save_photo_desc_text", account, pwd), text("textView"));
        assertTrue(history().startsWith(account + "❣" + pwd));
        // The guest has no real name, so the reply's needSetReal is true and the next screen is
        // the real-name prompt.
        click("save_button");
        waitForScreen(DodAccountRealNameAgainFragment.class);
    }

    @Test
    public void historyRowFillsTheFieldsAndItsXDeletesIt() throws Exception {
        // Two entries are seeded before the start; commit writes them synchronously, so the
        // account field is prefilled with the first one.
        RuntimeEnvironment.getApplication().getSharedPreferences("dod_sdk_sp", 0).edit()
                .putString("dod_key_auto_complete_account", "alpha01❣pass111,beta002❣pass222").commit();
        start(false);
        assertEquals("alpha01", text("edt_login_acc"));
        EditText account = view("edt_login_acc");
        // An ACTION_UP at x 1000 is expected to open the history popup, whose ListView is then
        // taken from the latest popup window.
        account.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1000, 5, 0));
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 holds beta002. Touching its child 0 fills both fields, and clicking child 1 asks
        // to delete the entry.
        ViewGroup row = (ViewGroup) list.getAdapter().getView(1, null, list);
        row.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals("beta002", text("edt_login_acc"));
        assertEquals("pass222", text("edt_login_pwd"));

        row.getChildAt(1).performClick();
        idle();
        assertTrue(showing(DodAccountDeleteFragment.class));
        // Cancelling the prompt must leave both stored entries untouched.
        click("tips_cancel");
        assertEquals("alpha01❣pass111,beta002❣pass222", history());

        account = view("edt_login_acc");
        // With beta002 in the field, the dropdown is reopened and the same row is deleted. After
        // confirming, the field must no longer show beta002.
        account.setText("beta002");
        account.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1000, 5, 0));
        row = (ViewGroup) list.getAdapter().getView(1, null, list);
        row.getChildAt(1).performClick();
        idle();
        assertEquals(string("dod_sdk_delete_desc_tips", "beta002"), text("textView"));
        click("tips_confirm");
        assertEquals("alpha01❣pass111", history());
        assertTrue(showing(DodAccountLoginFragment.class));
        assertFalse("beta002".equals(text("edt_login_acc")));
    }

    @Test
    public void agreeingInTheAgreementChecksTheBox() throws Exception {
        start(false);
        if (((CheckBox) view("CheckBoxxieyi")).isChecked()) {
            click("CheckBoxxieyi");
        }
        // Opens the agreement screen. Its tongyi_button must return to the login screen with the
        // box checked.
        click("textXieyi");
        assertTrue(showing(DodXieyiFragment.class));
        click("tongyi_button");
        assertTrue(showing(DodAccountLoginFragment.class));
        assertTrue(((CheckBox) view("CheckBoxxieyi")).isChecked());
    }

    @Test
    public void registerLogsTheNewAccountInAndAsksForTheRealName() throws Exception {
        start(false);
        agree();
        click("login_create_account");
        assertTrue(showing(DodAccountRegisterFragment.class));
        type("edt_login_acc", "newbie01");
        type("edt_login_pwd", "secret1");
        // Mismatched passwords must be refused with the check-error toast; the matching pair below
        // then creates newbie01 and logs it in.
        type("edt_login_pwd_again", "secret2");
        click("register_button");
        assertEquals(string("dod_login_set_pwd_check_error"), toast());
        type("edt_login_pwd_again", "secret1");
        click("register_button");
        waitForScreen(DodAccountRealNameFragment.class);
        // isRegLogin and the visible close button mark the real-name screen as reached from
        // registration. newbie01 has no real name, so the reply asks for one.
        assertTrue(DodUserManager.getInstance().isRegLogin());
        assertEquals(View.VISIBLE, view("close_closebtn").getVisibility());
        assertEquals("newbie01", DodUserManager.getInstance().getLoginAccount());
    }

    @Test
    public void findAccountTextsTheAccountToTheBoundPhone() throws Exception {
        // player01 owns 13800001111, so its name is texted. The second account is named by its own
        // phone, so the server answers PHONE_IS_ACCOUNT. 13700003333 belongs to no account and
        // gets PHONE_NOT_BOUND.
        server.addAccount("player01", "secret1", "13800001111", null, null);
        server.addAccount("13900002222", null, "13900002222", null, null);
        start(false);
        click("login_forget_password");
        assertTrue(showing(DodFindAccountPwdFragment.class));
        type("edt_login_mobile", "13800001111");
        click("get_button");
        waitFor(() -> text("textdesc").equals(string("dod_find_account_succ_tips_text")));
        // The server keeps the last text per phone, so the recovered name is checked there.
        assertEquals("您的账号：player01", server.lastText("13800001111"));

        type("edt_login_mobile", "13900002222");
        click("get_button");
        waitFor(() -> text("textdesc").equals(string("DODSDK_MOBILE_IS_ACCOUNT_ERR")));

        type("edt_login_mobile", "13700003333");
        click("get_button");
        waitForToast("该手机未绑定账号");
    }

    @Test
    public void closeCancelsTheLogin() {
        start(false);
        // Closing is expected to finish the activity without a server round trip, so no waiting is
        // needed.
        click("close_lr");
        assertTrue(finished());
        assertEquals("", DodUserManager.getInstance().getLoginAccount());
    }

    @Test
    public void rememberedLoginLogsInAtTheNextStart() throws Exception {
        server.addAccount("player01", "secret1", "13800001111", "张三", "110101199001011234");
        start(false);
        type("edt_login_acc", "player01");
        type("edt_login_pwd", "secret1");
        agree();
        // Turns on remembering, so after cancelLogin the second start is expected to log player01
        // in with no input.
        click("checkRemberPwd");
        click("login_button");
        waitFor(this::finished);
        DodUserManager.getInstance().cancelLogin();

        start(false);
        waitFor(this::finished);
        assertEquals("player01", DodUserManager.getInstance().getLoginAccount());
    }

    @Test
    public void refusedQuickLoginOpensTheScreenOfItsType() throws Exception {
        server.addAccount("player01", "secret1", "13800001111", "张三", "110101199001011234");
        RuntimeEnvironment.getApplication().getSharedPreferences("dod_sdk_sp", 0).edit()
                .putString("dod_key_auto_complete_phone", "13800001111❣secret1").commit();
        start(false);
        agree();
        click("mobile_login");
        assertTrue(showing(DodMobileVerifyPwdFragment.class));
        click("login_button");
        waitFor(this::finished);
        DodUserManager.getInstance().cancelLogin();
        // A new server has no accounts or tokens, so the remembered quick login is refused. The
        // activity is then expected to open the screen of that login type instead of finishing.
        useServer(3600, 0, 0);

        start(false);
        waitForScreen(DodMobileVerifyPwdFragment.class);
        assertEquals("", DodUserManager.getInstance().getLoginAccount());
    }

    @Test
    public void firstLoginNeedsAnActivationCode() throws Exception {
        // With ACT123 required, create refuses a request without activeCode with NEED_ACTIVE. A
        // wrong code gets WRONG_ACTIVE_CODE, and the account is made only once ACT123 is sent.
        useServer(3600, 0, 0, "ACT123");
        register("newbie01", "secret1");
        waitForScreen(DodLoginActiveFragment.class);
        type("active_active_code_edit", "WRONG1");
        click("active_ok_btn");
        waitForToast("激活码错误");
        assertEquals("", DodUserManager.getInstance().getLoginAccount());
        type("active_active_code_edit", "ACT123");
        click("active_ok_btn");
        waitForScreen(DodAccountRealNameFragment.class);
        assertEquals("newbie01", DodUserManager.getInstance().getLoginAccount());
    }

    /**
     * Reads the account history from the SDK's own preferences; an unset key gives an empty
     * string.
     */
    private String history() {
        return DodCache.getInstance().getDodSharedPreferences().getString("dod_key_auto_complete_account", "");
    }
}
