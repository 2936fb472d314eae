/*
 * Shows the user agreement. The agree button records consent through
 * DodUserManager.setagreeXie(true) and closes the screen. Back closes it without touching the
 * stored flag.
 */
package com.galrodex.dodsdk.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.galrodex.dodsdk.api.DodUserManager;
import com.galrodex.dodsdk.util.DodSdkUtils;
import com.galrodex.dodsdk.util.ResourceUtils;

/**
 * 用户协议：同意后回到登录界面时协议框为勾选。
 */
public class DodXieyiFragment extends DodLoginBaseFragment {

    /**
     * Set on the first newInstance call and returned by every later one, so every caller shares
     * one fragment object.
     */
    private static DodXieyiFragment dodXieyiFragment;
    private RelativeLayout mBackrl;
    private Button mAgreeBtn;

    public static DodXieyiFragment newInstance() {
        if (dodXieyiFragment == null) {
            dodXieyiFragment = new DodXieyiFragment();
        }
        return dodXieyiFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext, "dod_xieyi_layout"), null);
        mBackrl = (RelativeLayout) mView.findViewById(ResourceUtils.getId(mContext, "back_button_rl"));
        mBackrl.setOnClickListener(this);
        mAgreeBtn = (Button) mView.findViewById(ResourceUtils.getId(mContext, "tongyi_button"));
        mAgreeBtn.setOnClickListener(this);
        return mView;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mAgreeBtn) {
            DodUserManager.getInstance().setagreeXie(true);
        }
        // Runs for every click that reaches this method, after the agree check, so agree and back
        // both close the screen.
        DodSdkUtils.closeFragment(this, getFragmentManager());
    }
}
