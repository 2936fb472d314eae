/*
 * Checks which screen DodLoginActivity opens for each value of the account-center extra, with no
 * user logged in after SdkTestCase's cancelLogin.
 */
package com.galrodex.dodsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galrodex.dodsdk.util.DodSdkUtils;
import com.galrodex.dodsdk.view.fragment.DodAccountCenterFragment;
import com.galrodex.dodsdk.view.fragment.DodAccountLoginFragment;

import org.junit.Test;

public class StartTest extends SdkTestCase {
    @Test
    public void loginModeShowsTheLoginScreen() {
        start(false);
        assertTrue(showing(DodAccountLoginFragment.class));
        assertTrue(DodSdkUtils.fragmentIsLogin());
        assertFalse(view("login_button").isEnabled());
    }

    @Test
    public void accountCenterModeShowsTheCenter() {
        start(true);
        assertTrue(showing(DodAccountCenterFragment.class));
        assertFalse(DodSdkUtils.fragmentIsLogin());
        // No one is logged in, so the greeting carries no name.
        assertEquals("Hi，", text("hiname"));
    }
}
