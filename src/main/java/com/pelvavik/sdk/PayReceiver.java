/*
 * Turns a payment-result broadcast into one callback on the single registered listener. Only
 * intents with the action "moge.wx.BroadcastRecevier" are handled, and their integer "code" extra
 * picks the callback: 0 calls onSuccess, -2 calls onCancel, and any other value calls onError with
 * the "message" extra. Broadcasts that arrive while no listener is set are dropped.
 */
package com.pelvavik.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PayReceiver extends BroadcastReceiver {

    private onPayInfoListener mListener;
    private static final int PACKAGE_NAME_START_INDEX = 8;

    public void setOnPayInfoListener(onPayInfoListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent != null) {
            System.out.println("Thread =" + Thread.currentThread().getName());
            if (intent.getAction().equals("moge.wx.BroadcastRecevier")) {
                // A missing code extra reads as -1, so it reaches onError, where message may be
                // null.
                int code = intent.getIntExtra("code", -1);
                String msg = intent.getStringExtra("message");

                if (code == 0) { // 成功
                    if (mListener != null) {
                        mListener.onSuccess(context);
                    }
                } else if (code == -2) { // 取消
                    if (mListener != null) {
                        mListener.onCancel();
                    }
                } else {
                    if (mListener != null) {
                        mListener.onError(msg);
                    }
                }
            }
        }
    }

    public void recycleListener() {
        // Later results still match the action but trigger no callback until a listener is set
        // again.
        this.mListener = null;
    }

    public interface onPayInfoListener {

        public void onSuccess(Context context);
        public void onCancel();
        public void onError(String message);
    }
}
