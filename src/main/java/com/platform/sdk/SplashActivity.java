package com.platform.sdk;

import android.content.Intent;

import com.talrator.sdk.mg.MogeSplashActivity;

public class SplashActivity extends MogeSplashActivity {
    @Override
    public void onFinish() {
        Intent mactivity = new Intent();
        // Implicit intent: throws ActivityNotFoundException unless some activity declares this
        // action.
        mactivity.setAction("android.intent.action.splash.pelvavik");
        startActivity(mactivity);
        finish();
    }
}
