/*
 * When the inherited splash finishes, this opens MainActivity by class and closes itself, so Back
 * does not return here.
 */
package com.platform.sdk.splash.hhw;

import android.content.Intent;

import com.talrator.sdk.mg.MogeSplashActivity;
import com.platform.main.MainActivity;

public class SplashActivity extends MogeSplashActivity {
    @Override
    public void onFinish() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
