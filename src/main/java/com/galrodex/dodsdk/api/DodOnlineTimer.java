/*
 * Calls a callback on the main thread every mInterval milliseconds. Begin first cancels any
 * running cycle, can fire once at once, and then schedules a Runnable that calls back and reposts
 * itself. StopTimer removes whichever Runnable is pending.
 */
package com.galrodex.dodsdk.api;

import android.os.Handler;
import android.os.Looper;

import com.galrodex.dodsdk.callback.DodOnlineCallBack;

/** 每隔 interval 毫秒在主线程回调一次，直到 StopTimer */
public class DodOnlineTimer {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final long mInterval;
    private Runnable mTask;

    public DodOnlineTimer(long interval) {
        mInterval = interval;
    }

    /**
     * With now true, the first call happens at once and the next one a full interval later, so two
     * calls come mInterval apart.
     */
    public void Begin(final DodOnlineCallBack callBack, boolean now) {
        StopTimer();
        mTask = new Runnable() {
            @Override
            public void run() {
                callBack.onUpdate();
                // Reposting from inside run is what keeps the cycle going.
                mHandler.postDelayed(this, mInterval);
            }
        };
        if (now) {
            callBack.onUpdate();
        }
        mHandler.postDelayed(mTask, mInterval);
    }

    public void StopTimer() {
        if (mTask != null) {
            mHandler.removeCallbacks(mTask);
            mTask = null;
        }
    }
}
