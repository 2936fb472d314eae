/*
 * Host activity for the SDK screens. onCreate stores itself in a static slot and in DodCache's
 * activity deque, saves the application context, inflates the root layout and picks the first
 * fragment from the ACCOUNT_CENTER extra. On a fresh start only, it adds that fragment and, for
 * the login screen, tries quickLogin; after recreation the framework restores the fragments.
 * onDestroy unregisters the activity.
 */
package com.galrodex.dodsdk.view.activity;

import android.app.Activity;
import android.os.Bundle;

import com.galrodex.dodsdk.api.DodUserManager;
import com.galrodex.dodsdk.util.DodCache;
import com.galrodex.dodsdk.util.DodSdkUtils;
import com.galrodex.dodsdk.util.ResourceUtils;
import com.galrodex.dodsdk.view.fragment.DodAccountCenterFragment;
import com.galrodex.dodsdk.view.fragment.DodAccountLoginFragment;
import com.galrodex.dodsdk.view.fragment.DodLoginBaseFragment;

/**
 * 游戏打开的 SDK 界面：默认是登录；intent 带 ACCOUNT_CENTER 为 true 时是用户中心。
 */
public class DodLoginActivity extends Activity {
    public static final String ACCOUNT_CENTER = "dod_account_center";
    private static DodLoginActivity dodLoginActivity;

    public static DodLoginActivity getDodLoginActivity() {
        return dodLoginActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dodLoginActivity = this;
        // Must come before quickLogin, which reads preferences through DodCache.
        DodCache.getInstance().setApplicationContext(getApplicationContext());
        DodCache.getInstance().getActivityRef().add(this);
        setContentView(ResourceUtils.getLayoutId(this, "dod_login_layout"));

        boolean accountCenter = getIntent().getBooleanExtra(ACCOUNT_CENTER, false);
        // Tells the fragments which mode they are running in.
        DodSdkUtils.setFragmentIsLogin(!accountCenter);
        DodLoginBaseFragment fragment = accountCenter ? DodAccountCenterFragment.newInstance()
                : DodAccountLoginFragment.newInstance();
        fragment.SetMask(findViewById(ResourceUtils.getId(this, "mask")));
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(ResourceUtils.getId(this, "rl_login_root"), fragment,
                    fragment.getClass().getName()).commit();
            if (!accountCenter) {
                DodUserManager.getInstance().quickLogin();
            }
        }
    }

    @Override
    protected void onDestroy() {
        DodCache.getInstance().getActivityRef().remove(this);
        // A newer instance may already own the slot; only this activity's own entry is cleared.
        if (dodLoginActivity == this) {
            dodLoginActivity = null;
        }
        super.onDestroy();
    }
}
