/*
 * Runs after the update check and fetches the SDK notice for the configured app id, key and agent
 * id. On a code-1 reply it builds a NoticeDialog with the parent task's context and shows it on
 * the UI thread, keeping it in the shared YTSDKManager.noticeView field.
 */
package com.pelvavik.sdk;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.util.Log;

import com.pelvavik.sdk.domain.ResultCode;
import com.pelvavik.sdk.util.GetDataImpl;
import com.pelvavik.sdk.view.NoticeDialog;

class NoticeFetchTask
        extends AsyncTask<Void, Void, ResultCode> {
    final UpdateCheckTask parentTask;

    NoticeFetchTask(UpdateCheckTask updateCheckTask) {
        this.parentTask = updateCheckTask;
    }

    @Override
    protected ResultCode doInBackground(Void... params) {
        return GetDataImpl.getInstance(parentTask.context).getSdkNotice(YTAppService.appid, YTAppService.appKey, YTAppService.agentid);
    }

    @Override
    @SuppressLint({"NewApi"})
    protected void onPostExecute(ResultCode response) {
        Log.d("notice", "getSDKNotice onPostExecute");
        // Any other reply, including null, is dropped without telling the user.
        if ((response != null) && (response.code == 1)) {
            Log.d("notice", "getSDKNotice onPostExecute show");
            // Held in a static field, replacing any earlier notice dialog reference.
            YTSDKManager.noticeView = new NoticeDialog();
            YTSDKManager.noticeView.createNotice(parentTask.context, response.noticeTitle, response.msg, response.noticeTime);
            YTSDKManager.noticeView.show();

        }
    }
}
