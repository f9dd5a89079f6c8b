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
        task.manager.startPayment(task.context, task.orderNo, task.subject, task.body, task.amount, task.notifyUrl, task.payerId, task.channel, task.attach, task.callbackUrl, task.listener);
    }

    @Override
    public void success(String name, String num, DialogUtil.OnRealNameCallListener callback) {
        new PayPopupResultTask(this, name, num, callback).execute(new Void[0]);
    }
}
