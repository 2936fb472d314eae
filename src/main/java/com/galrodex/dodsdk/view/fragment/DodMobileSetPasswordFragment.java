/*
 * Lets the user choose a password. Commit first checks that the password has at least six
 * characters, then that the confirmation matches; only then does it call
 * DodUserManager.setPassword and show a progress dialog. mShowBack decides in onCreateView whether
 * the back row is visible. Back calls CloseMask before closing the fragment.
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
 * 设置密码：两次输入一致且至少 6 位后提交。返回键只在 setShowBack(true) 之后显示。
 */
public class DodMobileSetPasswordFragment extends DodLoginBaseFragment {

    /**
     * Set on the first newInstance call and shared afterwards, so a value passed to setShowBack
     * stays for every later showing until it is changed.
     */
    private static DodMobileSetPasswordFragment dodMobileSetPasswordFragment;
    private RelativeLayout mBackrl;
    private EditText mPwdEdit, mPwdConfirmEdit;
    private Button mCommitBtn;
    /**
     * Read only in onCreateView, so setShowBack must be called before the view is built to have
     * any effect.
     */
    private boolean mShowBack = false;

    public static DodMobileSetPasswordFragment newInstance() {
        if (dodMobileSetPasswordFragment == null) {
            dodMobileSetPasswordFragment = new DodMobileSetPasswordFragment();
        }
        return dodMobileSetPasswordFragment;
    }

    public void setShowBack(boolean showBack) {
        mShowBack = showBack;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext, "dod_mobile_login_set_password_layout"), null);
        mBackrl = (RelativeLayout) mView.findViewById(ResourceUtils.getId(mContext, "back_button_rl"));
        mBackrl.setOnClickListener(this);
        // INVISIBLE hides the back row but keeps its space in the layout. An invisible view gets
        // no touches, so its listener cannot fire.
        mBackrl.setVisibility(mShowBack ? View.VISIBLE : View.INVISIBLE);
        mPwdEdit = (EditText) mView.findViewById(ResourceUtils.getId(mContext, "set_pwd_edit"));
        mPwdConfirmEdit = (EditText) mView.findViewById(ResourceUtils.getId(mContext, "set_pwd_confirm_edit"));
        // Both fields hide their text as passwords.
        mPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mPwdConfirmEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mCommitBtn = (Button) mView.findViewById(ResourceUtils.getId(mContext, "commit_button"));
        mCommitBtn.setOnClickListener(this);
        return mView;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mBackrl) {
            CloseMask();
            DodSdkUtils.closeFragment(this, getFragmentManager());
        } else if (v == mCommitBtn) {
            String pwd = mPwdEdit.getText().toString();
            // Length is tested before equality, so "new1" typed in both fields gets the length
            // toast, not the mismatch one. Nothing is trimmed, so spaces count toward the six
            // characters.
            if (pwd.length() < 6) {
                ToastUtil.getInstance(mContext).showToast(ResourceUtils.getStringId(mContext, "dod_set_pwd_first_pwd_desc"));
            } else if (!pwd.equals(mPwdConfirmEdit.getText().toString())) {
                ToastUtil.getInstance(mContext).showToast(ResourceUtils.getStringId(mContext, "dod_login_set_pwd_check_error"));
            } else {
                DodUserManager.getInstance().setPassword(pwd);
                DodSdkUtils.showProgressDialog(this, false);
            }
        }
    }
}
