/*
 * Drives the SDK through logins against the test server and checks which screen each kind of
 * account reaches next. Each test adds accounts with a password, a phone, a real name and an ID,
 * some left null. It then logs in through the SdkTestCase helpers, waits for a fragment and
 * asserts on views, toasts, shared preferences and DodUserManager state. A setting that a test
 * switches on, such as the pay-show flag, is switched off again in a finally block.
 */
package com.galrodex.dodsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;

import com.galrodex.dodsdk.api.DodUserManager;
import com.galrodex.dodsdk.util.DodCache;
import com.galrodex.dodsdk.view.fragment.DodAccountLoginFragment;
import com.galrodex.dodsdk.view.fragment.DodFcmFullOnlineTimeFragment;
import com.galrodex.dodsdk.view.fragment.DodLoginBaseFragment;
import com.galrodex.dodsdk.view.fragment.DodMobileBindFragment;
import com.galrodex.dodsdk.view.fragment.DodMobileSetPasswordFragment;
import com.galrodex.dodsdk.view.fragment.DodNotAdultRelNameFragment;

import org.junit.Test;

public class AfterLoginTest extends SdkTestCase {
    /**
     * ID numbers for the adult and minor test accounts. The routing checks depend on how the
     * server classifies each one.
     */
    private static final String ADULT_ID = "110101199001011234";
    private static final String MINOR_ID = "110101201501011234";

    @Test
    public void routingFollowsWhatTheUserNeeds() throws Exception {
        // This account has no phone, so its login lands on the phone-binding screen. The minor
        // account has a phone, so it skips that screen.
        server.addAccount("nophone1", "secret1", null, "张三", ADULT_ID);
        server.addAccount("minor001", "secret1", "13800001111", "李四", MINOR_ID);
        logIn("nophone1", "secret1");
        waitForScreen(DodMobileBindFragment.class);
        assertEquals(View.VISIBLE, view("close_closebtn").getVisibility());
        click("close_closebtn");
        assertTrue(finished());

        logIn("minor001", "secret1");
        waitForScreen(DodNotAdultRelNameFragment.class);
        // No close action is set on this notice, so closing it ends the SDK screens, as the next
        // assertion checks.
        assertEquals(string("dod_not_adult_charge_tips"), text("textView"));
        click("close_closebtn");
        assertTrue(finished());
    }

    @Test
    public void unverifiedAccountWithNoTimeLeftSeesTheFullNotice() throws Exception {
        // With the server built this way, the account has no online time, which the last assertion
        // confirms.
        useServer(0, 0, 0);
        server.addAccount("player01", "secret1", "13800001111", null, null);
        logIn("player01", "secret1");
        waitForScreen(DodFcmFullOnlineTimeFragment.class);
        assertFalse(DodUserManager.getInstance().hasOnlineTime());
    }

    @Test
    public void quickLoginOfAPhoneAccountWithoutPasswordAsksForOne() throws Exception {
        // The login name is the phone number and the password is null, so the code login leads to
        // the set-password screen.
        server.addAccount("13800001111", null, "13800001111", "张三", ADULT_ID);
        start(false);
        agree();
        click("mobile_login");
        type("edt_login_mobile", "13800001111");
        click("mobile_get_verify_code_btn");
        waitFor(() -> server.lastText("13800001111") != null);
        type("edt_login_code", code("13800001111"));
        click("login_button");
        waitForScreen(DodMobileSetPasswordFragment.class);

        // A fresh start with the same user opens the set-password screen again, and the two values
        // below are read at that point.
        start(false);
        waitForScreen(DodMobileSetPasswordFragment.class);
        assertFalse(DodUserManager.getInstance().getUser().getForceSetPwd());
        assertEquals(1, DodUserManager.getInstance().getSetPwdType());
    }

    @Test
    public void payShowFinishesAtOnce() throws Exception {
        server.addAccount("player01", "secret1", null, null, null);
        start(false);
        ((DodLoginBaseFragment) top()).SetBasePayShow(true);
        try {
            logIn("player01", "secret1");
            // With the flag on, the login ends the SDK screens instead of opening another one.
            waitFor(this::finished);
        } finally {
            ((DodLoginBaseFragment) top()).SetBasePayShow(false);
        }
    }

    @Test
    public void eachLoginIsCountedAndTheReportResetsTheCount() throws Exception {
        server.addAccount("player01", "secret1", "13800001111", "张三", ADULT_ID);
        logIn("player01", "secret1");
        SharedPreferences sp = DodCache.getInstance().getDodSharedPreferences();
        // After an account login, the last-login flag holds Account_Login. That key's counter must
        // reach 0, and waitFor gives the report time to finish after logIn returns.
        assertEquals("Account_Login", sp.getString("login_key_flag", ""));
        waitFor(() -> sp.getInt("Account_Login", -1) == 0);
    }

    @Test
    public void logoutForgetsTheUserAndClosesTheScreens() throws Exception {
        server.addAccount("player01", "secret1", "13800001111", "张三", ADULT_ID);
        logIn("player01", "secret1");
        start(true);
        click("quit_button");
        assertTrue(finished());
        // Quitting shows the logout toast and empties the stored login account, so the next start
        // shows the account login screen.
        assertEquals(string("dod_account_logout_tips_text"), toast());
        assertEquals("", DodUserManager.getInstance().getLoginAccount());

        start(false);
        assertTrue(showing(DodAccountLoginFragment.class));
    }

    @Test
    public void limitedUserWithNoTimeLeftIsLoggedOut() throws Exception {
        useServer(0, 0, 0);
        server.addAccount("player01", "secret1", "13800001111", "张三", ADULT_ID);
        server.addAccount("minor001", "secret1", "13800002222", "李四", MINOR_ID);
        logIn("player01", "secret1");
        DodLoginBaseFragment screen = (DodLoginBaseFragment) top();
        // When no time is left, ShowFcmTips returns false for the adult. For the minor it returns
        // true and clears the login account.
        assertFalse(screen.ShowFcmTips(DodUserManager.getInstance().getUser()));
        logIn("minor001", "secret1");
        screen = (DodLoginBaseFragment) top();
        assertTrue(screen.ShowFcmTips(DodUserManager.getInstance().getUser()));
        assertEquals("", DodUserManager.getInstance().getLoginAccount());
    }
}
