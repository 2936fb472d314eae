/*
 * Shows the account/password login form. Saved entries in mAccount_pwd prefill the fields and feed
 * a drop-down list, from which the user can pick or delete an account. Two text watchers keep the
 * login button enabled only while both fields pass length checks. Clicks start account or guest
 * login through DodUserManager, or switch to the register, forgot-password, agreement or
 * mobile-login screens with DodSdkUtils.hideToFragment. Login, register, guest login and mobile
 * login are blocked until the agreement checkbox is ticked. onUpdate refreshes the drop-down after
 * an entry changes and clears the form when the current account is the one named.
 */
package com.galrodex.dodsdk.view.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrodex.dodsdk.api.DodUserManager;
import com.galrodex.dodsdk.util.DodSdkUtils;
import com.galrodex.dodsdk.util.ResourceUtils;
import com.galrodex.dodsdk.util.ToastUtil;

@SuppressLint("ClickableViewAccessibility")
public class DodAccountLoginFragment extends DodLoginBaseFragment implements View.OnTouchListener {

    /**
     * Cached instance returned by every newInstance call. The delete screen is also given this
     * same instance as the fragment to return to.
     */
    private static DodAccountLoginFragment dodAccountLoginFragment;
    private RelativeLayout mCloserl;
    private Button mLoginBtn;
    private EditText accountEdit;
    private EditText mPwdEdit;
    private TextView mForgetPwdBtn;
    private TextView mRegisterBtn;
    private TextView mXieyiBtn;
    private CheckBox rememberPwdChk;
    private CheckBox xieyiChk;
    private Button mQuickPlayBtn;
    private PopupWindow mPop;
    private ListView mListView;
    private TextView mMobileLogin;
    /**
     * Set by the text watchers and combined to decide whether the login button is enabled. init
     * and clear reset both flags to false.
     */
    private boolean pwdValid = false;
    private boolean accountValid = false;
    private PopupAdapter mAdapter;
    private final String key = "Account_Login";

