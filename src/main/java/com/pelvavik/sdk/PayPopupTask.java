/*
 * Checks, before a payment starts, whether the server wants the pay popup shown for the current
 * user. The task keeps every payment argument so it can start the payment itself or hand them to
 * PayPopupCallback. Status 1 starts the payment at once; status 2 or 3 closes the loading dialog
 * and opens the real-name dialog; a failed or missing reply closes the loading dialog and shows a
 * toast.
 */
package com.pelvavik.sdk;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.pelvavik.sdk.domain.ResultCode;
import com.pelvavik.sdk.domain.OnPaymentListener;
import com.pelvavik.sdk.util.GetDataImpl;
import com.pelvavik.sdk.util.DialogUtil;

class PayPopupTask
        extends AsyncTask<Void, Void, ResultCode> {
    final YTSDKManager manager;
    final Context context;
    final String roleid;
    final String rolename;
    final String rolelevel;
    final String amount;
    final String serverid;
    final String productName;
    final String productDesc;
    final String fcallbackurl;
    final String attach;
    final OnPaymentListener listener;

    PayPopupTask(YTSDKManager manager, Context context, String roleid, String rolename, String rolelevel, String amount,
                 String serverid, String productName,
                 String productDesc, String fcallbackurl, String attach, OnPaymentListener listener) {
        this.manager = manager;
        this.context = context;
        this.roleid = roleid;
        this.rolename = rolename;
        this.rolelevel = rolelevel;
        this.amount = amount;
        this.serverid = serverid;
        this.productName = productName;
        this.productDesc = productDesc;
        this.fcallbackurl = fcallbackurl;
        this.attach = attach;
        this.listener = listener;
    }

    @Override
    protected ResultCode doInBackground(Void... params) {
        // Reads YTAppService.userinfo on the worker thread, so a user must be logged in before
        // execute.
        return GetDataImpl.getInstance(context).getPopupStatus(YTAppService.userinfo.userId, "SDK_PAY_POPUP");
    }


    @Override
    protected void onPostExecute(ResultCode response) {
        if ((response != null) && (response.code == 1)) {
            Log.d("status", "" + response.popupStatus);
            if (response.popupStatus == 1) {
                manager.startPayment(context, roleid, rolename, rolelevel, amount, serverid, productName, productDesc, fcallbackurl, attach, listener);
                return;
            }
            if ((response.popupStatus == 2) || (response.popupStatus == 3)) {
                try {
                    // Wrapped in try/catch so a failure while closing the loading dialog still
                    // lets the real-name dialog open.
                    DialogUtil.dismissDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The false flag differs from the login check, which passes true; the dialog is
                // built on YTSDKManager.context, not on this task's context.
                DialogUtil.realNameDialog(YTSDKManager.context, response.popupStatus, false, new PayPopupCallback(this));
                return;
            }
        } else {
            try {
                DialogUtil.dismissDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Fallback text used only when there is no reply; a reply whose code is not 1 shows
            // its own msg instead.
            String message = "服务端异常请稍候重试！";
            if (response != null) {
                message = response.msg;
            }
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}
