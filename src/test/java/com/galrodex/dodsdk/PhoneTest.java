/*
 * Covers the phone flows against SignInServer: code login that creates an account and forces a
 * password, binding a phone from the account center, and changing a bound phone after verifying
 * the old one. Codes are read back from the server's kept texts with code. wrongCode returns six
 * digits that differ from the real code, so refusals can be checked.
 */
package com.galrodex.dodsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.galrodex.dodsdk.api.DodUserManager;
import com.galrodex.dodsdk.util.DodCache;
import com.galrodex.dodsdk.view.fragment.DodAccountCenterFragment;
import com.galrodex.dodsdk.view.fragment.DodMobileBindFragment;
import com.galrodex.dodsdk.view.fragment.DodMobileChangeFragment;
import com.galrodex.dodsdk.view.fragment.DodMobileLoginFragment;
import com.galrodex.dodsdk.view.fragment.DodMobileSetPasswordFragment;

import org.junit.Test;

public class PhoneTest extends SdkTestCase {
    @Test
    public void codeLoginOfANewPhoneMakesItSetAPassword() throws Exception {
        start(false);
        agree();
        click("mobile_login");
        assertTrue(showing(DodMobileLoginFragment.class));
        // Ten digits must be rejected with the invalid-number toast, while the eleven digits below
        // are sent.
        type("edt_login_mobile", "1380000111");
        click("mobile_get_verify_code_btn");
        assertEquals(string("dod_mobile_phone_num_invalid"), toast());
        type("edt_login_mobile", "13800001111");
        click("mobile_get_verify_code_btn");
        waitForToast(string("dod_send_sms_success"));
        // The send button must stay disabled after a successful send.
        assertFalse(view("mobile_get_verify_code_btn").isEnabled());
        type("edt_login_code", wrongCode("13800001111"));
        click("login_button");
        waitForToast("验证码错误");
        type("edt_login_code", code("13800001111"));
        click("login_button");
        // No account owns this phone, so the server creates one named by the phone with no
        // password and sets forceSetPwd. The test expects the back button to be hidden so a
        // password must be chosen.
        waitForScreen(DodMobileSetPasswordFragment.class);
        assertTrue(DodUserManager.getInstance().getUser().getForceSetPwd());
        assertEquals(View.INVISIBLE, view("back_button_rl").getVisibility());

        type("set_pwd_edit", "secret1");
        type("set_pwd_confirm_edit", "secret2");
        click("commit_button");
        assertEquals(string("dod_login_set_pwd_check_error"), toast());
        type("set_pwd_confirm_edit", "secret1");
        click("commit_button");
        waitFor(this::finished);
        assertEquals(string("dod_sdk_set_pwd_succ_text"), toast());
        // Phone history uses the same phone❣password format as account history.
        assertTrue(DodCache.getInstance().getDodSharedPreferences().getString("dod_key_auto_complete_phone", "")
                .startsWith("13800001111❣secret1"));
    }

    @Test
    public void bindPhoneFromTheAccountCenter() throws Exception {
        // player01 has no phone, so the center offers binding. 13900002222 already belongs to
        // player02, so binding it must fail with PHONE_TAKEN.
        server.addAccount("player01", "secret1", null, "张三", "110101199001011234");
        server.addAccount("player02", "secret2", "13900002222", "李四", "110101199001011234");
        logIn("player01", "secret1");
        start(true);
        assertEquals(string("dod_account_bing_moblie_text"), text("bing_mobile_tex"));
        click("bing_mobile_button");
        assertTrue(showing(DodMobileBindFragment.class));
        assertEquals(View.VISIBLE, view("back_button_rl").getVisibility());
        type("edt_login_mobile", "12345");
        click("mobile_get_verify_code_btn");
        assertEquals(string("dod_mobile_phone_num_invalid"), toast());

        type("edt_login_mobile", "13900002222");
        click("mobile_get_verify_code_btn");
        // This is checked right after the click, before the send toast arrives.
        assertFalse(view("mobile_get_verify_code_btn").isEnabled());
        waitForToast(string("dod_send_sms_success"));
        type("edt_login_code", code("13900002222"));
        click("get_button");
        waitForToast("该手机已绑定其他账号");

        type("edt_login_mobile", "13800001111");
        click("mobile_get_verify_code_btn");
        waitForToast(string("dod_send_sms_success"));
        type("edt_login_code", code("13800001111"));
        // The server keeps one code per phone, replaced by each sms request, so the latest text is
        // read.
        click("get_button");
        waitForScreen(DodAccountCenterFragment.class);
        assertEquals(string("dod_bind_mobile_sucess"), toast());
        assertEquals("13800001111", DodUserManager.getInstance().getBingPhone());
        // The center shows the bound phone with its middle four digits masked.
        assertEquals(string("dod_bing_phone_ok", "138****1111"), text("bing_mobile_tex"));
    }

    @Test
    public void changePhoneVerifiesTheOldOneThenBindsTheNewOne() throws Exception {
        server.addAccount("player01", "secret1", "13800001111", "张三", "110101199001011234");
        logIn("player01", "secret1");
        start(true);
        click("bing_mobile_button");
        // player01 already has a phone, so the same button opens the change screen, which shows
        // the masked number.
        assertTrue(showing(DodMobileChangeFragment.class));
        assertEquals(string("dod_change_mobile_have_bing_text", "138****1111"), text("edt_login_mobile"));
        click("mobile_get_verify_code_btn");
        waitForToast(string("dod_send_sms_success"));
        type("edt_login_code", wrongCode("13800001111"));
        click("get_button");
        waitForToast("验证码错误");
        type("edt_login_code", code("13800001111"));
        // The server's verifyMobile step sets phoneVerified only when the code matches and the
        // phone belongs to this account, and changeMobile refuses until then.
        click("get_button");
        // After verification the same screen is reused for the new phone: the button text changes
        // and the field is cleared.
        waitFor(() -> showing(DodMobileChangeFragment.class) && text("get_button").equals(string("dod_change_mobile_btn_text")));
        assertEquals("", text("edt_login_mobile"));
        click("mobile_get_verify_code_btn");
        assertEquals(string("dod_mobile_phone_num_invalid"), toast());
        assertTrue(view("mobile_get_verify_code_btn").isEnabled());
        assertEquals(DodMobileChangeFragment.class, DodMobileChangeFragment.newInstance().getClass());

        type("edt_login_mobile", "13700003333");
        click("mobile_get_verify_code_btn");
        // The test waits for the server's text rather than a toast, because the earlier success
        // toast already carries the same text and would match at once.
        waitFor(() -> server.lastText("13700003333") != null);
        type("edt_login_code", code("13700003333"));
        click("get_button");
        // changeMobile passes because the old phone was verified, and the server then clears
        // phoneVerified again.
        waitForScreen(DodAccountCenterFragment.class);
        assertEquals("13700003333", DodUserManager.getInstance().getBingPhone());
        assertEquals(string("dod_bing_phone_ok", "137****3333"), text("bing_mobile_tex"));
    }
}
