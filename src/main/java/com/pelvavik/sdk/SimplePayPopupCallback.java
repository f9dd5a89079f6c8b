/*
 * Reacts to the real-name dialog of the simple payment flow: cancle shows a loading dialog and
 * starts the payment with an empty string in the callback-URL position, and success passes name
 * and number to a SimplePayPopupResultTask.
 */
package com.pelvavik.sdk;

import com.pelvavik.sdk.util.DialogUtil;

class SimplePayPopupCallback implements DialogUtil.OnRealNameListener {
    final SimplePayPopupTask task;

    SimplePayPopupCallback(SimplePayPopupTask task) {
        this.task = task;
    }

    @Override
    public void cancle() {
        DialogUtil.showDialog(task.context, "正在努力的加载");
        task.manager.startPayment(task.context, task.roleid, task.rolename, task.rolelevel, task.amount, task.serverid, task.productName, task.productDesc, "", task.attach, task.listener);
    }

    @Override
    public void success(String name, String num, DialogUtil.OnRealNameCallListener resultCallback) {
        new SimplePayPopupResultTask(this, name, num, resultCallback).execute(new Void[0]);
    }
}
