/*
 * Static helpers for the SDK screens: a global flag for login versus account-center mode, and
 * fragment transactions that swap, stack or close screens in one container. It also holds one
 * shared waiting dialog and regex checks for names, ID numbers and phone numbers. Every
 * transaction uses commitAllowingStateLoss, so it does not throw after the activity state has been
 * saved, but the change can be lost on restore.
 */
package com.galrodex.dodsdk.util;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.Window;

import java.util.List;

public class DodSdkUtils {
    /**
     * Starts in login mode; DodLoginActivity sets it in onCreate.
     */
    private static boolean mIsLogin = true;
    private static Dialog mProgressDialog;

    /** true: 登录模式；false: 用户中心模式 */
    public static boolean fragmentIsLogin() {
        return mIsLogin;
    }

    public static void setFragmentIsLogin(boolean isLogin) {
        mIsLogin = isLogin;
    }

    /** 新界面替换当前界面 */
    public static void removeToFragment(Fragment from, Fragment to, FragmentManager fm, String tag, int containerId) {
        // No back-stack entry, so Back does not return to the removed screen.
        fm.beginTransaction().remove(from).add(containerId, to, tag).commitAllowingStateLoss();
    }

    /** 隐藏当前界面，新界面加入返回栈 */
    public static void hideToFragment(Fragment from, Fragment to, FragmentManager fm, String tag, int containerId) {
        // The hidden screen comes back when this entry is popped.
        fm.beginTransaction().hide(from).add(containerId, to, tag).addToBackStack(tag).commitAllowingStateLoss();
    }

    /** 隐藏正在显示的界面，新界面加在上面 */
    public static void showFragment(Fragment to, FragmentManager fm, String tag, int containerId) {
        FragmentTransaction ft = fm.beginTransaction();
        // Hides every visible fragment, so only the new one shows.
        for (Fragment fragment : fm.getFragments()) {
            if (!fragment.isHidden()) {
                ft.hide(fragment);
            }
        }
        ft.add(containerId, to, tag).addToBackStack(tag).commitAllowingStateLoss();
    }

    /** 关闭当前界面，重新显示下面的界面 */
    public static void closeFragment(Fragment fragment, FragmentManager fm) {
        FragmentTransaction ft = fm.beginTransaction().remove(fragment);
        List<Fragment> fragments = fm.getFragments();
        // Scans from the end and shows the last hidden fragment other than the one being closed.
        // For example, with [A hidden, B hidden, C shown], closing C shows B.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i) != fragment && fragments.get(i).isHidden()) {
                ft.show(fragments.get(i));
                break;
            }
        }
        ft.commitAllowingStateLoss();
    }

    public static void showProgressDialog(Fragment fragment, boolean cancelable) {
        // Dismisses any earlier dialog, so at most one exists at a time.
        hideProgressDialog();
        mProgressDialog = new Dialog(fragment.getActivity());
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mProgressDialog.setContentView(ResourceUtils.getLayoutId(fragment.getActivity(), "dod_waiting_progress"));
        mProgressDialog.setCancelable(cancelable);
        mProgressDialog.show();
    }

    public static void hideProgressDialog(Fragment fragment) {
        hideProgressDialog();
    }

    public static void hideProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /** 两个及以上汉字 */
    public static boolean isLegalName(String name) {
        // String.matches needs the whole string to match, so one character, Latin letters or
        // spaces fail.
        return name.matches("[\\u4e00-\\u9fa5]{2,}");
    }

    /** 15 位数字，或 17 位数字加一位数字或 X */
    public static boolean isLegalId(String id) {
        // A lowercase x at the end is rejected.
        return id.matches("\\d{15}|\\d{17}[\\dX]");
    }

    /** 1 开头的 11 位数字 */
    public static boolean isPhoneNumberValid(String phone) {
        // Exactly 11 digits starting with 1; a leading + or any spaces fail.
        return phone.matches("1\\d{10}");
    }
}
