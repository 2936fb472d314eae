/*
 * Shows an account notice overlay with a message, a details link and a close button. The caller
 * sets the notice kind and an optional finish action through SetShowType before the view is built,
 * because init picks the message from that kind. For the remaining-time kind, init starts a
 * DodOnlineTimer. Its callback rewrites the message from the user manager's remaining play time.
 * onDestroyView and the close button both stop that timer. Closing runs the finish action if one
 * was given, and otherwise calls finish().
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
import com.galrodex.dodsdk.api.DodOnlineTimer;
import com.galrodex.dodsdk.api.DodUserManager;
import com.galrodex.dodsdk.callback.DodAction;
import com.galrodex.dodsdk.callback.DodOnlineCallBack;
import com.galrodex.dodsdk.util.ResourceUtils;

public class DodMaskTipsFragment extends DodLoginBaseFragment
{
    /**
     * Created only for onlineLeftType and null for every other kind, which is why each place that
     * stops it checks for null first.
     */
    private DodOnlineTimer timer;
    private TextView mCloseBtn;
    private TextView mDescTxt;
    private TextView mDetailBtn;
    /**
     * Optional. When it is null, the close button falls back to finish().
     */
    private DodAction.Action mFinishHandler;
    private MaskShowTipsType mShowType;
    
    public void SetShowType(MaskShowTipsType type, DodAction.Action finishHandler)
    {
        mShowType = type;
        mFinishHandler = finishHandler;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and so mShowType and mFinishHandler, across Activity recreation.
        // onCreateView then runs again with the kept fields.
        setRetainInstance(true);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mView = LayoutInflater.from(mContext)
                              .inflate(ResourceUtils.getLayoutId(mContext, "dod_account_mask_tips_layout"), null);
        init();
        return mView;
    }
    
    private void init()
    {
        mDescTxt = (TextView) mView.findViewById(ResourceUtils.getId(mContext, "tips_txt"));
        mDetailBtn = (TextView) mView.findViewById(ResourceUtils.getId(mContext, "tips_detail"));
        mDetailBtn.setOnClickListener(this);
        mCloseBtn = (TextView) mView.findViewById(ResourceUtils.getId(mContext, "tips_close"));
        mCloseBtn.setOnClickListener(this);
        
        // Reads mShowType, so SetShowType must have been called before the view is created. Kinds
        // other than the two handled here leave the description as the layout defines it.
        switch (mShowType)
        {
            case onlineLeftType:
                timer = new DodOnlineTimer(30 * 1000);
                timer.Begin(new DodOnlineCallBack()
                {
                    public void onUpdate()
                    {
                        // Read fresh on each update, so the text follows the user manager's
                        // current value rather than a value captured at start.
                        int left = DodUserManager.getInstance().getLeftGameTime();
                        // Integer division: 125 gives 2 minutes. Anything under 60 gives 0, which
                        // selects the no-time message below.
                        int minutes = left / 60;
                        String desc;
                        if (minutes <= 0)
                        {
                            // 无可玩时长
                            desc = mContext.getResources()
                                           .getString(ResourceUtils.getStringId(mContext, "dod_not_time_togame_tips"));
                        }
                        else
                        {
                            // The minute count fills the format argument of the string resource,
                            // for example 2 for a left value of 125.
                            desc = mContext.getResources()
                                           .getString(ResourceUtils.getStringId(mContext,
                                                                                "dod_account_left_gametime"),
                                                      minutes);
                        }
                        mDescTxt.setText(desc);
                    }
                }, true);
                break;
            case noTimeTogame:
                String text = mContext.getResources()
                                      .getString(ResourceUtils.getStringId(mContext, "dod_not_time_togame_tips"));
                mDescTxt.setText(text);
                break;
            default:
                break;
        }
        
    }
    
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // The timer writes into this view; init starts a new one when the view is created again.
        if (timer != null)
        {
            timer.StopTimer();
        }
    }
    
    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        if (v == mDetailBtn)
        {
            Intent intent = new Intent();
            intent.setData(Uri.parse(DodCoreConfig.FcmDetailUrl));
            intent.setAction(Intent.ACTION_VIEW);
            // NEW_TASK lets the view intent start even when mContext is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
        
        if (v == mCloseBtn)
        {
            // Stopped before leaving so the callback no longer rewrites the description.
            if(timer!=null)
            {
                timer.StopTimer();
            }
            
            if (mFinishHandler == null)
            {
                finish();
            }
            else
            {
                mFinishHandler.invoke();
            }
        }
    }
    
    public enum MaskShowTipsType
    {
        /**
         * init gives its own text only to onlineLeftType and noTimeTogame. The other two kinds
         * keep the layout's default text.
         */
        onlineLeftType, noAdultType, guestUserType, noTimeTogame
    }
}
