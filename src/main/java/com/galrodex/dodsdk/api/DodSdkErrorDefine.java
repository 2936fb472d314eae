/*
 * Turns result codes into short toasts. The string overload shows the server's text as it is. The
 * int overload maps the four negative SDK codes to string resource names and passes any other code
 * on as a string resource id.
 */
package com.galrodex.dodsdk.api;

import android.content.Context;
import android.widget.Toast;

import com.galrodex.dodsdk.util.ResourceUtils;
import com.galrodex.dodsdk.util.ToastUtil;

public class DodSdkErrorDefine {
    /** 验证码已发送 */
    public static final int SMS_SENT = -20;
    /** 手机绑定成功 */
    public static final int MOBILE_BOUND = -40;
    /** 实名认证成功 */
    public static final int REAL_NAME_DONE = -50;
    /** 手机验证或更换成功 */
    public static final int MOBILE_CHANGED = -51;

    /** 服务器返回的错误信息 */
    public static void notifyFailedMsg(Context context, String msg, int ret) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /** SDK 自己的提示码，其余为字符串 id */
    public static void notifyFailedMsg(Context context, int code) {
        String name;
        switch (code) {
            case SMS_SENT:
                name = "dod_send_sms_success";
                break;
            case MOBILE_BOUND:
                name = "dod_bind_mobile_sucess";
                break;
            case REAL_NAME_DONE:
                name = "dod_sdk_set_real_name_ok";
                break;
            case MOBILE_CHANGED:
                name = "dod_operation_success";
                break;
            default:
                // Any code other than the four constants is given to showToast as a resource id,
                // so callers must pass a real string id here.
                ToastUtil.getInstance(context).showToast(code);
                return;
        }
        // The id is looked up by name at run time.
        ToastUtil.getInstance(context).showToast(ResourceUtils.getStringId(context, name));
    }
}
