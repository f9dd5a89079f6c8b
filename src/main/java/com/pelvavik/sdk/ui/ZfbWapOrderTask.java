/*
 * Creates an Alipay WAP order on the server in the background and hands the returned token to the
 * payment plugin's unified H5 pay entry. A loading dialog is shown in onPreExecute and closed in
 * onPostExecute before the result is examined, so it is dismissed whether or not the request
 * succeeded.
 */
package com.pelvavik.sdk.ui;

import android.os.AsyncTask;
import android.widget.Toast;

import com.pelvavik.sdk.YTAppService;
import com.pelvavik.sdk.domain.ResultCode;
import com.pelvavik.sdk.util.DialogUtil;
import com.pelvavik.sdk.util.GetDataImpl;
import com.switfpass.pay.MainApplication;
import com.switfpass.pay.activity.PayPlugin;
import com.switfpass.pay.bean.RequestMsg;

class ZfbWapOrderTask
        extends AsyncTask<Void, Void, ResultCode> {
    final ChargeActivity activity;
    final double amount;

    ZfbWapOrderTask(ChargeActivity chargeActivity, double amount) {
        this.activity = chargeActivity;
        this.amount = amount;
    }

    protected ResultCode requestZfbOrder(Void... params) {
        return GetDataImpl.getInstance(this.activity).alipayserver("zfbwap", this.amount, YTAppService.userinfo.username, ChargeActivity.getRoleId(this.activity), ChargeActivity.getRoleName(this.activity), ChargeActivity.getRoleLevel(this.activity), ChargeActivity.getServerId(this.activity), YTAppService.gameid, YTAppService.dm.imeil, YTAppService.appid, YTAppService.agentid, ChargeActivity.getProductName(this.activity), ChargeActivity.getProductDesc(this.activity), ChargeActivity.getCallbackUrl(this.activity), ChargeActivity.getAttach(this.activity));
    }

    protected void handleZfbOrder(ResultCode result) {
        try {
            // Dismissal errors are caught and only logged, so a failed dismiss cannot skip the
            // payment step.
            DialogUtil.dismissDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Success needs code 1; the token id from that reply is the only order data passed to the
        // plugin, with the trade type fixed to the new ZFB WAP constant.
        if (result != null && result.code == 1) {
            RequestMsg requestMsg = new RequestMsg();
            requestMsg.setTokenId(result.tokenid);
            requestMsg.setTradeType(MainApplication.PAY_NEW_ZFB_WAP);
            PayPlugin.unifiedH5Pay(this.activity, requestMsg);
        } else {
            // A null reply gets a fixed escaped message and any other code shows the server's msg;
            // the activity stays open either way.
            String tip = result == null ? "\u670d\u52a1\u7aef\u5f02\u5e38\u8bf7\u7a0d\u5019\u91cd\u8bd5\uff01" : result.msg;
            Toast.makeText(this.activity, tip, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected ResultCode doInBackground(Void... params) {
        return this.requestZfbOrder(params);
    }

    @Override
    protected void onPostExecute(ResultCode result) {
        this.handleZfbOrder(result);
    }

    @Override
    protected void onPreExecute() {
        DialogUtil.showDialog(this.activity, "\u6b63\u5728\u52aa\u529b\u7684\u52a0\u8f7d...");
    }
}
