/*
 * Shows a screen for entering a name and ID number again, with a WebView above the form that loads
 * DodCoreConfig.FcmUrl when it is set. A click on tips_confirm checks both fields with
 * DodSdkUtils; when they pass, it fills a confirmation text and reveals the hidden submit panel.
 * On that panel, tv_confirm shows a progress dialog and passes the pair to
 * DodUserManager.setRealName. tips_cancel closes the screen only when DodUserManager reports
 * online time left; otherwise it shows one of two toasts and the screen stays open.
 */
package com.galrodex.dodsdk.view.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrodex.dodsdk.api.DodCoreConfig;
import com.galrodex.dodsdk.api.DodUserManager;
import com.galrodex.dodsdk.util.DodSdkUtils;
import com.galrodex.dodsdk.util.ResourceUtils;
import com.galrodex.dodsdk.util.ToastUtil;

public class DodAccountRealNameAgainFragment extends DodLoginBaseFragment {

    private WebView mWebView;
    private EditText mNameEdit, mIDEdit;
    private TextView mCancelCommitBtn, mCancelBtn,mSubmitBtn, mCommitBtn,mRealNameTxt;
    private RelativeLayout mSubmit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment object across configuration changes, but onCreateView still runs
        // again and rebinds every view field through init.
        setRetainInstance(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is looked up by name through ResourceUtils and inflated without a parent. The
        // result goes into the inherited mView, which init reads from, so this must run before
        // init().
        mView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext, "dod_account_relname_again_layout"), null);
        init();

        return mView;
    }

    private void init(){
        mWebView = (WebView) mView.findViewById(ResourceUtils.getId(mContext, "webcontent"));
        mNameEdit = (EditText) mView.findViewById(ResourceUtils.getId(mContext, "edt_login_acc"));
        mIDEdit = (EditText) mView.findViewById(ResourceUtils.getId(mContext, "edt_login_pwd"));
        // Turns off instance-state saving, so the name and ID text are not restored when the views
        // are rebuilt.
        mNameEdit.setSaveEnabled(false);
        mIDEdit.setSaveEnabled(false);
        mCommitBtn = (TextView) mView.findViewById(ResourceUtils.getId(mContext, "tips_confirm"));
        mCommitBtn.setOnClickListener(this);
        mCancelCommitBtn = (TextView) mView.findViewById(ResourceUtils.getId(mContext, "tips_cancel"));
        mCancelCommitBtn.setOnClickListener(this);
        mSubmit = (RelativeLayout) mView.findViewById(ResourceUtils.getId(mContext, "submit_info_new"));
        // The confirmation panel starts hidden and is shown only after both fields pass validation
        // in onClick.
        mSubmit.setVisibility(View.INVISIBLE);
        mRealNameTxt = (TextView)mView.findViewById(ResourceUtils.getId(mContext, "textView5"));
        mSubmitBtn = (TextView)mView.findViewById(ResourceUtils.getId(mContext, "tv_confirm"));
        mSubmitBtn.setOnClickListener(this);
        mCancelBtn = (TextView)mView.findViewById(ResourceUtils.getId(mContext, "tv_cancel"));
        mCancelBtn.setOnClickListener(this);

        mNameEdit.requestFocus();
        String fcmUrl = DodCoreConfig.FcmUrl;

        // With a null or empty URL the WebView is left blank.
        if(!TextUtils.isEmpty(fcmUrl)) {
            mWebView.loadUrl(fcmUrl);
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The name is checked first; if it fails, the ID is never read and only the name-error
        // toast appears.
        if(v == mCommitBtn){
            String name = mNameEdit.getText().toString();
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
        }
        if(v == mCancelCommitBtn){
           if(DodUserManager.getInstance().hasOnlineTime()){
               // getCanOnlineTime is called before the screen closes; in the other two branches
               // the screen stays open and only a toast is shown.
               DodUserManager.getInstance().getCanOnlineTime();
               finish();
               
           }else if(DodUserManager.getInstance().isInNotLoginTime()){
               ToastUtil.getInstance(mContext).showToast(ResourceUtils.getStringId(mContext, "dod_not_time_togame_tips"));
           }else {
               ToastUtil.getInstance(mContext).showToast(ResourceUtils.getStringId(mContext, "dod_do_login_invaild_tips_text"));
           }
        }
        if(v == mCancelBtn){
            mSubmit.setVisibility(View.INVISIBLE);
        }
        if(v == mSubmitBtn){
            String name = mNameEdit.getText().toString();
            // The progress dialog is shown before setRealName is called, and nothing in this class
            // dismisses it.
            DodSdkUtils.showProgressDialog(this,false);
            String id = mIDEdit.getText().toString();
            DodUserManager.getInstance().setRealName(name,id);
        }
    }
}
