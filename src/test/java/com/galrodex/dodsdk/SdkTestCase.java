package com.galrodex.dodsdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galrodex.dodsdk.api.DodCoreConfig;
import com.galrodex.dodsdk.api.DodUserManager;
import com.galrodex.dodsdk.util.ResourceUtils;
import com.galrodex.dodsdk.view.activity.DodLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.BooleanSupplier;

import signin.SignInServer;

/** The host's part: the stand-in server, DodCoreConfig pointed at it, DodLoginActivity started; the user's typing and touching. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {
    protected SignInServer server;
    protected DodLoginActivity activity;
    private ActivityController<DodLoginActivity> controller;

    @Before
    public void startServer() throws Exception {
        useServer(3600, 0, 0);
        DodUserManager.getInstance().cancelLogin();
    }

    /** A new stand-in with these settings in place of the one before, and DodCoreConfig pointed at it. */
    protected void useServer(int allowanceSeconds, int curfewFrom, int curfewTo, String... activeCodes) throws Exception {
        if (server != null) {
            server.stop();
        }
        server = new SignInServer(0, allowanceSeconds, curfewFrom, curfewTo, activeCodes);
        DodCoreConfig.ServerUrl = "http://127.0.0.1:" + server.getPort();
    }

    @After
    public void stopServer() {
        close();
        server.stop();
    }

    /** Starts DodLoginActivity as the host does, after the system has closed the one before. */
    protected void start(boolean accountCenter) {
        close();
        Intent intent = new Intent().putExtra(DodLoginActivity.ACCOUNT_CENTER, accountCenter);
        controller = Robolectric.buildActivity(DodLoginActivity.class, intent);
        activity = controller.setup().get();
        idle();
    }

    private void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The screen shown on top. */
    protected Fragment top() {
        List<Fragment> fragments = activity.getFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (!fragments.get(i).isHidden()) {
                return fragments.get(i);
            }
        }
        return null;
    }

    protected boolean showing(Class<?> screen) {
        return top() != null && top().getClass() == screen;
    }

    protected void waitForScreen(Class<?> screen) throws InterruptedException {
        waitFor(() -> showing(screen));
    }

    protected <T extends View> T view(String id) {
        return top().getView().findViewById(ResourceUtils.getId(activity, id));
    }

    protected String text(String id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected void type(String id, String text) {
        ((TextView) view(id)).setText(text);
    }

    protected void click(String id) {
        view(id).performClick();
        idle();
    }

    protected String string(String name, Object... args) {
        return activity.getString(ResourceUtils.getStringId(activity, name), args);
    }

    /** The text of the newest toast, plain or with the SDK's own view. */
    protected String toast() {
        if (ShadowToast.getLatestToast() == null) {
            return null;
        }
        View view = ShadowToast.getLatestToast().getView();
        return view instanceof TextView ? ((TextView) view).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    protected void waitForToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(toast()));
    }

    protected void agree() {
        if (!((CheckBox) view("CheckBoxxieyi")).isChecked()) {
            click("CheckBoxxieyi");
        }
    }

    /** Logs in on the login screen and waits for the server's answer. */
    protected void logIn(String account, String pwd) throws InterruptedException {
        start(false);
        type("edt_login_acc", account);
        type("edt_login_pwd", pwd);
        agree();
        click("login_button");
        waitFor(() -> account.equals(DodUserManager.getInstance().getLoginAccount()));
    }

    /** Registers a new account on the register screen. */
    protected void register(String account, String pwd) {
        start(false);
        agree();
        click("login_create_account");
        type("edt_login_acc", account);
        type("edt_login_pwd", pwd);
        type("edt_login_pwd_again", pwd);
        click("register_button");
    }

    /** The code that the stand-in last texted to this phone. */
    protected String code(String phone) {
        return server.lastText(phone).replace("验证码：", "");
    }

    /** A code that is not the one texted to this phone. */
    protected String wrongCode(String phone) {
        return code(phone).equals("000000") ? "111111" : "000000";
    }

    protected boolean finished() {
        return activity.isFinishing();
    }
}
