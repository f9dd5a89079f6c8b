package com.pelvavik.sdk;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.pelvavik.sdk.domain.ResultCode;
import com.pelvavik.sdk.domain.OnPaymentListener;
import com.pelvavik.sdk.util.GetDataImpl;
import com.pelvavik.sdk.util.DialogUtil;

class SimplePayPopupTask
        extends AsyncTask<Void, Void, ResultCode> {
    final YTSDKManager manager;
    final Context context;
    final String orderNo;
    final String subject;
    final String body;
    final String amount;
    final String notifyUrl;
    final String payerId;
    final String channel;
    final String attach;
    final OnPaymentListener listener;

    SimplePayPopupTask(YTSDKManager manager, Context context, String orderNo, String subject, String body, String amount,
                       String notifyUrl, String payerId,
                       String channel, String attach, OnPaymentListener listener) {
        this.manager = manager;
        this.context = context;
        this.orderNo = orderNo;
        this.subject = subject;
        this.body = body;
        this.amount = amount;
        this.notifyUrl = notifyUrl;
        this.payerId = payerId;
        this.channel = channel;
        this.attach = attach;
        this.listener = listener;
    }

    @Override
    protected ResultCode doInBackground(Void... params) {
        return GetDataImpl.getInstance(context).getPopupStatus(YTAppService.userinfo.userId, "SDK_PAY_POPUP");
    }


    @Override
    protected void onPostExecute(ResultCode response) {
        if ((response != null) && (response.code == 1)) {
            Log.d("status", "" + response.popupStatus);
            if (response.popupStatus == 1) {
                manager.startPayment(context, orderNo, subject, body, amount, notifyUrl, payerId, channel, "", attach, listener);
                return;
            }
            if ((response.popupStatus == 2) || (response.popupStatus == 3)) {
                try {
                    DialogUtil.dismissDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                DialogUtil.realNameDialog(YTSDKManager.context, response.popupStatus, false, new SimplePayPopupCallback(this));
                return;
            }
        } else {
            try {
                DialogUtil.dismissDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
            String message = "服务端异常请稍候重试！";
            if (response != null) {
                message = response.msg;
            }
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}
