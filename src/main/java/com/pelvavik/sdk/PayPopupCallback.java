package com.pelvavik.sdk;

import com.pelvavik.sdk.util.DialogUtils;
import com.pelvavik.sdk.util.PaymentCallback;
import com.pelvavik.sdk.util.ResultCallback;

class PayPopupCallback implements PaymentCallback {
    final PayPopupTask task;

    PayPopupCallback(PayPopupTask task) {
        this.task = task;
    }

    @Override
    public void onProceed() {
        DialogUtils.showLoading(task.context, "正在努力的加载");
        task.manager.startPayment(task.context, task.orderNo, task.subject, task.body, task.amount, task.notifyUrl, task.payerId, task.channel, task.attach, task.callbackUrl, task.listener);
    }

    @Override
    public void onSubmit(String orderNumber, String remark, ResultCallback callback) {
        new PayPopupResultTask(this, orderNumber, remark, callback).execute(new Void[0]);
    }
}
