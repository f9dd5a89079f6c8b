package com.pelvavik.sdk;

import com.pelvavik.sdk.util.ApiClient;

class StorageInitRunnable implements Runnable {
    final YTSDKManager manager;

    StorageInitRunnable(YTSDKManager ytsdkManager) {
        manager = ytsdkManager;
    }

    @Override
    public void run() {
        ApiClient.getInstance(YTSDKManager.context).init();
    }
}
