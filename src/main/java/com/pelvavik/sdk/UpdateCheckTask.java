/*
 * Queries the server for a newer app version and, on a code-1 reply, either shows a non-cancelable
 * update dialog or, when no update applies, starts NoticeFetchTask to show the SDK notice. Only
 * one of the two is shown per run, and a failed reply shows neither.
 */
package com.pelvavik.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.pelvavik.sdk.domain.ResultCode;
import com.pelvavik.sdk.util.GetDataImpl;
import com.pelvavik.sdk.util.VersionUtils;

class UpdateCheckTask
        extends AsyncTask<Void, Void, ResultCode> {
    final YTSDKManager manager;
    final Context context;

    UpdateCheckTask(YTSDKManager manager, Context initContext) {
        this.manager = manager;
        this.context = initContext;
    }

    @Override
    protected ResultCode doInBackground(Void... params) {
        return GetDataImpl.getInstance(context).queryUpdate(YTAppService.appid, YTAppService.appKey, YTAppService.agentid);
    }


    @Override
    protected void onPostExecute(ResultCode response) {
        Log.d("notice", "queryUpdateAndNotice onPostExecute");
        if ((response != null) && (response.code == 1)) {
            // The local version code arrives as a string; an empty string counts as 0, and a
            // non-numeric one makes Integer.parseInt throw.
            String localCodeString = VersionUtils.getVersionCode(context);
            int localVersionCode = 0;
            if (!TextUtils.isEmpty(localCodeString)) {
                localVersionCode = Integer.parseInt(localCodeString);
            }
            Log.d("notice", "queryUpdateAndNotice onPostExecute code = 1..cpNewsetVersionCode =" + response.latestVersionCode + "...localVersionInt =" + localVersionCode);
            // Offer the update only when a download URL exists and the server version is newer
            if ((!TextUtils.isEmpty(response.downloadUrl)) && (localVersionCode >= 0) && (localVersionCode < response.latestVersionCode)) {
                Log.d("notice", "queryUpdateAndNotice onPostExecute cpNewsetVersionCode show" + response.latestVersionCode);
                // Example: a local "12" parses to 12, so a server latestVersionCode of 13 with a
                // download URL shows this dialog, while a server value of 12 skips it and fetches
                // the notice instead; being non-cancelable, it closes only through the update
                // button.
                YTSDKManager.updateDialog = new AlertDialog
                        .Builder(context)
                        .setTitle("注意")
                        .setMessage("发现新版本,是否更新？")
                        .setPositiveButton("更新", new UpdateConfirmListener(this, response))
                        .setCancelable(false).create();
                YTSDKManager.updateDialog.show();
                return;
            }
            new NoticeFetchTask(this).execute(new Void[0]);
        }
    }
}
