/*
 * Lets the user bind a mobile number: they enter a phone number, request an SMS code, then submit
 * the six-digit code. newInstance hands out one cached instance that is retained across Activity
 * recreation. The close-button choice is held in a static field, so both survive between showings.
 * The verify-code button runs a CountDownTimer sized by the user manager's remaining request wait.
 * reCountButtonOk cancels that timer and restores the button; it runs on view creation, on
 * countdown finish, when the manager's wait reaches zero, and on view destruction. The SMS request
 * and the bind request go to DodUserManager, while this class validates input and toggles the UI.
 */
package com.galrodex.dodsdk.view.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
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

public class DodMobileBindFragment extends DodLoginBaseFragment
{
    /**
     * Cached by newInstance, so every call after the first returns this same object with whatever
     * field values it already holds.
     */
    private static DodMobileBindFragment dodMobileBindFragment;
    private        RelativeLayout        mBackrl;
    private        RelativeLayout        mCloserl;
    private        CountDownTimer        mCountDownTimer;
    private        TextView              mGetVerifyCodeBtn;
    private        Button                mLoginBtn;
    private        EditText              mPhoneEdit;
    /**
     * Static, so a value set through setShowClose on any instance applies to every later view
     * until it is set again.
     */
    private static boolean               mShowClose;
    private        EditText              mVerifyCodeEdit;
    
    public void setShowClose(boolean showClose)
    {
        mShowClose = showClose;
    }
    
    public static DodMobileBindFragment newInstance()
    {
        if (dodMobileBindFragment == null)
        {
            dodMobileBindFragment = new DodMobileBindFragment();
        }
        return dodMobileBindFragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mView = LayoutInflater.from(mContext)
                              .inflate(ResourceUtils.getLayoutId(mContext, "dod_mobile_bind_layout"), null);
        init();
        // The instance is retained, so a timer from an earlier view can still exist. This call
        // cancels it and puts the button back in its ready state.
        reCountButtonOk();
        return mView;
    }
    
    private void init()
    {
        mBackrl = (RelativeLayout) mView.findViewById(ResourceUtils.getId(mContext, "back_button_rl"));
        mBackrl.setOnClickListener(this);
        
        mCloserl = (RelativeLayout) mView.findViewById(ResourceUtils.getId(mContext, "close_closebtn"));
        mCloserl.setOnClickListener(this);
        
        mPhoneEdit = (EditText) mView.findViewById(ResourceUtils.getId(mContext, "edt_login_mobile"));
        
        mVerifyCodeEdit = (EditText) mView.findViewById(ResourceUtils.getId(mContext, "edt_login_code"));
        // The login button is enabled only at exactly six characters; five or seven characters
        // disable it. The click handler checks the length again.
        mVerifyCodeEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }
            
