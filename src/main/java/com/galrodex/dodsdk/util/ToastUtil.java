/*
 * Singleton that shows short toasts with the context from the latest getInstance call. It shows
 * either a string resource or a custom layout with the message set in its toast_message view.
 */
package com.galrodex.dodsdk.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class ToastUtil {
    private static ToastUtil toastUtil;
    private Context mContext;

    public static synchronized ToastUtil getInstance(Context context) {
        if (toastUtil == null) {
            toastUtil = new ToastUtil();
        }
        // The context is replaced on every call, so the instance holds whichever context was
        // passed last.
        toastUtil.mContext = context;
        return toastUtil;
    }

    public void showToast(int resId) {
        Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
    }

    public void showLoginSuccessToast(String message) {
        // The custom toast layout is inflated with no parent.
        View view = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext, "dod_login_success_toast"), null);
        ((TextView) view.findViewById(ResourceUtils.getId(mContext, "toast_message"))).setText(message);
        Toast toast = new Toast(mContext);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }
}
