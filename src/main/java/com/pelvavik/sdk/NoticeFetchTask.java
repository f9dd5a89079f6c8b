package com.pelvavik.sdk;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.util.Log;

import com.pelvavik.sdk.domain.ChargeResult;
import com.pelvavik.sdk.util.ApiClient;
import com.pelvavik.sdk.view.NoticeView;

class NoticeFetchTask
        extends AsyncTask<Void, Void, ChargeResult> {
    final UpdateCheckTask parentTask;

    NoticeFetchTask(UpdateCheckTask updateCheckTask) {
        this.parentTask = updateCheckTask;
    }

    @Override
    protected ChargeResult doInBackground(Void... paramArrayOfVoid) {
        return ApiClient.getInstance(parentTask.context).getSdkNotice(YTAppService.appId, YTAppService.appKey, YTAppService.channelId);
    }

    @Override
    @SuppressLint({"NewApi"})
    protected void onPostExecute(ChargeResult paramChargeResult) {
        Log.d("notice", "getSDKNotice onPostExecute");
        if ((paramChargeResult != null) && (paramChargeResult.code == 1)) {
            Log.d("notice", "getSDKNotice onPostExecute show");
            YTSDKManager.noticeView = new NoticeView();
            YTSDKManager.noticeView.setUp(parentTask.context, paramChargeResult.noticeTitle, paramChargeResult.message, paramChargeResult.noticeUrl);
            YTSDKManager.noticeView.show();

        }
    }
}
