/*
 * Shows a two-button prompt: tips_cancel opens DodCoreConfig.FcmDetailUrl outside the app and
 * leaves this screen in place, while tips_confirm replaces it with a new
 * DodAccountRealNameAgainFragment inside the rl_login_root container.
 */
package com.galrodex.dodsdk.view.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrodex.dodsdk.api.DodCoreConfig;
import com.galrodex.dodsdk.util.DodSdkUtils;
import com.galrodex.dodsdk.util.ResourceUtils;

public class DodFcmFullOnlineTimeFragment extends DodLoginBaseFragment {

    private TextView mCancelBtn, mSubmitBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext, "dod_login_invaild_realname_olduser_layout"), null);
        init();
        return mView;
    }

    private void init() {
        mSubmitBtn = (TextView)mView.findViewById(ResourceUtils.getId(mContext, "tips_confirm"));
        mSubmitBtn.setOnClickListener(this);

        mCancelBtn = (TextView)mView.findViewById(ResourceUtils.getId(mContext, "tips_cancel"));
        mCancelBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The two checks are independent ifs, and a click on any other view does nothing here
        // beyond super.onClick.
        if(v == mCancelBtn){
            Intent intent= new Intent( );
            intent.setData( Uri.parse( DodCoreConfig.FcmDetailUrl )) ;
            intent.setAction(Intent.ACTION_VIEW);
            // NEW_TASK lets startActivity launch the viewer even when mContext is not an Activity;
            // the system picks the ACTION_VIEW handler for the URL.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);

        }
        if(v == mSubmitBtn){
            // A fresh instance is created on each click, so the entry screen starts with empty
            // fields.
            DodAccountRealNameAgainFragment fragment = new DodAccountRealNameAgainFragment();
            DodSdkUtils.removeToFragment(this, fragment, getFragmentManager(), DodAccountRealNameAgainFragment.class.getName(), ResourceUtils.getId(mContext, "rl_login_root"));
        }
    }
}
