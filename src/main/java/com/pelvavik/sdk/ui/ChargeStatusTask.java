package com.pelvavik.sdk.ui;

import android.os.AsyncTask;

import com.pelvavik.sdk.YTAppService;
import com.pelvavik.sdk.util.ApiClient;
import com.pelvavik.sdk.util.DialogUtils;

class ChargeStatusTask
extends AsyncTask {
    final ChargeActivity activity;

    ChargeStatusTask(ChargeActivity chargeActivity) {
        this.activity = chargeActivity;
    }

    protected Boolean queryStatus(Void ... params) {
        return Boolean.valueOf(ApiClient.getInstance(this.activity.getApplicationContext()).checkDiscount(ChargeActivity.getMoney(this.activity), YTAppService.userInfo.username, YTAppService.gameId));
    }

    protected void handleStatusResult(Boolean result) {
        if (result.booleanValue()) {
            ChargeActivity.getPayTypeSelector(this.activity).setDiscount(result.booleanValue());
            ChargeActivity.setDiscount(this.activity, result);
        }
        try {
            DialogUtils.dismissLoading();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return this.queryStatus((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object object) {
        this.handleStatusResult((Boolean)object);
    }
}