            @Override
            public void afterTextChanged(Editable editable)
            {
                if (editable.toString()
                            .length() == 6)
                {
                    mLoginBtn.setEnabled(true);
                }
                else
                {
                    mLoginBtn.setEnabled(false);
                }
            }
        });
        
        // Shows either back or close, never both. INVISIBLE keeps the hidden control's space in
        // the layout.
        if (!mShowClose)
        {
            mCloserl.setVisibility(View.INVISIBLE);
            mBackrl.setVisibility(View.VISIBLE);
        }
        else
        {
            mCloserl.setVisibility(View.VISIBLE);
            mBackrl.setVisibility(View.INVISIBLE);
        }
        mGetVerifyCodeBtn = (TextView) mView.findViewById(ResourceUtils.getId(mContext, "mobile_get_verify_code_btn"));
        mGetVerifyCodeBtn.setOnClickListener(this);
        
        mLoginBtn = (Button) mView.findViewById(ResourceUtils.getId(mContext, "get_button"));
        mLoginBtn.setOnClickListener(this);
        // Starts disabled until the watcher sees a six-character code.
        mLoginBtn.setEnabled(false);
        
        // Keeps both fields from saving and restoring their text through the view state, so a
        // recreated view starts with empty inputs.
        mPhoneEdit.setSaveEnabled(false);
        mVerifyCodeEdit.setSaveEnabled(false);
        mPhoneEdit.requestFocus();
    }
    
    private void createCountDownTimer()
    {
        // Remaining wait before another code may be requested, in seconds as used below. It sets
        // the countdown length.
        int seconds = DodUserManager.getInstance()
                                    .getRequestVerifyCodeTime();
        if (seconds <= 0)
        {
            mGetVerifyCodeBtn.setEnabled(true);
            mGetVerifyCodeBtn.setText(ResourceUtils.getStringId(mContext, "dod_get_verify_code"));
            mGetVerifyCodeBtn.setTextColor(
                mContext.getResources().getColor(ResourceUtils.getColorId(mContext, "lightgreen")));
            mCountDownTimer = null;
        }
        
        // Disabled while counting down, so the code cannot be requested again until
        // reCountButtonOk runs.
        mGetVerifyCodeBtn.setEnabled(false);
        // Example: seconds = 60 gives a 60000 ms countdown that ticks every 1000 ms.
        mCountDownTimer = new CountDownTimer(seconds * 1000, 1000)
        {
            @Override
            public void onTick(long l)
            {
                if (mGetVerifyCodeBtn != null)
                {
                    // Truncates to whole seconds: l = 58600 shows 58.
                    mGetVerifyCodeBtn.setText("" + (int) (l / 1000));
                    mGetVerifyCodeBtn.setTextColor(
                        mContext.getResources().getColor(ResourceUtils.getColorId(mContext, "black")));
                }
                // The manager's wait is re-read on every tick, so the button unlocks as soon as
                // that value reaches zero, even if this countdown still has time left.
                int second = DodUserManager.getInstance()
                                           .getRequestVerifyCodeTime();
                if (second <= 0)
                {
                    reCountButtonOk();
                }
            }
            
            @Override
            public void onFinish()
            {
                reCountButtonOk();
            }
        };
        mCountDownTimer.start();
    }
    
    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        if (v == mBackrl)
        {
            // Back clears the mask before removing this fragment.
            CloseMask();
            DodSdkUtils.closeFragment(this, getFragmentManager());
        }
        else if (v == mGetVerifyCodeBtn)
        {
            String phoneStr = mPhoneEdit.getText()
                                        .toString();
            // An empty entry is rejected before the format check. Both cases show the same
            // invalid-number toast and start no countdown.
            if (phoneStr.length() <= 0 || !DodSdkUtils.isPhoneNumberValid(phoneStr))
            {
                ToastUtil.getInstance(mContext)
                         .showToast(ResourceUtils.getStringId(mContext, "dod_mobile_phone_num_invalid"));
            }
            else
            {
                DodUserManager.getInstance()
                              .bindMobileSendSms(phoneStr);
                // The countdown starts right after the request call returns, using the manager's
                // wait value at that moment.
                createCountDownTimer();
                DodSdkUtils.hideProgressDialog(DodMobileBindFragment.this);
            }
        }
        else if (v == mLoginBtn)
        {
            String verifyCodeStr = mVerifyCodeEdit.getText()
                                                  .toString();
            String phoneStr = mPhoneEdit.getText()
                                        .toString();
            // Checks the phone again because it may have been edited after the code was requested.
            // The code must still be exactly six characters.
            if (phoneStr.length() <= 0 || !DodSdkUtils.isPhoneNumberValid(phoneStr) || verifyCodeStr.length() != 6)
            {
                ToastUtil.getInstance(mContext)
                         .showToast(ResourceUtils.getStringId(mContext, "dod_login_mobile_verify_desc"));
            }
            else
            {
                DodUserManager.getInstance()
                              .bindMobileVerifyCode(phoneStr, verifyCodeStr);
                // Shown only after the bind request passes validation. Invalid input only shows
                // the toast above.
                DodSdkUtils.showProgressDialog(DodMobileBindFragment.this,false);
            }
        }
        else if(v==mCloserl)
        {
            // Close asks the user manager for the allowed online time, then finishes. Unlike back,
            // it does not call CloseMask here.
            DodUserManager.getInstance().getCanOnlineTime();
            finish();
        }
    }
    
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Cancels the countdown so its ticks stop writing to the old view's button.
        reCountButtonOk();
    }
    
    /**
     * Does nothing before init has bound the button. The timer is cancelled but the field is not
     * cleared, so later calls cancel the same object again.
     */
    private void reCountButtonOk()
    {
        if (mGetVerifyCodeBtn != null)
        {
            if(mCountDownTimer != null)
            {
                mCountDownTimer.cancel();
            }
            mGetVerifyCodeBtn.setEnabled(true);
            mGetVerifyCodeBtn.setText(ResourceUtils.getStringId(mContext, "dod_get_verify_code"));
            mGetVerifyCodeBtn.setTextColor(
                mContext.getResources().getColor(ResourceUtils.getColorId(mContext, "lightgreen")));
        }
    }
}
