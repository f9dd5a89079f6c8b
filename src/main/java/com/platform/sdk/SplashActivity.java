/*
 * When the inherited splash finishes, this opens the activity registered for a custom action and
 * then closes itself.
 */
package com.platform.sdk;

import android.content.Intent;

import com.talrator.sdk.mg.MogeSplashActivity;

public class SplashActivity extends MogeSplashActivity {
    @Override
    public void onFinish() {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.splash.pelvavik");
        startActivity(intent);
        finish();
    }
}
