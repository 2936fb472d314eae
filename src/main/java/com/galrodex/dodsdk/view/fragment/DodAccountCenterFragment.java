/*
 * Builds the account-center panel: it shows the logged-in account name, the masked bound phone and
 * real-name state, and buttons to close, log out, bind or change the phone, verify real name and
 * set a password. Data comes from DodUserManager; updateBtnStatus rewrites the labels and button
 * states from it when the view is built, when the fragment is shown again and on onUpdate. Clicks
 * either finish this fragment or open another fragment in the "rl_login_root" container through
 * DodSdkUtils.showFragment.
 */
package com.galrodex.dodsdk.view.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrodex.dodsdk.api.DodUserManager;
import com.galrodex.dodsdk.util.DodSdkUtils;
import com.galrodex.dodsdk.util.ResourceUtils;
import com.galrodex.dodsdk.util.ToastUtil;

public class DodAccountCenterFragment extends DodLoginBaseFragment  {

    /**
     * One cached instance is returned by every newInstance call, so all callers share the same
     * fragment and its fields.
     */
    private static DodAccountCenterFragment dodAccountCenterFragment;
    private RelativeLayout mBackrl;
    private Button  mQuitBtn;
    private RelativeLayout mPwdSetBtn;
    private RelativeLayout mBingMobileBtn;
    private RelativeLayout mBingIDBtn;
    private TextView mBingMobileTxt;
    private TextView mBingNameTxt;
    /**
     * Static, so a value set through setShowQuit before the view exists still applies. It is read
     * only in init, so a later change takes effect on the next onCreateView.
     */
    private static boolean mShowQuit=true;
    private TextView mHiNameTxt;

