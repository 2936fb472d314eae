/*
 * Shows a notice for an account that the login flow treats as not adult, with a single close
 * control. A caller can pass an action through setCloseAction before close is clicked. Closing
 * runs that action, or the inherited finish() when no action was given.
 */
package com.galrodex.dodsdk.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.galrodex.dodsdk.callback.DodAction;
import com.galrodex.dodsdk.util.ResourceUtils;

/**
 * 未成年提示；关闭时执行 setCloseAction 给的动作，没有动作则结束。
 */
public class DodNotAdultRelNameFragment extends DodLoginBaseFragment {

    private RelativeLayout mCloserl;
    /**
     * Null until setCloseAction is called. This class has no shared newInstance, so each new
     * object starts without an action.
     */
    private DodAction.Action mCloseAction;

    public void setCloseAction(DodAction.Action action) {
        mCloseAction = action;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext, "dod_account_shiming_invalid_tips_layout"), null);
        mCloserl = (RelativeLayout) mView.findViewById(ResourceUtils.getId(mContext, "close_closebtn"));
        mCloserl.setOnClickListener(this);
        return mView;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mCloserl) {
            if (mCloseAction == null) {
                // The after-login test relies on this path: a minor's notice, shown with no action
                // set, ends the SDK screens when closed.
                finish();
            } else {
                mCloseAction.invoke();
            }
        }
    }
}
