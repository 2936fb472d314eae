/*
 * Provides a real-name form with a name field, an ID field, a commit button, a confirmation panel
 * and a close-tips panel. newInstance caches one instance in a static field. The static mShowClose
 * and the instance flag mshowPay, set through the setters, decide which header button (close or
 * back) and which description text init shows, so they must be set before the view is created.
 * Text watchers only recolour the commit button; the real check runs on click through DodSdkUtils,
 * and the confirmation panel's tv_confirm then passes the pair to DodUserManager.setRealName.
 * Closing either ends the screen or, after the close tips, moves on to phone binding, password
 * setup or the online-time request.
 */
package com.galrodex.dodsdk.view.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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

public class DodAccountRealNameFragment extends DodLoginBaseFragment{

    private RelativeLayout mCloserl, mBackrl,mCloseTips;
    private RelativeLayout mSubmit ;
    private TextView mSubmitBtn,mRealNameDescTxt,mCloseSubmitBtn,mCloseCancelBtn,mCancelBtn,mRealNameTxt;
    private EditText mNameEdit, mIDEdit;
    private Button   mCommitBtn;
    private boolean nameValid = false;
    private boolean idValid = false;
    /**
     * init reads this for the description text, and the close button reads it again at click time,
     * so a change after the view exists only affects the close behaviour.
     */
    private boolean mshowPay = false;
    private static DodAccountRealNameFragment dodRealNameFragment;
    /**
     * Static, so the value is shared by every instance and outlives any one of them; init reads it
     * when the view is built.
     */
    private static boolean mShowClose;

    public void setPayShow(boolean isShow){
        mshowPay = isShow;
    }

    public void setShowClose(boolean isShow) {
        mShowClose = isShow;
    }

