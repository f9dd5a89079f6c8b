package com.pelvavik.sdk;

import com.pelvavik.sdk.util.DialogUtils;
import com.pelvavik.sdk.util.PaymentCallback;
import com.pelvavik.sdk.util.ResultCallback;

class SimplePayPopupCallback implements PaymentCallback {
    final SimplePayPopupTask task;

    SimplePayPopupCallback(SimplePayPopupTask task1) {
        this.task = task1;
    }

    @Override
    public void onProceed() {
        DialogUtils.showLoading(task.context, "正在努力的加载");
        task.manager.startPayment(task.context, task.orderNo, task.subject, task.body, task.amount, task.notifyUrl, task.payerId, task.channel, "", task.attach, task.listener);
    }

    @Override
    public void onSubmit(String orderNumber, String remark, ResultCallback resultCallback) {
        new SimplePayPopupResultTask(this, orderNumber, remark, resultCallback).execute(new Void[0]);
    }
}
