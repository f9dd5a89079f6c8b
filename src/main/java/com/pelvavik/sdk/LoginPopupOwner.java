/*
 * Receives the notice sent once login finishes and starts a LoginPopupTask to check real-name
 * verification, keeping the given context for that task.
 */
package com.pelvavik.sdk;

import android.content.Context;

import com.pelvavik.sdk.domain.OnRealnameListener;

/**
 * 登录成功后检查是否要弹出实名认证
 */
class LoginPopupOwner implements OnRealnameListener {
    final Context context;

    LoginPopupOwner(Context context) {
        this.context = context;
    }

    @Override
    public void success() {
        new LoginPopupTask(this).execute();
    }
}
