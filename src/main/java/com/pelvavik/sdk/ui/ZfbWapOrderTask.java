package com.pelvavik.sdk.ui;

import android.os.AsyncTask;
import android.widget.Toast;

import com.pelvavik.sdk.YTAppService;
import com.pelvavik.sdk.domain.ChargeResult;
import com.pelvavik.sdk.util.ApiClient;
import com.pelvavik.sdk.util.DialogUtils;
import com.switfpass.pay.MainApplication;
import com.switfpass.pay.activity.PayPlugin;
import com.switfpass.pay.bean.RequestMsg;

class ZfbWapOrderTask
        extends AsyncTask {
    final ChargeActivity activity;
    final double amount;

    ZfbWapOrderTask(ChargeActivity chargeActivity, double d) {
        this.activity = chargeActivity;
        this.amount = d;
    }

    protected ChargeResult requestZfbOrder(Void... params) {
        return ApiClient.getInstance(this.activity).createPayOrder("zfbwap", this.amount, YTAppService.userInfo.username, ChargeActivity.getRoleId(this.activity), ChargeActivity.getRoleName(this.activity), ChargeActivity.getRoleLevel(this.activity), ChargeActivity.getServerId(this.activity), YTAppService.gameId, YTAppService.deviceInfo.deviceId, YTAppService.appId, YTAppService.agentId, ChargeActivity.getProductName(this.activity), ChargeActivity.getProductDesc(this.activity), ChargeActivity.getCallbackUrl(this.activity), ChargeActivity.getAttach(this.activity));
    }

    protected void handleZfbOrder(ChargeResult result) {
        try {
            DialogUtils.dismissLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result != null && result.code == 1) {
            RequestMsg requestMsg = new RequestMsg();
            requestMsg.setTokenId(result.tokenId);
            requestMsg.setTradeType(MainApplication.PAY_NEW_ZFB_WAP);
            PayPlugin.unifiedH5Pay(this.activity, requestMsg);
        } else {
            String tip = result == null ? "\u670d\u52a1\u7aef\u5f02\u5e38\u8bf7\u7a0d\u5019\u91cd\u8bd5\uff01" : result.msg;
            Toast.makeText(this.activity, tip, 0).show();
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return this.requestZfbOrder((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object object) {
        this.handleZfbOrder((ChargeResult) object);
    }

    @Override
    protected void onPreExecute() {
        DialogUtils.showLoading(this.activity, "\u6b63\u5728\u52aa\u529b\u7684\u52a0\u8f7d...");
    }
}
