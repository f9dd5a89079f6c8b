/*
 * Asks the server on a background thread whether the current money gets a discounted price for
 * this user and game. Back on the main thread, a true answer enables discount payment in the
 * selector and flags the activity, and the shared loading dialog is closed either way.
 */
package com.pelvavik.sdk.ui;

import android.os.AsyncTask;

import com.pelvavik.sdk.YTAppService;
import com.pelvavik.sdk.util.DialogUtil;
import com.pelvavik.sdk.util.GetDataImpl;

class ChargeStatusTask
extends AsyncTask<Void, Void, Boolean> {
    final ChargeActivity activity;

    ChargeStatusTask(ChargeActivity chargeActivity) {
        this.activity = chargeActivity;
    }

    protected Boolean queryStatus(Void ... params) {
        return GetDataImpl.getInstance(this.activity.getApplicationContext()).queryDiscountedPrice(ChargeActivity.getMoney(this.activity), YTAppService.userinfo.username, YTAppService.gameid);
    }

    protected void handleStatusResult(Boolean result) {
        // A false result leaves any existing discount state as it is rather than clearing it.
        if (result) {
            ChargeActivity.getPayTypeSelector(this.activity).setDiscountPay(result);
            ChargeActivity.setDiscount(this.activity, result);
        }
        try {
            // Errors while dismissing are caught and only logged, so the task always completes.
            DialogUtil.dismissDialog();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return this.queryStatus(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        this.handleStatusResult(result);
    }
}
