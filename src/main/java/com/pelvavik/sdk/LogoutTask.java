/*
 * Logs the current user out: the background step sends the user data as JSON to the server, and
 * the UI-thread step clears login state and removes the floating view.
 */
package com.pelvavik.sdk;

import android.os.AsyncTask;

import com.pelvavik.sdk.util.GetDataImpl;

class LogoutTask
        extends AsyncTask<Void, Void, Void> {
    final YTSDKManager manager;

    LogoutTask(YTSDKManager manager) {
        this.manager = manager;
    }

    @Override
    protected Void doInBackground(Void... params) {
        GetDataImpl.getInstance(YTSDKManager.context).logout(YTAppService.userinfo.toJson().toString());
        return null;
    }


    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        YTAppService.isLogin = false;
        // Cleared only after the request has run, so doInBackground can still read it.
        YTAppService.userinfo = null;
        manager.removeFloatView();
    }
}
