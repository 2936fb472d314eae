/*
 * Process-wide singleton holding the application context, a thread-safe deque of open SDK
 * activities and access to the private "dod_sdk_sp" preferences. setApplicationContext must run
 * before any preferences call, because getDodSharedPreferences uses the stored context directly.
 * DodLoginActivity sets it in onCreate.
 */
package com.galrodex.dodsdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Deque;
import java.util.concurrent.ConcurrentLinkedDeque;

/** 应用上下文、SDK 界面列表与 SDK 的 SharedPreferences */
public class DodCache {
    private static final String SP_NAME = "dod_sdk_sp";
    private static DodCache dodCache;
    private Context mApplicationContext;
    /**
     * DodLoginActivity adds itself here in onCreate and removes itself in onDestroy.
     */
    private final Deque<Activity> mActivityRef = new ConcurrentLinkedDeque<>();

    public static synchronized DodCache getInstance() {
        if (dodCache == null) {
            dodCache = new DodCache();
        }
        return dodCache;
    }

    public void setApplicationContext(Context context) {
        mApplicationContext = context;
    }

    public Context getApplicationContext() {
        return mApplicationContext;
    }

    public Deque<Activity> getActivityRef() {
        return mActivityRef;
    }

    public SharedPreferences getDodSharedPreferences() {
        return mApplicationContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public void SaveDataToSP(String key, int value) {
        // commit writes synchronously.
        getDodSharedPreferences().edit().putInt(key, value).commit();
    }
}