    /**
     * Returns the cached static instance and creates it only on the first call. Later callers get
     * the same object, so setter calls made on it apply to the one already shown.
     */
    public static DodAccountRealNameFragment newInstance(){
        if(dodRealNameFragment == null){
            dodRealNameFragment = new DodAccountRealNameFragment();
        }
         return dodRealNameFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext, "dod_account_realname_layout"), null);
        init();
        return mView;
    }

    private void init(){
        // Reset on every view rebuild; since saving is turned off below, the fields start empty
        // and both flags start false to match.
        nameValid = false;
        idValid = false;
        mCloserl = (RelativeLayout) mView.findViewById(ResourceUtils.getId(mContext, "close_closebtn"));

        mCloserl.setOnClickListener(this);

        mBackrl = (RelativeLayout) mView.findViewById(ResourceUtils.getId(mContext, "back_button_rl"));
        mSubmit = (RelativeLayout) mView.findViewById(ResourceUtils.getId(mContext, "submit_info_new"));
        mSubmit.setVisibility(View.INVISIBLE);
        mRealNameTxt = (TextView)mView.findViewById(ResourceUtils.getId(mContext, "textView5"));
        mSubmitBtn = (TextView)mView.findViewById(ResourceUtils.getId(mContext, "tv_confirm"));
        mSubmitBtn.setOnClickListener(this);

        mCancelBtn = (TextView)mView.findViewById(ResourceUtils.getId(mContext, "tv_cancel"));
        mCancelBtn.setOnClickListener(this);

        mCommitBtn = (Button)mView.findViewById(ResourceUtils.getId(mContext, "commit_button"));
        mBackrl.setOnClickListener(this);
        mCommitBtn.setOnClickListener(this);

        mCloseTips = (RelativeLayout)mView.findViewById(ResourceUtils.getId(mContext, "renzheng_tips"));
        mCloseTips.setVisibility(View.INVISIBLE);

        mCloseSubmitBtn = (TextView)mView.findViewById(ResourceUtils.getId(mContext, "tips_confirm"));
        mCloseSubmitBtn.setOnClickListener(this);

        mCloseCancelBtn = (TextView)mView.findViewById(ResourceUtils.getId(mContext, "tips_cancel"));
        mCloseCancelBtn.setOnClickListener(this);

        mRealNameDescTxt = (TextView)mView.findViewById(ResourceUtils.getId(mContext, "textdesc"));

        if(mshowPay){
            mRealNameDescTxt.setText(ResourceUtils.getStringId(mContext, "dodsdk_pay_relname_tips"));
        }else {
            mRealNameDescTxt.setText(ResourceUtils.getStringId(mContext, "dod_account_center_realname_desc_text"));
        }

        mNameEdit = (EditText) mView.findViewById(ResourceUtils.getId(mContext, "edt_login_acc"));
        mIDEdit = (EditText) mView.findViewById(ResourceUtils.getId(mContext, "edt_login_pwd"));
        mNameEdit.setSaveEnabled(false);
        mIDEdit.setSaveEnabled(false);
        // The button is enabled from the start and given the grey drawable. The watchers below
        // only swap its drawable and never its enabled state, so every click is handled and
        // checked in onClick.
        mCommitBtn.setEnabled(true);
        mCommitBtn.setBackgroundDrawable(mContext.getResources().getDrawable(ResourceUtils.getDrawableId(mContext, "dod_sdk_button_lan_hui")));
        mNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String text = editable.toString();
                // A name of two or more characters sets the flag; for example 'A' leaves it false,
                // and the button stays grey whatever the ID holds.
                if(text.length() >= 2 ){
                    nameValid = true;
                }else {
                    nameValid = false;
                }
                if(nameValid && idValid){
                    mCommitBtn.setBackgroundDrawable(mContext.getResources().getDrawable(ResourceUtils.getDrawableId(mContext, "dod_sdk_button_lan_selector")));
                }else {
                    mCommitBtn.setBackgroundDrawable(mContext.getResources().getDrawable(ResourceUtils.getDrawableId(mContext, "dod_sdk_button_lan_hui")));
                }

            }
        });

        mIDEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String text = editable.toString();
                // Accepts lengths 15 to 18 inclusive: a 14-character ID clears the flag, an
                // 18-character one sets it, and a 19-character one clears it again. Each watcher
                // recomputes the drawable from both flags, so the button switches to the selector
                // drawable only when the other field also passes.
                if(text.length() >= 15 && text.length() <= 18 ){
                    idValid = true;
                }else {
                    idValid = false;
                }
                if(idValid && nameValid){
                    mCommitBtn.setBackgroundDrawable(mContext.getResources().getDrawable(ResourceUtils.getDrawableId(mContext, "dod_sdk_button_lan_selector")));
                }else {
                    mCommitBtn.setBackgroundDrawable(mContext.getResources().getDrawable(ResourceUtils.getDrawableId(mContext, "dod_sdk_button_lan_hui")));
                }
            }
        });

        // Exactly one of the close and back buttons is visible, and mShowClose picks which.
        if(!mShowClose){
            mCloserl.setVisibility(View.INVISIBLE);
            mBackrl.setVisibility(View.VISIBLE);
        }else {
            mCloserl.setVisibility(View.VISIBLE);
            mBackrl.setVisibility(View.INVISIBLE);
        }
        mNameEdit.requestFocus();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v == mBackrl){
            // CloseMask runs before DodSdkUtils.closeFragment removes the fragment.
            CloseMask();
            DodSdkUtils.closeFragment(this, getFragmentManager());
        }else if(mCommitBtn == v){
            String name = mNameEdit.getText().toString();
            // The length flags play no part here; DodSdkUtils.isLegalName and isLegalId decide,
            // and a failing name shows its toast without the ID being read.
            if(!(TextUtils.isEmpty(name)) && DodSdkUtils.isLegalName(name)) {
                String id = mIDEdit.getText().toString();
                if(!(TextUtils.isEmpty(id)) && DodSdkUtils.isLegalId(id)) {
                    mRealNameTxt.setText(mContext.getResources().getString(ResourceUtils.getStringId(mContext, "dod_account_center_realname_commit_tips_content"), name, id));
                    mSubmit.setVisibility(View.VISIBLE);
                }else {
                    ToastUtil.getInstance(mContext).showToast(ResourceUtils.getStringId(mContext, "dod_account_center_realname_iderror"));
                }
            }else {
                ToastUtil.getInstance(mContext).showToast(ResourceUtils.getStringId(mContext, "dod_account_center_realname_nameerror"));
            }
        }else if(mSubmitBtn == v){
            String name = mNameEdit.getText().toString();
            // The progress dialog appears before setRealName is called, and this class never
            // dismisses it.
            DodSdkUtils.showProgressDialog(this,false);
            String id = mIDEdit.getText().toString();
            DodUserManager.getInstance().setRealName(name,id);
        }else if(mCancelBtn == v){
            mSubmit.setVisibility(View.INVISIBLE);
        }else if(v == mCloserl){
            // In pay mode the close button requests online time and ends the screen at once.
            // Otherwise it only reveals the close-tips panel, and the panel's two buttons make the
            // choice.
            if(mshowPay){
                showLeftTime();
                finish();
            }else {
                mCloseTips.setVisibility(View.VISIBLE);
            }
        }else if(v == mCloseSubmitBtn){
            // tips_confirm here just hides the tips panel and leaves the form open.
            mCloseTips.setVisibility(View.INVISIBLE);

        }else if(v == mCloseCancelBtn){
            // Read up front but used only when no phone binding is needed, because binding takes
            // priority over the password step.
            int type = DodUserManager.getInstance().getSetPwdType();
            if(DodUserManager.getInstance().getNeedSetPhone()){
                DodMobileBindFragment setPhoneFragment = DodMobileBindFragment.newInstance();
                setPhoneFragment.setShowClose(true);
                // Swaps this fragment for the phone-binding one inside the rl_login_root
                // container, with its close button shown.
                DodSdkUtils.removeToFragment(this, setPhoneFragment, getFragmentManager(), DodMobileBindFragment.class.getName(), ResourceUtils.getId(mContext, "rl_login_root"));
            }else {
                if(type == 1){
                    DodMobileSetPasswordFragment fragment = new DodMobileSetPasswordFragment();
                    // Type 1 opens password setup with no back button; any other type falls
                    // through to the online-time request and finish().
                    fragment.setShowBack(false);
                    DodSdkUtils.removeToFragment(this, fragment, getFragmentManager(), DodMobileSetPasswordFragment.class.getName(), ResourceUtils.getId(mContext, "rl_login_root"));
                }else {
                    showLeftTime();
                    finish();
                }
            }
        }
    }
    private void showLeftTime(){
        DodUserManager.getInstance().getCanOnlineTime();
    }
}
