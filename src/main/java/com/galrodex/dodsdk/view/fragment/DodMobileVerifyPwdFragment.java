/*
 * Logs in with a phone number and a password. When the view is built, the inherited
 * initAutoCompleteAccounts fills mAccount_pwd with stored phone logins. The first entry is split
 * by mFenge to prefill the phone and, when present, the password. Login checks the phone, rejects
 * an empty password, then calls mobilePwdLogin and shows a progress dialog. The code tab swaps
 * back to DodMobileLoginFragment.
 */
package com.galrodex.dodsdk.view.fragment;

import android.os.Bundle;
import android.text.InputType;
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
 * 手机号加密码登录，手机号和密码取自手机登录记录的第一条。
 */
public class DodMobileVerifyPwdFragment extends DodLoginBaseFragment {

    /**
     * Set on the first newInstance call and returned by every later one, so every caller shares
     * one fragment object.
     */
    private static DodMobileVerifyPwdFragment dodMobileVerifyPwdFragment;
    private RelativeLayout mBackrl;
    private EditText mPhoneEdit, mPwdEdit;
    private TextView mCodeLoginBtn;
    private Button mLoginBtn;
    /**
     * Copied into the inherited KEY in onCreateView, so KEY names this screen once its view
     * exists.
     */
    private final String key = "Mobile_Pwd_Login";

    public static DodMobileVerifyPwdFragment newInstance() {
        if (dodMobileVerifyPwdFragment == null) {
            dodMobileVerifyPwdFragment = new DodMobileVerifyPwdFragment();
        }
        return dodMobileVerifyPwdFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        KEY = key;
        mView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext, "dod_mobile_login_verify_password_layout"), null);
        mBackrl = (RelativeLayout) mView.findViewById(ResourceUtils.getId(mContext, "back_button_rl"));
        mBackrl.setOnClickListener(this);
        mPhoneEdit = (EditText) mView.findViewById(ResourceUtils.getId(mContext, "edt_login_mobile"));
        mPwdEdit = (EditText) mView.findViewById(ResourceUtils.getId(mContext, "edt_login_pwd"));
        mPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mCodeLoginBtn = (TextView) mView.findViewById(ResourceUtils.getId(mContext, "code_tab_btn"));
        mCodeLoginBtn.setOnClickListener(this);
        mLoginBtn = (Button) mView.findViewById(ResourceUtils.getId(mContext, "login_button"));
        mLoginBtn.setOnClickListener(this);

        initAutoCompleteAccounts(TYPE_AUTO_PHONE);
        // When no entry is stored, both fields keep whatever the layout gives them.
        if (mAccount_pwd.size() > 0) {
            // String.split treats mFenge as a regular expression and drops trailing empty parts.
            // An entry with an empty password therefore yields one element, and only the phone is
            // filled.
            String[] info = mAccount_pwd.get(0).split(mFenge);
            mPhoneEdit.setText(info[0]);
            if (info.length > 1) {
                mPwdEdit.setText(info[1]);
            }
        }
        return mView;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mBackrl) {
            DodSdkUtils.closeFragment(this, getFragmentManager());
        } else if (v == mCodeLoginBtn) {
            DodSdkUtils.removeToFragment(this, DodMobileLoginFragment.newInstance(), getFragmentManager(),
                    DodMobileLoginFragment.class.getName(), ResourceUtils.getId(mContext, "rl_login_root"));
        } else if (v == mLoginBtn) {
            String phoneStr = mPhoneEdit.getText().toString();
            String pwdStr = mPwdEdit.getText().toString();
            // The phone is checked before the password. A password made of spaces is not empty and
            // is sent as typed.
            if (!DodSdkUtils.isPhoneNumberValid(phoneStr)) {
                ToastUtil.getInstance(mContext).showToast(ResourceUtils.getStringId(mContext, "dod_mobile_phone_num_invalid"));
            } else if (pwdStr.isEmpty()) {
                ToastUtil.getInstance(mContext).showToast(ResourceUtils.getStringId(mContext, "invalid_pwd_empty"));
            } else {
                DodUserManager.getInstance().mobilePwdLogin(phoneStr, pwdStr);
                DodSdkUtils.showProgressDialog(this, false);
            }
        }
    }
}
