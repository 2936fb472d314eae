/*
 * Confirmation screen for removing one saved login entry. Before showing it, the caller sets the
 * entry's index, type and account with setIndexPosInfo and the screen to call back with
 * setBackFragment. The account name is formatted into the prompt. Confirm asks the back fragment
 * to remove the entry and then refresh with that account, and either button closes this screen,
 * showing the one underneath again.
 */
package com.galrodex.dodsdk.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrodex.dodsdk.util.DodSdkUtils;
import com.galrodex.dodsdk.util.ResourceUtils;

/**
 * 询问是否删除一条登录记录；确认后由原界面删除该记录并刷新。
 */
public class DodAccountDeleteFragment extends DodLoginBaseFragment {

    /**
     * newInstance always returns this one shared instance, so each call to the setters overwrites
     * the values of the previous request.
     */
    private static DodAccountDeleteFragment dodAccountDeleteFragment;
    private TextView mConfirmBtn, mCancelBtn;
    private DodLoginBaseFragment mBackFragment;
    private int mIndex;
    private int mType;
    private String mAccount;

    public static DodAccountDeleteFragment newInstance() {
        if (dodAccountDeleteFragment == null) {
            dodAccountDeleteFragment = new DodAccountDeleteFragment();
        }
        return dodAccountDeleteFragment;
    }

    public void setIndexPosInfo(int index, int type, String account) {
        mIndex = index;
        mType = type;
        mAccount = account;
    }

    public void setBackFragment(DodLoginBaseFragment fragment) {
        mBackFragment = fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext, "dod_account_delete_tips_layout"), null);
        ((TextView) mView.findViewById(ResourceUtils.getId(mContext, "textView"))).setText(
                mContext.getResources().getString(ResourceUtils.getStringId(mContext, "dod_sdk_delete_desc_tips"), mAccount));
        mConfirmBtn = (TextView) mView.findViewById(ResourceUtils.getId(mContext, "tips_confirm"));
        mConfirmBtn.setOnClickListener(this);
        mCancelBtn = (TextView) mView.findViewById(ResourceUtils.getId(mContext, "tips_cancel"));
        mCancelBtn.setOnClickListener(this);
        return mView;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mConfirmBtn) {
            // mBackFragment must be set before the user confirms. The entry is removed first, then
            // the refresh runs.
            mBackFragment.RemoveAccountPwd(mIndex, mType);
            mBackFragment.onUpdate(mAccount);
        }
        // Reached for both buttons.
        DodSdkUtils.closeFragment(this, getFragmentManager());
    }
}
