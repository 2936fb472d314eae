/*
 * Logs in with a phone number and an SMS code. The get-code button calls mobileLoginSendSms and
 * starts a countdown that keeps the button disabled. The login button sends the phone and a
 * six-character code to mobileCodeLogin. The countdown timer is the only state kept between
 * clicks, and onDestroyView cancels it. The password tab swaps this screen for
 * DodMobileVerifyPwdFragment in the rl_login_root container.
 */
package com.galrodex.dodsdk.view.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrodex.dodsdk.api.DodUserManager;
import com.galrodex.dodsdk.util.DodSdkUtils;
import com.galrodex.dodsdk.util.ResourceUtils;
import com.galrodex.dodsdk.util.ToastUtil;

/**
 * 手机验证码登录：先为输入的手机号获取验证码，再以手机号和 6 位验证码登录。
 */
public class DodMobileLoginFragment extends DodLoginBaseFragment {

    /**
     * Set on the first newInstance call and reused afterwards. Because the password tab is also
     * reused through its own newInstance, switching tabs moves between the same two objects.
     */
    private static DodMobileLoginFragment dodMobileLoginFragment;
    private RelativeLayout mBackrl;
    private EditText mPhoneEdit, mVerifyCodeEdit;
    private TextView mGetVerifyCodeBtn, mPwdLoginBtn;
    private Button mLoginBtn;
    private CountDownTimer mCountDownTimer;
    /**
     * Copied into the inherited KEY in onCreateView, so KEY names this screen from the time its
     * view is built. The password screen sets its own value the same way.
     */
    private final String key = "Mobile_Login";

    public static DodMobileLoginFragment newInstance() {
        if (dodMobileLoginFragment == null) {
            dodMobileLoginFragment = new DodMobileLoginFragment();
        }
        return dodMobileLoginFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        KEY = key;
        mView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext, "dod_mobile_login_layout"), null);
        mBackrl = (RelativeLayout) mView.findViewById(ResourceUtils.getId(mContext, "back_button_rl"));
        mBackrl.setOnClickListener(this);
        mPhoneEdit = (EditText) mView.findViewById(ResourceUtils.getId(mContext, "edt_login_mobile"));
        mVerifyCodeEdit = (EditText) mView.findViewById(ResourceUtils.getId(mContext, "edt_login_code"));
        mGetVerifyCodeBtn = (TextView) mView.findViewById(ResourceUtils.getId(mContext, "mobile_get_verify_code_btn"));
        mGetVerifyCodeBtn.setOnClickListener(this);
        mPwdLoginBtn = (TextView) mView.findViewById(ResourceUtils.getId(mContext, "pwd_tab_btn"));
        mPwdLoginBtn.setOnClickListener(this);
        mLoginBtn = (Button) mView.findViewById(ResourceUtils.getId(mContext, "login_button"));
        mLoginBtn.setOnClickListener(this);
        return mView;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The number is read for every click, before any branch, so the check below always sees
        // the current text.
        String phoneStr = mPhoneEdit.getText().toString();
        if (v == mBackrl) {
            DodSdkUtils.closeFragment(this, getFragmentManager());
        } else if (v == mPwdLoginBtn) {
            DodSdkUtils.removeToFragment(this, DodMobileVerifyPwdFragment.newInstance(), getFragmentManager(),
                    DodMobileVerifyPwdFragment.class.getName(), ResourceUtils.getId(mContext, "rl_login_root"));
        } else if (!DodSdkUtils.isPhoneNumberValid(phoneStr)) {
            ToastUtil.getInstance(mContext).showToast(ResourceUtils.getStringId(mContext, "dod_mobile_phone_num_invalid"));
        } else if (v == mGetVerifyCodeBtn) {
            DodUserManager.getInstance().mobileLoginSendSms(phoneStr);
            // The countdown starts as soon as the request is issued and does not wait for a reply
            // from the server.
            startCountDown();
        } else if (v == mLoginBtn) {
            String verifyCodeStr = mVerifyCodeEdit.getText().toString();
            // Only the length is checked. For example, "12345" and "1234567" both get the toast,
            // while any six characters, digits or not, are sent.
            if (verifyCodeStr.length() != 6) {
                ToastUtil.getInstance(mContext).showToast(ResourceUtils.getStringId(mContext, "dod_login_mobile_verify_desc"));
            } else {
                DodUserManager.getInstance().mobileCodeLogin(phoneStr, verifyCodeStr);
                DodSdkUtils.showProgressDialog(this, false);
            }
        }
    }

    /** 从 getRequestVerifyCodeTime 的秒数倒数，期间不能再获取验证码 */
    private void startCountDown() {
        // Disabling the button first stops a second request while the timer runs.
        mGetVerifyCodeBtn.setEnabled(false);
        // The duration is the server-given seconds times 1000, with a tick every second; for
        // example, 60 seconds gives 60000 ms. The long literal makes the multiplication happen in
        // long rather than int.
        mCountDownTimer = new CountDownTimer(DodUserManager.getInstance().getRequestVerifyCodeTime() * 1000L, 1000) {
            @Override
            public void onTick(long l) {
                // Integer division truncates, so 59400 ms remaining shows "59".
                mGetVerifyCodeBtn.setText("" + (int) (l / 1000));
            }

            @Override
            public void onFinish() {
                // Re-enables the button and restores its label, so a new code can be requested.
                mGetVerifyCodeBtn.setEnabled(true);
                mGetVerifyCodeBtn.setText(ResourceUtils.getStringId(mContext, "dod_get_verify_code"));
            }
        }.start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The timer is null when no code was requested on this view. Cancelling it stops onTick
        // and onFinish from writing to the button of a view that is gone.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }
}
