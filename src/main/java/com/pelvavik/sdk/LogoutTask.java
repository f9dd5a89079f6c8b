package com.pelvavik.sdk;

import android.os.AsyncTask;

import com.pelvavik.sdk.util.ApiClient;

import org.json.JSONObject;

class LogoutTask
        extends AsyncTask<Void, Void, Void> {
    final YTSDKManager manager;

    LogoutTask(YTSDKManager manager) {
        this.manager = manager;
    }

    @Override
    protected Void doInBackground(Void... paramsArrayOfVoid) {
        JSONObject localJSONObject = YTAppService.currentUser.toJson();
        ApiClient.getInstance(YTSDKManager.context).logout(localJSONObject.toString());
        return null;
    }


    @Override
    protected void onPostExecute(Void paramVoid) {
        super.onPostExecute(paramVoid);
        YTAppService.isLoggedIn = false;
        YTAppService.currentUser = null;
        manager.removeFloatView();
    }
}
