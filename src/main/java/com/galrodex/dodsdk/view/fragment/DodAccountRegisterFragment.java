/*
 * Registration form. The register button checks, in order, an account length of 5 to 16, a
 * password of at least 6 characters, and that both password fields match; it shows a toast for the
 * first check that fails. When all pass, it calls DodUserManager.register and shows a waiting
 * dialog that cannot be cancelled. The result arrives later through the listener. The back button
 * closes the screen and shows the one underneath. newInstance returns one shared instance.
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

import com.galrodex.dodsdk.api.DodUserManager;
import com.galrodex.dodsdk.util.DodSdkUtils;
import com.galrodex.dodsdk.util.ResourceUtils;
import com.galrodex.dodsdk.util.ToastUtil;

/**
 * 注册账号：账号 5-16 位，密码至少 6 位且两次一致。注册成功后按新注册账号登录。
 */
public class DodAccountRegisterFragment extends DodLoginBaseFragment {

    private static DodAccountRegisterFragment dodAccountRegisterFragment;
    private RelativeLayout mBackrl;
    private EditText mAccountEdit, mPwdEdit, mPwdAgainEdit;
    private Button mRegisterBtn;
    private final String key = "Account_Register";

    public static DodAccountRegisterFragment newInstance() {
        if (dodAccountRegisterFragment == null) {
            dodAccountRegisterFragment = new DodAccountRegisterFragment();
        }
        return dodAccountRegisterFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sets the inherited KEY to this screen's key each time the view is built.
        KEY = key;
        mView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext, "dod_account_register_layout"), null);
        init();
        return mView;
    }

    private void init() {
        mBackrl = (RelativeLayout) mView.findViewById(ResourceUtils.getId(mContext, "back_button_rl"));
        mBackrl.setOnClickListener(this);
        mAccountEdit = (EditText) mView.findViewById(ResourceUtils.getId(mContext, "edt_login_acc"));
        mPwdEdit = (EditText) mView.findViewById(ResourceUtils.getId(mContext, "edt_login_pwd"));
        mPwdAgainEdit = (EditText) mView.findViewById(ResourceUtils.getId(mContext, "edt_login_pwd_again"));
        // Both password fields mask their input.
        mPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mPwdAgainEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mRegisterBtn = (Button) mView.findViewById(ResourceUtils.getId(mContext, "register_button"));
        mRegisterBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mBackrl) {
            DodSdkUtils.closeFragment(this, getFragmentManager());
        } else if (v == mRegisterBtn) {
            String account = mAccountEdit.getText().toString();
            String pwd = mPwdEdit.getText().toString();
            // Counts characters: "abcd" (4) is rejected, 16 characters pass and 17 fail.
            if (account.length() < 5 || account.length() > 16) {
                ToastUtil.getInstance(mContext).showToast(ResourceUtils.getStringId(mContext, "dod_login_user_name_format_err"));
            } else if (pwd.length() < 6) {
                ToastUtil.getInstance(mContext).showToast(ResourceUtils.getStringId(mContext, "dod_set_pwd_first_pwd_desc"));
            } else if (!pwd.equals(mPwdAgainEdit.getText().toString())) {
                ToastUtil.getInstance(mContext).showToast(ResourceUtils.getStringId(mContext, "dod_login_set_pwd_check_error"));
            } else {
                // The request runs in the background and its reply is posted to the main thread,
                // so it cannot arrive before this handler has shown the dialog.
                DodUserManager.getInstance().register(account, pwd);
                // Cannot be cancelled, so it stays up until DodSdkUtils.hideProgressDialog is
                // called.
                DodSdkUtils.showProgressDialog(this, false);
            }
        }
    }
}
