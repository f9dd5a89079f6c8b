package com.pelvavik.sdk;

import android.os.AsyncTask;

import com.pelvavik.sdk.util.GetDataImpl;

import org.json.JSONObject;

class LogoutTask
        extends AsyncTask<Void, Void, Void> {
    final YTSDKManager manager;

    LogoutTask(YTSDKManager manager) {
        this.manager = manager;
    }

    @Override
    protected Void doInBackground(Void... paramsArrayOfVoid) {
        JSONObject localJSONObject = YTAppService.userinfo.toJson();
        GetDataImpl.getInstance(YTSDKManager.context).logout(localJSONObject.toString());
        return null;
    }


    @Override
    protected void onPostExecute(Void paramVoid) {
        super.onPostExecute(paramVoid);
        YTAppService.isLogin = false;
        YTAppService.userinfo = null;
        manager.removeFloatView();
    }
}
