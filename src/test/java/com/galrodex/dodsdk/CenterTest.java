/*
 * Exercises the account center, the real-name forms and the play-time screens against the test
 * server through the SdkTestCase helpers. Tests log in, open screens, type and click by view name,
 * then check texts, visibility, toasts, started intents and DodUserManager state. DodCoreConfig
 * URLs are pointed at the local server where a screen loads or opens one. Settings made on shared
 * fragments are reset in finally blocks so later tests start without them.
 */
package com.galrodex.dodsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.galrodex.dodsdk.api.DodCoreConfig;
import com.galrodex.dodsdk.api.DodUserManager;
import com.galrodex.dodsdk.callback.DodAction;
import com.galrodex.dodsdk.util.DodSdkUtils;
import com.galrodex.dodsdk.util.ResourceUtils;
import com.galrodex.dodsdk.view.fragment.DodAccountCenterFragment;
import com.galrodex.dodsdk.view.fragment.DodAccountRealNameAgainFragment;
import com.galrodex.dodsdk.view.fragment.DodAccountRealNameFragment;
import com.galrodex.dodsdk.view.fragment.DodFcmFullOnlineTimeFragment;
import com.galrodex.dodsdk.view.fragment.DodMaskTipsFragment;
import com.galrodex.dodsdk.view.fragment.DodMobileBindFragment;
import com.galrodex.dodsdk.view.fragment.DodMobileSetPasswordFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class CenterTest extends SdkTestCase {
    /**
     * An ID the server classifies as adult; the real-name and routing checks rely on that.
     */
    private static final String ADULT_ID = "110101199001011234";

    @Test
    public void centerShowsTheMaskedPhoneAndNameAndCanHideQuit() throws Exception {
        server.addAccount("player01", "secret1", "13800001111", "张三", ADULT_ID);
        logIn("player01", "secret1");
        // The setting is made on the object newInstance returns and is restored in the finally
        // block, even when start fails.
        DodAccountCenterFragment.newInstance().setShowQuit(false);
        try {
            start(true);
        } finally {
            DodAccountCenterFragment.newInstance().setShowQuit(true);
        }
        assertEquals("Hi，player01", text("hiname"));
        // The phone keeps its first three and last four digits with four stars between. The name
        // keeps its first character and stars out the rest.
        assertEquals(string("dod_bing_phone_ok", "138****1111"), text("bing_mobile_tex"));
        assertEquals(string("dod_bing_id_ok", "张**"), text("bang_name_tex"));
        // The real-name button is disabled once a real name is on record.
        assertFalse(view("id_renzheng_button").isEnabled());
        assertEquals(View.INVISIBLE, view("quit_button").getVisibility());
    }

    @Test
    public void realNameFromTheCenterChecksTheFormAndShowsTheName() throws Exception {
        // The account has a phone but no real name, so the center's real-name button stays usable.
        server.addAccount("player01", "secret1", "13800001111", null, null);
        logIn("player01", "secret1");
        start(true);
        click("id_renzheng_button");
        assertTrue(showing(DodAccountRealNameFragment.class));
        assertEquals(View.VISIBLE, view("back_button_rl").getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(ResourceUtils.getId(activity, "mask")).getVisibility());
        // A Latin-letter name is rejected with the name error before the ID is looked at.
        type("edt_login_acc", "Wang");
        click("commit_button");
        assertEquals(string("dod_account_center_realname_nameerror"), toast());
        type("edt_login_acc", "王小明");
        // A 17-character ID gets the ID error. The 18-character one ending in X passes and opens
        // the confirmation panel, which echoes the name and ID.
        type("edt_login_pwd", "11010119900101123");
        click("commit_button");
        assertEquals(string("dod_account_center_realname_iderror"), toast());
        type("edt_login_pwd", "11010119900101123X");
        click("commit_button");
        assertEquals(View.VISIBLE, view("submit_info_new").getVisibility());
        assertEquals(string("dod_account_center_realname_commit_tips_content", "王小明", "11010119900101123X"), text("textView5"));
        // Confirming submits the form, returns to the center and shows the new name masked.
        click("tv_confirm");
        waitForScreen(DodAccountCenterFragment.class);
        assertEquals(string("dod_sdk_set_real_name_ok"), toast());
        assertEquals(string("dod_bing_id_ok", "王**"), text("bang_name_tex"));
    }

    @Test
    public void closingTheRealNameFormWarnsThenGoesToPhoneBinding() throws Exception {
        register("newbie01", "secret1");
        waitForScreen(DodAccountRealNameFragment.class);
        assertEquals(string("dod_account_center_realname_desc_text"), text("textdesc"));
        click("close_closebtn");
        assertEquals(View.VISIBLE, view("renzheng_tips").getVisibility());
        // The tips confirm button only hides the warning and stays on the form. Cancelling the
        // warning on the second close moves on to phone binding.
        click("tips_confirm");
        assertEquals(View.INVISIBLE, view("renzheng_tips").getVisibility());
        click("close_closebtn");
        click("tips_cancel");
        assertTrue(showing(DodMobileBindFragment.class));
    }

    @Test
    public void realNameForPaymentLeavesAtOnce() throws Exception {
        server.addAccount("player01", "secret1", "13800001111", null, null);
        logIn("player01", "secret1");
        start(true);
        DodAccountRealNameFragment form = DodAccountRealNameFragment.newInstance();
        // Only payShow is reset in the finally block; showClose stays set on the shared form.
        form.setPayShow(true);
        form.setShowClose(true);
        try {
            DodSdkUtils.showFragment(form, activity.getFragmentManager(), "pay", ResourceUtils.getId(activity, "rl_login_root"));
            idle();
            assertEquals(string("dodsdk_pay_relname_tips"), text("textdesc"));
            click("close_closebtn");
            assertTrue(finished());
        } finally {
            form.setPayShow(false);
        }
    }

    @Test
    public void realNameAgainLeavesOnlyWithTimeLeft() throws Exception {
        // The URL is set before login so the real-name-again screen loads it into its web view.
        DodCoreConfig.FcmUrl = "http://127.0.0.1:" + server.getPort() + "/fcm";
        server.addAccount("player01", "secret1", "13800001111", null, null);
        logIn("player01", "secret1");
        waitForScreen(DodAccountRealNameAgainFragment.class);
        assertEquals(DodCoreConfig.FcmUrl, shadowOf((WebView) view("webcontent")).getLastLoadedUrl());
        // With online time left, cancelling this form ends the SDK screens. The full-notice test
        // shows the opposite when no time is left.
        click("tips_cancel");
        assertTrue(finished());
    }

    @Test
    public void onlineTimeFullNoticeOpensTheDetailAndTheForm() throws Exception {
        useServer(0, 0, 0);
        DodCoreConfig.FcmDetailUrl = "http://127.0.0.1:" + server.getPort() + "/detail";
        server.addAccount("player01", "secret1", "13800001111", null, null);
        logIn("player01", "secret1");
        waitForScreen(DodFcmFullOnlineTimeFragment.class);
        // Cancel on the full notice starts an ACTION_VIEW intent for the detail URL; confirm opens
        // the real-name-again form.
        click("tips_cancel");
        Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(DodCoreConfig.FcmDetailUrl, viewer.getDataString());

        click("tips_confirm");
        assertTrue(showing(DodAccountRealNameAgainFragment.class));
        // Without online time, cancelling the form only shows a toast and keeps the screens open.
        click("tips_cancel");
        assertEquals(string("dod_do_login_invaild_tips_text"), toast());
        assertFalse(finished());
        // Filling and confirming the form, then confirming the panel, ends the SDK screens and
        // stores the certified name.
        type("edt_login_acc", "王小明");
        type("edt_login_pwd", ADULT_ID);
        click("tips_confirm");
        click("tv_confirm");
        waitFor(this::finished);
        assertEquals("王小明", DodUserManager.getInstance().getCertificName());
    }

    @Test
    public void curfewKeepsTheRealNameAgainFormOpen() throws Exception {
        // With these server values the full notice still appears. Cancelling the real-name-again
        // form then gives the not-time-to-game toast, not the invalid-login one.
        useServer(3600, 0, 24);
        server.addAccount("player01", "secret1", "13800001111", null, null);
        logIn("player01", "secret1");
        waitForScreen(DodFcmFullOnlineTimeFragment.class);
        click("tips_confirm");
        click("tips_cancel");
        assertEquals(string("dod_not_time_togame_tips"), toast());
    }

    @Test
    public void playTimeMaskShowsTheMinutesLeftAndRefreshes() throws Exception {
        DodCoreConfig.FcmDetailUrl = "http://127.0.0.1:" + server.getPort() + "/detail";
        server.addAccount("player01", "secret1", "13800001111", "张三", "110101201501011234");
        logIn("player01", "secret1");
        start(true);
        // A one-element array lets the lambda record that the close handler ran.
        boolean[] closed = {false};
        showMask(DodMaskTipsFragment.MaskShowTipsType.onlineLeftType, () -> closed[0] = true);
        String before = text("tips_txt");
        // The text shows minutes as the left seconds divided by 60 with truncation; for example,
        // 5400 seconds shows 90.
        assertEquals(string("dod_account_left_gametime", DodUserManager.getInstance().getLeftGameTime() / 60), before);
        // Moving the main looper on 150 seconds must change the text at least once while the mask
        // is showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(150));
        assertNotEquals(before, text("tips_txt"));
        assertEquals(string("dod_account_left_gametime", DodUserManager.getInstance().getLeftGameTime() / 60), text("tips_txt"));
        click("tips_detail");
        assertEquals(DodCoreConfig.FcmDetailUrl, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        // Closing runs the given handler and leaves the SDK screens open.
        click("tips_close");
        assertTrue(closed[0]);
        assertFalse(finished());
        showMask(DodMaskTipsFragment.MaskShowTipsType.noAdultType, null);
        assertEquals(string("dod_limit_user_gametime_tips"), text("tips_txt"));
        // This mask's text is captured before the fragment is closed. The unchanged text after 150
        // more seconds shows that refreshing stops once the mask is closed.
        DodMaskTipsFragment dismissed = showMask(DodMaskTipsFragment.MaskShowTipsType.onlineLeftType, null);
        TextView shown = view("tips_txt");
        String shownText = shown.getText().toString();
        DodSdkUtils.closeFragment(dismissed, activity.getFragmentManager());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(150));
        assertEquals(shownText, shown.getText().toString());
    }

    /** Shows the play-time mask over the screen, as a caller does. */
    private DodMaskTipsFragment showMask(DodMaskTipsFragment.MaskShowTipsType type, DodAction.Action finishHandler) {
        // A new object is made for each call, so each mask carries its own type and handler.
        DodMaskTipsFragment mask = new DodMaskTipsFragment();
        mask.SetShowType(type, finishHandler);
        // The mask goes into rl_login_root_tips rather than the rl_login_root container that the
        // login screens use.
        DodSdkUtils.showFragment(mask, activity.getFragmentManager(), "mask", ResourceUtils.getId(activity, "rl_login_root_tips"));
        idle();
        return mask;
    }

    @Test
    public void setPasswordFromTheCenterUpdatesHistoryAndGoesBack() throws Exception {
        server.addAccount("player01", "secret1", "13800001111", "张三", ADULT_ID);
        logIn("player01", "secret1");
        start(true);
        click("id_pwd_button");
        assertTrue(showing(DodMobileSetPasswordFragment.class));
        assertEquals(View.VISIBLE, view("back_button_rl").getVisibility());
        // Four characters fail the six-character minimum even though both fields match.
        type("set_pwd_edit", "new1");
        type("set_pwd_confirm_edit", "new1");
        click("commit_button");
        assertEquals(string("dod_set_pwd_first_pwd_desc"), toast());
        type("set_pwd_edit", "newpass1");
        type("set_pwd_confirm_edit", "newpass1");
        click("commit_button");
        // Success returns to the center with the success toast.
        waitForScreen(DodAccountCenterFragment.class);
        assertEquals(string("dod_sdk_set_pwd_succ_text"), toast());

        start(false);
        // The login screen is prefilled with the new password, so the stored history was updated.
        // The login that follows uses that password.
        assertEquals("newpass1", text("edt_login_pwd"));
        logIn("player01", "newpass1");
    }
}
