/*
 * Submits a real-name verification for the logged-in user off the UI thread. Back on the UI
 * thread, it either tells the dialog listener that verification succeeded or shows a toast with
 * the reason. LoginPopupCallback and SimplePayPopupResultTask reuse it and differ only in where
 * the context comes from.
 */
package com.pelvavik.sdk;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.pelvavik.sdk.domain.ResultCode;
import com.pelvavik.sdk.util.DialogUtil;
import com.pelvavik.sdk.util.GetDataImpl;

/**
 * 提交实名认证（姓名、身份证号），服务端通过后实名框显示认证成功
 */
class PayPopupResultTask extends AsyncTask<Void, Void, ResultCode> {
    final Context context;
    final String name;
    final String idNumber;
    final DialogUtil.OnRealNameCallListener listener;

    /**
     * Takes the context from the pay callback's task and otherwise behaves like the Context
     * constructor.
     */
    PayPopupResultTask(PayPopupCallback callback, String name, String idNumber, DialogUtil.OnRealNameCallListener listener) {
        this(callback.task.context, name, idNumber, listener);
    }

    PayPopupResultTask(Context context, String name, String idNumber, DialogUtil.OnRealNameCallListener listener) {
        this.context = context;
        this.name = name;
        this.idNumber = idNumber;
        this.listener = listener;
    }

    @Override
    protected ResultCode doInBackground(Void... params) {
        // The user id is read from the static session, so YTAppService.userinfo must be set before
        // execute; LoginActivity sets it when a login succeeds.
        return GetDataImpl.getInstance(context).realName(YTAppService.userinfo.userId, name, idNumber);
    }

    @Override
    protected void onPostExecute(ResultCode result) {
        // On code 1 only the listener is told and no toast appears; a null result or any other
        // code falls through to the toast.
        if (result != null && result.code == 1) {
            listener.success();
            return;
        }
        String message = "服务端异常请稍候重试！";
        // With a reply present the server's own msg replaces the default text, even when that msg
        // is empty.
        if (result != null) {
            message = result.msg;
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
