/*
 * Asks the server, off the UI thread, for the current user's login popup status, then reacts on
 * the UI thread. Status 1 does nothing, status 2 or 3 opens the real-name dialog with a
 * LoginPopupCallback, and a failed or missing reply shows a toast; the toast uses the owner's
 * context while the dialog uses YTSDKManager.context.
 */
package com.pelvavik.sdk;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.pelvavik.sdk.domain.ResultCode;
import com.pelvavik.sdk.util.GetDataImpl;
import com.pelvavik.sdk.util.DialogUtil;

class LoginPopupTask
        extends AsyncTask<Void, Void, ResultCode> {
    final LoginPopupOwner owner;

    LoginPopupTask(LoginPopupOwner owner) {
        this.owner = owner;
    }

    @Override
    protected ResultCode doInBackground(Void... params) {
        // YTAppService.userinfo must be set before execute, since its userId is read here on the
        // worker thread.
        return GetDataImpl.getInstance(owner.context).getPopupStatus(YTAppService.userinfo.userId, "SDK_LOGIN_POPUP");
    }


    @Override
    protected void onPostExecute(ResultCode response) {
        if ((response != null) && (response.code == 1)) {
            Log.d("status", "" + response.popupStatus);
            if (response.popupStatus == 1) {
                return;
            }
            if ((response.popupStatus == 2) || (response.popupStatus == 3)) {
                DialogUtil.realNameDialog(YTSDKManager.context, response.popupStatus, true, new LoginPopupCallback(this));
                return;
            }
            return;
        }
        String message = "服务端异常请稍候重试！";
        if (response != null) {
            message = response.msg;
        }
        Toast.makeText(owner.context, message, Toast.LENGTH_SHORT).show();
    }
}
