/*
 * Creates a WeChat pay order on the server in the background from the amount, role id and the
 * activity's role, server and product fields. On the main thread it either stores the returned
 * order id and launches the pay plugin app with the response, or shows a message and finishes the
 * activity. ChargePayCallback later checks the stored id, and WxPayQueryTask queries it.
 */
package com.pelvavik.sdk.ui;

import android.os.AsyncTask;
import android.widget.Toast;

import com.pelvavik.sdk.YTAppService;
import com.pelvavik.sdk.bean.WXbean;
import com.pelvavik.sdk.util.FileUitl;
import com.pelvavik.sdk.util.GetDataImpl;

class WxPayOrderTask
        extends AsyncTask<Void, Void, WXbean> {
    final ChargeActivity activity;
    final double amount;
    final String roleId;

    WxPayOrderTask(ChargeActivity chargeActivity, double amount, String roleId) {
        this.activity = chargeActivity;
        this.amount = amount;
        this.roleId = roleId;
    }

    protected WXbean requestWxOrder(Void... params) {
        return GetDataImpl.getInstance(this.activity.getApplicationContext()).changeWX("wxpay", this.amount, YTAppService.dm.imeil, YTAppService.appid, YTAppService.agentid, YTAppService.userinfo.username, this.roleId, ChargeActivity.getRoleName(this.activity), ChargeActivity.getRoleLevel(this.activity), ChargeActivity.getServerId(this.activity), YTAppService.gameid, ChargeActivity.getProductName(this.activity), ChargeActivity.getProductDesc(this.activity), ChargeActivity.getAttach(this.activity), "");
    }

    protected void handleWxOrder(WXbean wxOrderResponse) {
        // Only resultCode 1 counts as success; a null response shows a fixed escaped message,
        // while other codes show the server's msg.
        if (wxOrderResponse != null && wxOrderResponse.resultCode == 1) {
            // The id is saved before the plugin launches, so it is already set when the plugin's
            // result callback reaches ChargePayCallback.
            ChargeActivity.setWxOrderId(this.activity, wxOrderResponse.orderId);
            if (ChargeActivity.getProgressDialog(this.activity) != null) {
                ChargeActivity.getProgressDialog(this.activity).dismiss();
            }
            FileUitl.launchApp(this.activity.getApplicationContext(), FileUitl.PAY_APPNAME, wxOrderResponse);
        } else {
            String tip = wxOrderResponse == null ? "\u670d\u52a1\u7aef\u5f02\u5e38\u8bf7\u7a0d\u5019\u91cd\u8bd5\uff01" : wxOrderResponse.msg;
            Toast.makeText(this.activity.getApplicationContext(), tip, Toast.LENGTH_SHORT).show();
            this.activity.finish();
        }
    }

    @Override
    protected WXbean doInBackground(Void... params) {
        return this.requestWxOrder(params);
    }

    @Override
    protected void onPostExecute(WXbean result) {
        this.handleWxOrder(result);
    }
}
