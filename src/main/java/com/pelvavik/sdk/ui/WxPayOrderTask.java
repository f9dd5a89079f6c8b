package com.pelvavik.sdk.ui;

import android.os.AsyncTask;
import android.widget.Toast;

import com.pelvavik.sdk.YTAppService;
import com.pelvavik.sdk.model.WxOrderResponse;
import com.pelvavik.sdk.util.ApiClient;
import com.pelvavik.sdk.util.ApkUtils;

class WxPayOrderTask
        extends AsyncTask {
    final ChargeActivity activity;
    final double amount;
    final String remark;

    WxPayOrderTask(ChargeActivity chargeActivity, double d, String string) {
        this.activity = chargeActivity;
        this.amount = d;
        this.remark = string;
    }

    protected WxOrderResponse requestWxOrder(Void... params) {
        return ApiClient.getInstance(this.activity.getApplicationContext()).createWxPayOrder("wxpay", this.amount, YTAppService.deviceInfo.deviceId, YTAppService.appId, YTAppService.agentId, YTAppService.userInfo.username, this.remark, ChargeActivity.getRoleName(this.activity), ChargeActivity.getRoleLevel(this.activity), ChargeActivity.getServerId(this.activity), YTAppService.gameId, ChargeActivity.getProductName(this.activity), ChargeActivity.getProductDesc(this.activity), ChargeActivity.getAttach(this.activity), "");
    }

    protected void handleWxOrder(WxOrderResponse wxOrderResponse) {
        if (wxOrderResponse != null && wxOrderResponse.code == 1) {
            ChargeActivity.setWxOrderId(this.activity, wxOrderResponse.orderId);
            if (ChargeActivity.getProgressDialog(this.activity) != null) {
                ChargeActivity.getProgressDialog(this.activity).dismiss();
            }
            ApkUtils.startPluginPay(this.activity.getApplicationContext(), ApkUtils.pluginPackageName, wxOrderResponse);
        } else {
            String tip = wxOrderResponse == null ? "\u670d\u52a1\u7aef\u5f02\u5e38\u8bf7\u7a0d\u5019\u91cd\u8bd5\uff01" : wxOrderResponse.message;
            Toast.makeText(this.activity.getApplicationContext(), tip, 0).show();
            this.activity.finish();
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return this.requestWxOrder((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object object) {
        this.handleWxOrder((WxOrderResponse) object);
    }
}
