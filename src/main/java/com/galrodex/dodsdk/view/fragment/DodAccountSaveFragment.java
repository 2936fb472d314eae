/*
 * Shows the guest account that was just generated and lets the player go on. onCreateView reads
 * the current user from DodUserManager and fills the textView with the formatted save-tips string,
 * login name first and password second. The save button hands the same current user to the
 * inherited loginTips, which carries on with the post-login flow.
 */
package com.galrodex.dodsdk.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galrodex.dodsdk.api.DodSDKUser;
import com.galrodex.dodsdk.api.DodUserManager;
import com.galrodex.dodsdk.util.ResourceUtils;

/**
 * 游客账号生成后显示账号和密码，继续后按当前用户走登录后的流程。
 */
public class DodAccountSaveFragment extends DodLoginBaseFragment {

    private Button mSaveBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext, "dod_account_save_layout"), null);
        DodSDKUser user = DodUserManager.getInstance().getUser();
        ((TextView) mView.findViewById(ResourceUtils.getId(mContext, "textView"))).setText(mContext.getResources().getString(
                ResourceUtils.getStringId(mContext, "dod_save_photo_desc_text"), user.getLoginName(), user.getUserPwd()));
        mSaveBtn = (Button) mView.findViewById(ResourceUtils.getId(mContext, "save_button"));
        mSaveBtn.setOnClickListener(this);
        return mView;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mSaveBtn) {
            // The user is read again at click time, so loginTips gets whatever DodUserManager
            // holds when the button is pressed, not a copy kept from onCreateView.
            loginTips(DodUserManager.getInstance().getUser());
        }
    }
}
