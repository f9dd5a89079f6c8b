package com.pelvavik.sdk.ui;

import android.os.Message;

import com.alipay.sdk.app.PayTask;

class AlipayPayRunnable
implements Runnable {
    final AlipayActivity activity;
    final String orderInfo;

    AlipayPayRunnable(AlipayActivity alipayActivity, String string) {
        this.activity = alipayActivity;
        this.orderInfo = string;
    }

    @Override
    public void run() {
        String string = new PayTask(this.activity).pay(this.orderInfo, true);
        Message message = new Message();
        message.what = 1000;
        message.obj = string;
        AlipayActivity.getHandler(this.activity).sendMessage(message);
    }
}
