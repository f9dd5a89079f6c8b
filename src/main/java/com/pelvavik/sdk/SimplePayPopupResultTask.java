/*
 * Pre-payment variant of PayPopupResultTask; it only takes its context from the
 * SimplePayPopupCallback's task and inherits submission and result handling unchanged.
 */
package com.pelvavik.sdk;

import com.pelvavik.sdk.util.DialogUtil;

/**
 * 支付前的实名认证提交，同 PayPopupResultTask
 */
class SimplePayPopupResultTask extends PayPopupResultTask {
    SimplePayPopupResultTask(SimplePayPopupCallback callback, String name, String idNumber, DialogUtil.OnRealNameCallListener listener) {
        super(callback.task.context, name, idNumber, listener);
    }
}
