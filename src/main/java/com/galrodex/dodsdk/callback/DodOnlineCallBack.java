/*
 * The callback DodOnlineTimer calls on the main thread at each tick.
 */
package com.galrodex.dodsdk.callback;

public interface DodOnlineCallBack {
    void onUpdate();
}
