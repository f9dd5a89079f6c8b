package com.pelvavik.sdk;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.pelvavik.sdk.domain.ChargeResult;
import com.pelvavik.sdk.util.ApiClient;
import com.pelvavik.sdk.util.DialogUtils;

class LoginPopupTask
        extends AsyncTask<Void, Void, ChargeResult> {
    final LoginPopupOwner owner;

    LoginPopupTask(LoginPopupOwner LoginPopupOwner) {
        this.owner = LoginPopupOwner;
    }

    @Override
    protected ChargeResult doInBackground(Void... paramsArrayOfVoid) {
        return ApiClient.getInstance(owner.context).getPopupStatus(YTAppService.currentUser.userId, "SDK_LOGIN_POPUP");
    }


    @Override
    protected void onPostExecute(ChargeResult response) {
        if ((response != null) && (response.code == 1)) {
            Log.d("status", "" + response.popupStatus);
            if (response.popupStatus == 1) {
                return;
            }
            if ((response.popupStatus == 2) || (response.popupStatus == 3)) {
                DialogUtils.showPopup(YTSDKManager.context, response.popupStatus, true, new LoginPopupCallback(this));
                return;
            }
            return;
        }
        String message = "服务端异常请稍候重试！";
        if (response != null) {
            message = response.message;
        }
        Toast.makeText(owner.context, message, Toast.LENGTH_SHORT).show();
    }
}
