/*
 * Runs the Alipay SDK's blocking PayTask.pay call on the order string and posts the returned
 * result string to the activity's handler as a message with what set to 1000.
 */
package com.pelvavik.sdk.ui;

import android.os.Message;

import com.alipay.sdk.app.PayTask;

class AlipayPayRunnable
implements Runnable {
    final AlipayActivity activity;
    final String orderInfo;

    AlipayPayRunnable(AlipayActivity activity, String orderInfo) {
        this.activity = activity;
        this.orderInfo = orderInfo;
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
