/*
 * Handles the update button: it queues the new APK with DownloadControl, closes the update dialog,
 * clears the shared reference to it and opens UpdateDialogActivity from the checking task's
 * context.
 */
package com.pelvavik.sdk;

import android.content.DialogInterface;
import android.content.Intent;

import com.pelvavik.sdk.domain.ResultCode;
import com.pelvavik.sdk.download.DownloadBean;
import com.pelvavik.sdk.download.DownloadControl;
import com.pelvavik.sdk.ui.UpdateDialogActivity;

class UpdateConfirmListener
        implements DialogInterface.OnClickListener {
    final UpdateCheckTask updateTask;
    final ResultCode response;

    UpdateConfirmListener(UpdateCheckTask updateTask, ResultCode response) {
        this.updateTask = updateTask;
        this.response = response;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DownloadBean bean = new DownloadBean();
        // The file name comes from the manager, built from the download URL and the server's
        // latest version code.
        bean.name = updateTask.manager.getApkName(response.downloadUrl, response.latestVersionCode);
        bean.url = response.downloadUrl;
        DownloadControl.getImpl().updateVersion(bean);
        dialog.dismiss();
        dialog.cancel();
        YTSDKManager.updateDialog = null;
        Intent intent = new Intent(updateTask.context, UpdateDialogActivity.class);
        updateTask.context.startActivity(intent);
    }
}
