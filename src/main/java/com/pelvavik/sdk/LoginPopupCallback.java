/*
 * Handles the real-name dialog shown after login: submitting a name and ID number starts a
 * PayPopupResultTask with the login owner's context, and closing the dialog does nothing.
 */
package com.pelvavik.sdk;

import com.pelvavik.sdk.util.DialogUtil;

/**
 * 登录后的实名认证框：提交同支付时的实名认证；关闭时没有要继续的事
 */
class LoginPopupCallback implements DialogUtil.OnRealNameListener {
    final LoginPopupTask task;

    LoginPopupCallback(LoginPopupTask task) {
        this.task = task;
    }

    @Override
    public void success(String name, String num, DialogUtil.OnRealNameCallListener callback) {
        new PayPopupResultTask(task.owner.context, name, num, callback).execute();
    }

    @Override
    public void cancle() {
    }
}
