/*
 * Calls GetDataImpl's init with the shared YTSDKManager.context, so the init runs on whatever
 * thread executes this Runnable.
 */
package com.pelvavik.sdk;

import com.pelvavik.sdk.util.GetDataImpl;

class StorageInitRunnable implements Runnable {
    final YTSDKManager manager;

    StorageInitRunnable(YTSDKManager ytsdkManager) {
        manager = ytsdkManager;
    }

    @Override
    public void run() {
        GetDataImpl.getInstance(YTSDKManager.context).init();
    }
}