    public static DodAccountLoginFragment newInstance() {
        if (dodAccountLoginFragment == null) {
            dodAccountLoginFragment = new DodAccountLoginFragment();
        }
        return dodAccountLoginFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Builds the saved-account list before any view exists, so init can prefill from
        // mAccount_pwd.
        initAutoCompleteAccounts(TYPE_AUTO_ACCOUNT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The base-class KEY is set to "Account_Login" before the view is built.
        KEY = key;
        mView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext, "dod_account_login_layout"), null);
        init();
        return mView;
    }

    private void init(){
        // Flags are reset because the view and its watchers are rebuilt on each onCreateView,
        // while the instance, and so these fields, is reused.
        pwdValid = false;
        accountValid = false;
        mCloserl = (RelativeLayout) mView.findViewById(ResourceUtils.getId(mContext, "close_lr"));
        mCloserl.setOnClickListener(this);
        rememberPwdChk = (CheckBox) mView.findViewById(ResourceUtils.getId(mContext, "checkRemberPwd"));
        xieyiChk = (CheckBox) mView.findViewById(ResourceUtils.getId(mContext, "CheckBoxxieyi"));
        xieyiChk.setOnClickListener(this);
        mXieyiBtn =  (TextView) mView.findViewById(ResourceUtils.getId(mContext, "textXieyi"));
        mXieyiBtn.setOnClickListener(this);
        mForgetPwdBtn = (TextView) mView.findViewById(ResourceUtils.getId(mContext, "login_forget_password"));
        mForgetPwdBtn.setOnClickListener(this);
        mRegisterBtn = (TextView) mView.findViewById(ResourceUtils.getId(mContext, "login_create_account"));
        mRegisterBtn.setOnClickListener(this);
        accountEdit = (EditText) mView.findViewById(ResourceUtils.getId(mContext, "edt_login_acc"));
        accountEdit.setOnTouchListener(this);
        mPwdEdit = (EditText) mView.findViewById(ResourceUtils.getId(mContext, "edt_login_pwd"));
        mQuickPlayBtn = (Button) mView.findViewById(ResourceUtils.getId(mContext, "quik_reg"));
        mQuickPlayBtn.setOnClickListener(this);
        mMobileLogin=(TextView)mView.findViewById(ResourceUtils.getId(mContext, "mobile_login"));
        mMobileLogin.setOnClickListener(this);

        mLoginBtn = (Button) mView.findViewById(ResourceUtils.getId(mContext, "login_button"));
        mLoginBtn.setOnClickListener(this);

        // Starts disabled. Setting the saved account and password at the end of init runs the
        // watchers, which enable it if both saved values pass.
        mLoginBtn.setEnabled(false);
        mPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        mPwdEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String _txt = s.toString();
                // At least 6 characters, with no upper bound. For example, "12345" disables the
                // button and "123456" passes.
                pwdValid = _txt.length() >= 6;
                if (pwdValid && accountValid) {
                    mLoginBtn.setEnabled(true);
                } else {
                    mLoginBtn.setEnabled(false);
                }
            }
        });

        accountEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                String _txt = s.toString();
                // Account must be 5 to 16 characters inclusive. For example, "abcd" (4) fails and
                // "abcde" (5) passes.
                accountValid = (_txt.length() >= 5 && _txt.length() <= 16);
                if(pwdValid&&accountValid){
                    mLoginBtn.setEnabled(true);
                }else{
                    mLoginBtn.setEnabled(false);
                }
            }
        });
        // Turning off the views' own state saving stops Android from restoring old text over the
        // values set from the saved list.
        accountEdit.setSaveEnabled(false);
        mPwdEdit.setSaveEnabled(false);
        if (mAccount_pwd != null && mAccount_pwd.size() > 0) {
            // Each entry holds the account, then the password, joined by mFenge. Only the first
            // entry is used to prefill, and a missing password part leaves the password field as
            // it was.
            String[] info = mAccount_pwd.get(0).split(mFenge);

            if(info.length>0){
                accountEdit.setText(info[0]);
                accountEdit.setSelection(info[0].length());
            }
            if(info.length>1){
                mPwdEdit.setText(info[1]);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On becoming visible again, the list is rebuilt and the form refilled from its first
        // entry, which picks up changes made by other screens. The agreement box is reset from the
        // value stored in DodUserManager.
        if (hidden == false) {
            initAutoCompleteAccounts(TYPE_AUTO_ACCOUNT);
            if (mAccount_pwd != null && mAccount_pwd.size() > 0) {
                String[] info = mAccount_pwd.get(0).split(mFenge);

                if(info.length>0){
                    accountEdit.setText(info[0]);
                    accountEdit.setSelection(info[0].length());
                }
                if(info.length>1){
                    mPwdEdit.setText(info[1]);
                }
            }
            // Restores the state stored by the checkbox click handler through setagreeXie.
            xieyiChk.setChecked(DodUserManager.getInstance().getagreeValue());
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // With no saved accounts, or an empty first entry, the touch is not consumed, so the field
        // behaves as a normal text box.
        if (mAccount_pwd == null || mAccount_pwd.size() <= 0 ||  mAccount_pwd.get(0).isEmpty()  ) return false; // 为空取消下一步;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // A release counts as a tap on the right-hand compound drawable when its X lies within
            // that drawable's width of the right edge. For example, with a field 600 wide and a
            // drawable 48 wide, X ≥ 552 opens the list and the touch is consumed.
            if (event.getX() >= (v.getWidth() - ((EditText) v).getCompoundDrawables()[2].getBounds().width())) {
                ShowPop();
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the popup only the first time, sized to the account field's width with wrap-content
     * height; later calls re-show the same popup. The popup is built only when both the popup and
     * the adapter are still null.
     */
    private void ShowPop() {
        if (mPop == null) {
            if (mAdapter == null) {
                mAdapter = new PopupAdapter(mContext);
                mListView = new ListView(mContext);
                mPop = new PopupWindow(mListView, accountEdit.getWidth(), FrameLayout.LayoutParams.WRAP_CONTENT);
                // A background is set together with outside-touchable so that touches outside the
                // list close the popup.
                mPop.setBackgroundDrawable(new BitmapDrawable());
                mPop.setOutsideTouchable(true);
                mListView.setAdapter(mAdapter);
                mPop.showAsDropDown(accountEdit);
                mPop.setFocusable(true);
            }
        } else if (mPop != null && mAdapter != null) {
            mPop.showAsDropDown(accountEdit);
            mPop.setFocusable(true);
        }
    }

    /**
     * Lists the saved entries. The count is read live from mAccount_pwd, so the list follows
     * changes made to that list.
     */
    class PopupAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater layoutInflater;
        public PopupAdapter() {
        }

        public PopupAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return mAccount_pwd.size();
        }

        @Override
        public Object getItem(int posi) {
            // Returns no item object; rows read mAccount_pwd by position directly.
            return null;
        }

        @Override
        public long getItemId(int posi) {
            return posi;
        }

        @Override
        public View getView(final int posi, View v, ViewGroup group) {
            // Splits the entry for this row into account and password parts, using the same mFenge
            // separator as init.
            final String info[] = mAccount_pwd.get(posi).split(mFenge);

            Holder mHolder;
            // Recycled rows reuse the views held in their Holder. The text and listeners are still
            // rebound below for the new position.
            if (v == null) {
                layoutInflater = LayoutInflater.from(context);
                v = layoutInflater.inflate(ResourceUtils.getLayoutId(mContext, "dod_autocomplete_textview"), null);
                mHolder = new Holder();
                mHolder.tv = (TextView) v.findViewById(ResourceUtils.getId(mContext, "tv_account"));
                mHolder.ibtn = (RelativeLayout) v.findViewById(ResourceUtils.getId(mContext, "close_lr"));
                v.setTag(mHolder);
            } else {
                mHolder = (Holder) v.getTag();
            }

            if (mHolder != null) {
                // The row and its child views take the position as their view id.
                v.setId(posi);
                mHolder.setId(posi);
                // Leading spaces pad the account text inside the row.
                mHolder.tv.setText("            " + info[0]);
                mHolder.tv.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        // On release, the row's account and password are copied into the form,
                        // which re-runs the validity watchers, and the popup closes. Any exception
                        // here is swallowed.
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            try{
                                if(info.length>0){
                                    accountEdit.setText(info[0]);
                                }
                                if(info.length>1){
                                    mPwdEdit.setText(info[1]);
                                }
                                mPop.setFocusable(false);
                                mPop.dismiss();
                            }catch (Exception ex){
                            }
                        }
                        // Returning true for every event consumes the whole touch sequence, not
                        // only the release.
                        return true;
                    }
                });

                mHolder.ibtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // 关闭按钮的响应事件
                        DodAccountDeleteFragment dodAccountDeleteFragment = DodAccountDeleteFragment.newInstance();
                        // The delete screen gets the row position, the list type and the account
                        // name, with this login fragment as the screen to return to. It is shown
                        // in a separate "rl_login_root_tips" container, and the popup is then
                        // closed.
                        dodAccountDeleteFragment.setIndexPosInfo(posi,TYPE_AUTO_ACCOUNT,info[0]);
                        dodAccountDeleteFragment.setBackFragment(DodAccountLoginFragment.newInstance());
                        DodSdkUtils.showFragment(dodAccountDeleteFragment, getFragmentManager(), DodAccountDeleteFragment.class.getName(), ResourceUtils.getId(mContext, "rl_login_root_tips"));
                        mPop.setFocusable(false);
                        mPop.dismiss();
                    }
                });
            }
            return v;
        }

        class Holder {
            TextView tv;
            RelativeLayout ibtn;

            /**
             * Gives both views the row position as their view id.
             */
            void setId(int id) {
                tv.setId(id);
                ibtn.setId(id);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v == mCloserl){
            // Closing cancels the pending login in DodUserManager before this fragment finishes.
            DodUserManager.getInstance().cancelLogin();
            finish();
        }else  if(v == mLoginBtn){
            String paStr = accountEdit.getText().toString();
            // Both tests are true only for an empty string, so whitespace-only input still passes
            // this check.
            if (TextUtils.isEmpty(paStr) && paStr.length() == 0) {
                ToastUtil.getInstance(mContext).showToast(ResourceUtils.getStringId(mContext, "invalid_account_empty"));
                return;
            }

            String pwdStr = mPwdEdit.getText().toString();
            if (TextUtils.isEmpty(pwdStr) && pwdStr.length() == 0) {
                ToastUtil.getInstance(mContext).showToast(ResourceUtils.getStringId(mContext, "invalid_pwd_empty"));
                return;
            }

            if(xieyiChk.isChecked()){
                // The remember-password choice is passed with the credentials. The progress dialog
                // is shown after the request has been started.
                DodUserManager.getInstance().accountLogin(paStr, pwdStr, rememberPwdChk.isChecked());
                DodSdkUtils.showProgressDialog(this,false);
            }else {
                ToastUtil.getInstance(mContext).showToast(ResourceUtils.getStringId(mContext, "dod_dameng_xieyi_text_tips"));
            }

        }else if(mForgetPwdBtn == v){
            // Forgot-password needs no agreement, unlike register, guest login and mobile login
            // below.
            DodSdkUtils.hideToFragment(this, DodFindAccountPwdFragment.newInstance(), getFragmentManager(), DodFindAccountPwdFragment.class.getName(), ResourceUtils.getId(mContext, "rl_login_root"));
        }else if(mRegisterBtn == v){
            if(xieyiChk.isChecked()){
                DodSdkUtils.hideToFragment(this,DodAccountRegisterFragment.newInstance(), getFragmentManager(), DodAccountRegisterFragment.class.getName(), ResourceUtils.getId(mContext, "rl_login_root"));
            }else{
                ToastUtil.getInstance(mContext).showToast(ResourceUtils.getStringId(mContext, "dod_dameng_xieyi_text_tips"));
            }
        }else if(v ==mQuickPlayBtn){
            if(xieyiChk.isChecked()){
                DodUserManager.getInstance().guestLogin();
                DodSdkUtils.showProgressDialog(this,false);
            }else{
                ToastUtil.getInstance(mContext).showToast(ResourceUtils.getStringId(mContext, "dod_dameng_xieyi_text_tips"));
            }

        }else if(v == mXieyiBtn){
            DodSdkUtils.hideToFragment(this,DodXieyiFragment.newInstance(), getFragmentManager(), DodXieyiFragment.class.getName(), ResourceUtils.getId(mContext, "rl_login_root"));
        }else if(v ==xieyiChk){
            // Stores the checkbox state on each click so it can be restored when the fragment is
            // shown again.
            DodUserManager.getInstance().setagreeXie(xieyiChk.isChecked());
        }else if(v == mMobileLogin){
            if(xieyiChk.isChecked()){
                // hasMobilePwd picks the screen: false opens the mobile login screen, true opens
                // the mobile password check.
                if(hasMobilePwd()==false){
                    DodSdkUtils.hideToFragment(this, DodMobileLoginFragment.newInstance(), getFragmentManager(), DodMobileLoginFragment.class.getName(), ResourceUtils.getId(mContext, "rl_login_root"));
                }else{
                    DodSdkUtils.hideToFragment(this, DodMobileVerifyPwdFragment.newInstance(), getFragmentManager(), DodMobileVerifyPwdFragment.class.getName(), ResourceUtils.getId(mContext, "rl_login_root"));
                }
            }else {
                ToastUtil.getInstance(mContext).showToast(ResourceUtils.getStringId(mContext, "dod_dameng_xieyi_text_tips"));
            }
        }
    }


    @Override
    public void onUpdate(String msg) {
        // Every step is inside a try that swallows exceptions.
        try {
            // An empty message only re-shows the list. A non-empty one first closes the popup if
            // the list is now empty, otherwise re-shows it.
            if (msg.isEmpty()) {
                ShowPop();
            } else {
                if (mAccount_pwd.size() <= 0) {
                    mPop.setFocusable(false);
                    mPop.dismiss();
                } else {
                    ShowPop();
                }

                String _txt = accountEdit.getText().toString();
                // When the message equals the account currently typed, the form is cleared.
                if(msg.equals(_txt)){
                    clear();
                }
            }
        } catch (Exception ex) {
        }

    }

    /**
     * Empties both fields, skipping any field whose view has not been found yet, and resets both
     * validity flags. The button is then disabled through the watchers.
     */
    public void clear(){
        if(accountEdit!=null){
            accountEdit.setText("");
        }

        if(mPwdEdit!=null){
           mPwdEdit.setText("");
        }

        pwdValid = false;
        accountValid = false;
    }




}
