/*
 * Collects the activation code for a login that the server asked to activate. The OK click trims
 * the input and rejects an empty code with a toast. Otherwise it passes the code to
 * DodUserManager.active and shows a progress dialog. Back closes the fragment through DodSdkUtils.
 */
package com.galrodex.dodsdk.view.fragment;

import android.os.Bundle;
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
 * 激活码：服务器要求激活的登录在输入正确的激活码后完成。
 */
public class DodLoginActiveFragment extends DodLoginBaseFragment {

    /**
     * Set on the first newInstance call and returned by every later one, so every caller shares
     * one fragment object.
     */
    private static DodLoginActiveFragment dodLoginActiveFragment;
    private RelativeLayout mBackrl;
    private EditText mCodeEdit;
    private Button mOkBtn;

    public static DodLoginActiveFragment newInstance() {
        if (dodLoginActiveFragment == null) {
            dodLoginActiveFragment = new DodLoginActiveFragment();
        }
        return dodLoginActiveFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext, "dod_active_game_layout"), null);
        mBackrl = (RelativeLayout) mView.findViewById(ResourceUtils.getId(mContext, "back_button_rl"));
        mBackrl.setOnClickListener(this);
        mCodeEdit = (EditText) mView.findViewById(ResourceUtils.getId(mContext, "active_active_code_edit"));
        mOkBtn = (Button) mView.findViewById(ResourceUtils.getId(mContext, "active_ok_btn"));
        mOkBtn.setOnClickListener(this);
        return mView;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mBackrl) {
            DodSdkUtils.closeFragment(this, getFragmentManager());
        } else if (v == mOkBtn) {
            // Trimming first means a code made only of spaces counts as empty and is never sent.
            // No other format check is made on the code.
            String code = mCodeEdit.getText().toString().trim();
            if (code.isEmpty()) {
                ToastUtil.getInstance(mContext).showToast(ResourceUtils.getStringId(mContext, "dod_login_input_active_code"));
            } else {
                DodUserManager.getInstance().active(code);
                // The dialog is shown after the request is issued, and this class never dismisses
                // it.
                DodSdkUtils.showProgressDialog(this, false);
            }
        }
    }
}
