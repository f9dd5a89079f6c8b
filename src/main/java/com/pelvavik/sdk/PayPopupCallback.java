/*
 * Handles the two outcomes of the real-name dialog opened for a payment: cancle shows a loading
 * dialog and starts the payment with the arguments stored in the PayPopupTask, while success
 * passes the entered name and number on to a PayPopupResultTask.
 */
package com.pelvavik.sdk;

import com.pelvavik.sdk.util.DialogUtil;

class PayPopupCallback implements DialogUtil.OnRealNameListener {
    final PayPopupTask task;

    PayPopupCallback(PayPopupTask task) {
        this.task = task;
    }

    @Override
    public void cancle() {
        DialogUtil.showDialog(task.context, "正在努力的加载");
        task.manager.startPayment(task.context, task.roleid, task.rolename, task.rolelevel, task.amount, task.serverid, task.productName, task.productDesc, task.fcallbackurl, task.attach, task.listener);
    }

    @Override
    public void success(String name, String num, DialogUtil.OnRealNameCallListener callback) {
        new PayPopupResultTask(this, name, num, callback).execute(new Void[0]);
    }
}
