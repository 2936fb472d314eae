/*
 * Asks the server to text a forgotten account to a phone number. A send click checks the typed
 * number, calls DodUserManager.findAccount and shows a progress dialog. The reply comes back later
 * through onUpdate, which writes either the success text or the server's own message into the
 * result line. Back closes the fragment through DodSdkUtils.
 */
package com.galrodex.dodsdk.view.fragment;

import android.os.Bundle;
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
 * 找回账号：服务器把账号以短信发到绑定的手机，结果由 onUpdate 显示。
 */
public class DodFindAccountPwdFragment extends DodLoginBaseFragment {

    /**
     * Set on the first newInstance call and returned by every later one, so all callers share one
     * fragment object and its fields.
     */
    private static DodFindAccountPwdFragment dodFindAccountPwdFragment;
    private RelativeLayout mBackrl;
    private EditText mPhoneEdit;
    private Button mSendBtn;
    private TextView mResultTxt;

    public static DodFindAccountPwdFragment newInstance() {
        if (dodFindAccountPwdFragment == null) {
            dodFindAccountPwdFragment = new DodFindAccountPwdFragment();
        }
        return dodFindAccountPwdFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext, "dod_find_account_pwd_layout"), null);
        mBackrl = (RelativeLayout) mView.findViewById(ResourceUtils.getId(mContext, "back_button_rl"));
        mBackrl.setOnClickListener(this);
        mPhoneEdit = (EditText) mView.findViewById(ResourceUtils.getId(mContext, "edt_login_mobile"));
        mSendBtn = (Button) mView.findViewById(ResourceUtils.getId(mContext, "get_button"));
        mSendBtn.setOnClickListener(this);
        mResultTxt = (TextView) mView.findViewById(ResourceUtils.getId(mContext, "textdesc"));
        return mView;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mBackrl) {
            DodSdkUtils.closeFragment(this, getFragmentManager());
        } else if (v == mSendBtn) {
            // The number is checked as typed, without trimming, so surrounding spaces are left to
            // isPhoneNumberValid to accept or reject.
            String phoneStr = mPhoneEdit.getText().toString();
            if (!DodSdkUtils.isPhoneNumberValid(phoneStr)) {
                ToastUtil.getInstance(mContext).showToast(ResourceUtils.getStringId(mContext, "dod_mobile_phone_num_invalid"));
            } else {
                // The request is sent before the dialog is shown, and nothing in this class
                // dismisses the dialog. The click writes no result text; only onUpdate does.
                DodUserManager.getInstance().findAccount(phoneStr);
                DodSdkUtils.showProgressDialog(this, false);
            }
        }
    }

    /** "1" 表示账号已发到手机，其余是要显示的信息 */
    @Override
    public void onUpdate(String msg) {
        if ("1".equals(msg)) {
            // setText with a resource id shows the looked-up string. Any other message, even an
            // empty one, goes to the result line unchanged.
            mResultTxt.setText(ResourceUtils.getStringId(mContext, "dod_find_account_succ_tips_text"));
        } else {
            mResultTxt.setText(msg);
        }
    }
}
