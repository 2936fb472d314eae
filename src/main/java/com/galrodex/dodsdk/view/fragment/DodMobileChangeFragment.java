/*
 * Handles an already bound phone number in two modes, chosen by the user manager's unbind flag. In
 * the default mode, the phone field shows the bound number masked and touch cannot focus it. The
 * SMS code then goes to the bound number, and submitting verifies that number's code. In unbind
 * mode, init clears the field for a new number and relabels the submit button. Submitting then
 * asks the manager to move the binding from the old number to the new one. As on the bind screen,
 * a cached retained instance and a CountDownTimer, reset by reCountButtonOk, govern the code
 * button.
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

public class DodMobileChangeFragment extends DodLoginBaseFragment
{
    /**
     * Cached by newInstance, so later calls return the same object. mIsUnBindMobile is therefore
     * re-read from the manager in each init rather than set per showing.
     */
    private static DodMobileChangeFragment dodMobileChangeFragment;
    private RelativeLayout mBackrl;
    private CountDownTimer mCountDownTimer;
    private TextView mGetVerifyCodeBtn;
    private Button mLoginBtn;
    /**
     * Looked up as the EditText from the layout. It holds the masked number or, in unbind mode,
     * the user's typed entry.
     */
    private TextView mPhoneEdit;
    private EditText mVerifyCodeEdit;
    /**
     * Copied from the user manager in init. It picks which phone number is used for the code
     * request and for submission.
     */
    private boolean mIsUnBindMobile = false;
    private TextView mRealid;
    
    
    public static DodMobileChangeFragment newInstance()
    {
        if (dodMobileChangeFragment == null)
        {
            dodMobileChangeFragment = new DodMobileChangeFragment();
        }
        return dodMobileChangeFragment;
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
                              .inflate(ResourceUtils.getLayoutId(mContext, "dod_change_mobile_bind_layout"), null);
        init();
        // The retained instance may still hold a timer from an earlier view. This call cancels it
        // and resets the button.
        reCountButtonOk();
        return mView;
    }
    
    private void init()
    {
        mBackrl = (RelativeLayout) mView.findViewById(ResourceUtils.getId(mContext, "back_button_rl"));
        mBackrl.setOnClickListener(this);
        
        mPhoneEdit = (EditText) mView.findViewById(ResourceUtils.getId(mContext, "edt_login_mobile"));
        // Stops touch from focusing the field, so the masked number cannot be edited in the
        // default mode. Unbind mode turns this back on below.
        mPhoneEdit.setFocusableInTouchMode(false);
        
        mVerifyCodeEdit = (EditText) mView.findViewById(ResourceUtils.getId(mContext, "edt_login_code"));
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
                // Enables the submit button only at exactly six characters. onClick checks the
                // length again.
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
        
        mGetVerifyCodeBtn = (TextView) mView.findViewById(ResourceUtils.getId(mContext, "mobile_get_verify_code_btn"));
        mGetVerifyCodeBtn.setOnClickListener(this);
        
        mLoginBtn = (Button) mView.findViewById(ResourceUtils.getId(mContext, "get_button"));
        mLoginBtn.setOnClickListener(this);
        mLoginBtn.setEnabled(false);
        
        mVerifyCodeEdit.setSaveEnabled(false);
        // Focus starts on the code field, since the phone is fixed in the default mode.
        mVerifyCodeEdit.requestFocus();

        String phoneNo = DodUserManager.getInstance().getBingPhone();
        // Keeps the first three characters and everything from index 7 on, with four asterisks
        // between them: 12345678901 becomes 123****8901. This needs a bound number of at least
        // seven characters.
        phoneNo = phoneNo.substring(0, 3) + "****" + phoneNo.substring(7);
        // The masked number fills the format argument of the bound-number text.
        String Desc = mContext.getResources().getString(ResourceUtils.getStringId(mContext, "dod_change_mobile_have_bing_text"), phoneNo);
        mPhoneEdit.setText(Desc);

        mIsUnBindMobile = DodUserManager.getInstance().getmIsUnBindMobile();
        if(mIsUnBindMobile)
        {
            mRealid = (TextView) mView.findViewById(ResourceUtils.getId(mContext, "realid"));
            String Desc_text = mView.getResources().getString(ResourceUtils.getStringId(mContext, "dod_account_center_bindphone_desc_text"));
            mRealid.setText(Desc_text);

            // Clears the masked number so the hint shows and the user can type the new number.
            mPhoneEdit.setText("");
            mPhoneEdit.setFocusableInTouchMode(true);
            String Desc_hint = mView.getResources().getString(ResourceUtils.getStringId(mContext, "dod_change_mobile_ed_hint_text"));
            mPhoneEdit.setHint(Desc_hint);

            String Desc_btn = mView.getResources().getString(ResourceUtils.getStringId(mContext, "dod_change_mobile_btn_text"));
            // onClick compares the button against this label to choose the change-number request.
            mLoginBtn.setText(Desc_btn);
        }
    }
    
    /**
     * Builds the same countdown as the bind screen. Its length comes from the manager's remaining
     * wait, it ticks each second showing whole seconds, and it resets when the manager's wait
     * reaches zero or the time runs out.
     */
    private void createCountDownTimer()
    {
        int seconds = DodUserManager.getInstance()
                                    .getRequestVerifyCodeTime();
        if (seconds <= 0)
        {
            mGetVerifyCodeBtn.setEnabled(true);
            mGetVerifyCodeBtn.setText(ResourceUtils.getStringId(mContext, "dod_get_verify_code"));
            mGetVerifyCodeBtn.setTextColor(mContext.getResources()
                                                   .getColor(ResourceUtils.getColorId(mContext, "lightgreen")));
            mCountDownTimer = null;
        }
        
        mGetVerifyCodeBtn.setEnabled(false);
        mCountDownTimer = new CountDownTimer(seconds * 1000, 1000)
        {
            @Override
            public void onTick(long l)
            {
                if (mGetVerifyCodeBtn != null)
                {
                    // Truncates to whole seconds: l = 41900 shows 41.
                    mGetVerifyCodeBtn.setText("" + (int) (l / 1000));
                    mGetVerifyCodeBtn.setTextColor(mContext.getResources()
                                                           .getColor(ResourceUtils.getColorId(mContext, "black")));
                }
                // Re-read on every tick, so the button unlocks once the manager's wait reaches
                // zero, even with local time left.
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
            // Back clears the mask before removing this fragment. This screen has no separate
            // close control.
            CloseMask();
            DodSdkUtils.closeFragment(this, getFragmentManager());
        }
        else if (v == mGetVerifyCodeBtn)
        {
            // In unbind mode the typed number is used. Otherwise the stored bound number is used
            // unmasked, not the masked text shown in the field.
            String phoneStr = mIsUnBindMobile ? mPhoneEdit.getText().toString() : DodUserManager.getInstance().getBingPhone();
            if (phoneStr.length() <= 0 || !DodSdkUtils.isPhoneNumberValid(phoneStr))
            {
                ToastUtil.getInstance(mContext)
                        .showToast(ResourceUtils.getStringId(mContext, "dod_mobile_phone_num_invalid"));
            }
            else
            {
                // The same request is used in both modes, with whichever number was picked above.
                DodUserManager.getInstance().oldMobileSendSms(phoneStr);

                createCountDownTimer();
                DodSdkUtils.hideProgressDialog(DodMobileChangeFragment.this);
            }
        }
        else if (v == mLoginBtn)
        {
            String verifyCodeStr = mVerifyCodeEdit.getText()
                    .toString();
            String phoneStr = DodUserManager.getInstance().getBingPhone();
            // Same source rule as the code request: the typed number is used only in unbind mode.
            if(mIsUnBindMobile)
            {
                phoneStr = mPhoneEdit.getText().toString();
            }


            if (phoneStr.length() <= 0 || !DodSdkUtils.isPhoneNumberValid(phoneStr) || verifyCodeStr.length() != 6)
            {
                ToastUtil.getInstance(mContext)
                        .showToast(ResourceUtils.getStringId(mContext, "dod_login_mobile_verify_desc"));
            }
            else
            {
                // Branches on the button label rather than on the flag. Only init's unbind branch
                // sets this label, so with any other label the bound number's code is verified
                // instead.
                if(mLoginBtn.getText().toString().equals(mView.getResources().getString(ResourceUtils.getStringId(mContext, "dod_change_mobile_btn_text"))))
                {
                    String newPhoneNo = mPhoneEdit.getText().toString();
                    String oldPhone = DodUserManager.getInstance().getBingPhone();
                    // Sends the typed new number, the code, and the stored bound number as the old
                    // one.
                    DodUserManager.getInstance().oldMobileChangeToNewMobile(newPhoneNo,verifyCodeStr,oldPhone);
                }
                else
                {
                    DodUserManager.getInstance().oldBindMobileVerifyCode(phoneStr, verifyCodeStr);
                }
                // Shown after either request is sent. Invalid input only shows the toast above.
                DodSdkUtils.showProgressDialog(DodMobileChangeFragment.this,false);
            }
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
     * Returns the code button to enabled, with its get-code text and light green colour, and
     * cancels any countdown. It is skipped before init binds the button.
     */
    private void reCountButtonOk()
    {
        if (mGetVerifyCodeBtn != null)
        {
            if (mCountDownTimer != null)
            {
                mCountDownTimer.cancel();
            }
            mGetVerifyCodeBtn.setEnabled(true);
            mGetVerifyCodeBtn.setText(ResourceUtils.getStringId(mContext, "dod_get_verify_code"));
            mGetVerifyCodeBtn.setTextColor(mContext.getResources()
                                                   .getColor(ResourceUtils.getColorId(mContext, "lightgreen")));
        }
    }
}