    public static DodAccountCenterFragment newInstance() {
        if (dodAccountCenterFragment == null) {
            dodAccountCenterFragment = new DodAccountCenterFragment();
        }
        return dodAccountCenterFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment instance is kept across configuration changes instead of being recreated.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflater and container passed in are not used: the layout is looked up by name
        // through ResourceUtils and inflated with no parent.
        mView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext, "dod_account_center_layout"), null);
        init();
        return mView;
    }

    public void setShowQuit(boolean _show){
        mShowQuit=_show;
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        // When the fragment becomes visible again, the labels are refreshed before calling super,
        // so phone or real-name changes made in other fragments show up.
        if(hidden==false) {
            updateBtnStatus();
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onUpdate(String msg) {
        // Any update message, whatever its text, only triggers a refresh of the binding labels.
        updateBtnStatus();
    }


    private void init(){
        mBackrl = (RelativeLayout) mView.findViewById(ResourceUtils.getId(mContext, "close_lr"));
        mBackrl.setOnClickListener(this);

        mQuitBtn = (Button) mView.findViewById(ResourceUtils.getId(mContext, "quit_button"));
        mQuitBtn.setOnClickListener(this);

        mBingMobileTxt = (TextView) mView.findViewById(ResourceUtils.getId(mContext, "bing_mobile_tex"));
        mBingNameTxt = (TextView) mView.findViewById(ResourceUtils.getId(mContext, "bang_name_tex"));
        mHiNameTxt = (TextView) mView.findViewById(ResourceUtils.getId(mContext, "hiname"));

        mBingMobileBtn = (RelativeLayout) mView.findViewById(ResourceUtils.getId(mContext, "bing_mobile_button"));
        mBingMobileBtn.setOnClickListener(this);

        mBingIDBtn = (RelativeLayout) mView.findViewById(ResourceUtils.getId(mContext, "id_renzheng_button"));
        mBingIDBtn.setOnClickListener(this);

        mPwdSetBtn = (RelativeLayout) mView.findViewById(ResourceUtils.getId(mContext, "id_pwd_button"));
        mPwdSetBtn.setOnClickListener(this);

        if(mShowQuit==true){
            mQuitBtn.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE keeps the button's space in the layout, unlike GONE.
            mQuitBtn.setVisibility(View.INVISIBLE);
        }

        mHiNameTxt.setText("Hi，" + DodUserManager.getInstance().getLoginAccount());
        // Called after every view is looked up, because updateBtnStatus writes to the text views
        // and buttons found above.
        updateBtnStatus();
    }

    /**
     * Reads the bound phone and certified name from DodUserManager and rewrites the two binding
     * rows. An empty string means nothing is bound; the getters' results are dereferenced without
     * a null check.
     */
    private void updateBtnStatus()
    {
        String _mobile = DodUserManager.getInstance().getBingPhone();
        String _id =  DodUserManager.getInstance().getCertificName();

        if(_mobile.isEmpty())
        {
            mBingMobileBtn.setEnabled(true);
            String _mobileText = mContext.getResources().getString(ResourceUtils.getStringId(mContext, "dod_account_bing_moblie_text"));
            mBingMobileTxt.setText(_mobileText);
        }else {
            // Keeps the first 3 and the characters from index 7 on, e.g. "12345678901" gives "123"
            // + "****" + "8901" = "123****8901". A phone shorter than 7 characters throws here.
            String _numHead = _mobile.substring(0,3 );
            String _numFoot = _mobile.substring(7);
            _mobile = _numHead +"****" + _numFoot;

            String _mobileText = mContext.getResources().getString(ResourceUtils.getStringId(mContext, "dod_bing_phone_ok"), _mobile);
            // The phone row stays clickable even when a phone is bound, because the click handler
            // then opens the change-phone screen.
            mBingMobileBtn.setEnabled(true);
            mBingMobileTxt.setText(_mobileText);
        }

        if(_id.isEmpty())
        {
            mBingIDBtn.setEnabled(true);
        }else {
            // Only the first character is kept and "**" is appended, e.g. "Abc" gives "A**".
            String _numHead = _id.substring(0,1 );
            String _numFoot = "**";
            _id = _numHead + _numFoot;

            String _idtext = mContext.getResources().getString(ResourceUtils.getStringId(mContext, "dod_bing_id_ok"), _id);
            // Once a name is certified, the real-name row is disabled and its label greyed, so
            // verification cannot be started again. The empty branch only re-enables the row and
            // leaves its label text unchanged.
            mBingIDBtn.setEnabled(false);
            mBingNameTxt.setText(_idtext);
            mBingNameTxt.setTextColor(Color.parseColor("#D7D7D7"));
        }


    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v == mBackrl){
            finish();
        }else if(mQuitBtn == v){
            try {
                // Logout and the toast run inside a try; any exception is printed, and finish
                // still runs below.
                DodUserManager.getInstance().logout();
                String logout_tips = mContext.getResources().getString(ResourceUtils.getStringId(mContext, "dod_account_logout_tips_text"));
                ToastUtil.getInstance(mContext).showLoginSuccessToast(logout_tips);

            }catch (Exception ex){ex.printStackTrace();}
            finish();
        }
        else if(mBingMobileBtn == v){
            // The unbind flag is reset before either phone screen opens.
            DodUserManager.getInstance().setmIsUnBindMobile(false);
            // The choice follows the current phone in DodUserManager rather than the row's label:
            // no phone opens the bind screen, otherwise the change screen.
            if(DodUserManager.getInstance().getBingPhone().isEmpty()) {
                DodMobileBindFragment dodMobileBindFragment = DodMobileBindFragment.newInstance();
                dodMobileBindFragment.setShowClose(false);
                dodMobileBindFragment.ShowMask();
                DodSdkUtils.showFragment(dodMobileBindFragment, getFragmentManager(), DodMobileBindFragment.class.getName(), ResourceUtils.getId(mContext, "rl_login_root"));
            }else{
                // Unlike the other screens, which come from newInstance, the change screen is a
                // new instance on each click.
                DodMobileChangeFragment changePhoneFragment = new DodMobileChangeFragment();
                changePhoneFragment.ShowMask();
                DodSdkUtils.showFragment(changePhoneFragment, getFragmentManager(), DodMobileChangeFragment.class.getName(), ResourceUtils.getId(mContext, "rl_login_root"));
            }
        }
        else if(mBingIDBtn == v){
            DodAccountRealNameFragment dodRealNameFragment =DodAccountRealNameFragment.newInstance();
            dodRealNameFragment.setShowClose(false);
            dodRealNameFragment.ShowMask();
            DodSdkUtils.showFragment(dodRealNameFragment,getFragmentManager(),DodAccountRealNameFragment.class.getName(), ResourceUtils.getId(mContext, "rl_login_root"));
        }
        else if(mPwdSetBtn== v){
            DodMobileSetPasswordFragment dodMobileSetPasswordFragment=DodMobileSetPasswordFragment.newInstance();
            dodMobileSetPasswordFragment.ShowMask();
            dodMobileSetPasswordFragment.setShowBack(true);
            DodSdkUtils.showFragment(dodMobileSetPasswordFragment, getFragmentManager(), DodMobileSetPasswordFragment.class.getName(), ResourceUtils.getId(mContext, "rl_login_root"));
        }
    }
}
