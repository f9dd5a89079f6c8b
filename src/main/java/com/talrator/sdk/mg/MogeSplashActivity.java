/*
 * When the splash screen stops, control passes to the subclass through onFinish.
 */
package com.talrator.sdk.mg;

import com.pelvavik.sdk.ui.SDKSplashActivity;

/**
 * 闪屏页面
 */
public abstract class MogeSplashActivity extends SDKSplashActivity {

    @Override
    public void onSplashStop() {
        this.onFinish();
    }

    public abstract void onFinish();

}
