package com.pelvavik.sdk.ui;

import android.os.AsyncTask;

import com.pelvavik.sdk.YTAppService;
import com.pelvavik.sdk.util.DialogUtil;
import com.pelvavik.sdk.util.GetDataImpl;

class ChargeStatusTask
extends AsyncTask {
    final ChargeActivity activity;

    ChargeStatusTask(ChargeActivity chargeActivity) {
        this.activity = chargeActivity;
    }

    protected Boolean queryStatus(Void ... params) {
        return Boolean.valueOf(GetDataImpl.getInstance(this.activity.getApplicationContext()).queryDiscountedPrice(ChargeActivity.getMoney(this.activity), YTAppService.userinfo.username, YTAppService.gameid));
    }

    protected void handleStatusResult(Boolean result) {
        if (result.booleanValue()) {
            ChargeActivity.getPayTypeSelector(this.activity).setDiscountPay(result.booleanValue());
            ChargeActivity.setDiscount(this.activity, result);
        }
        try {
            DialogUtil.dismissDialog();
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
