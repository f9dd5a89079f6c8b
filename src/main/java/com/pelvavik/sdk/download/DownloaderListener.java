/*
 * Gives empty default bodies for download callbacks, so a caller attached to a DownloadBean
 * overrides only the events it cares about; DownloadControl calls connected, progress, completed
 * and error.
 */
package com.pelvavik.sdk.download;

import com.liulishuo.filedownloader.BaseDownloadTask;

public class DownloaderListener {
    public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

    }

    public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes ) {

    }

    public void completed(BaseDownloadTask task) {

    }

    public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

    }

    public void error(BaseDownloadTask task, Throwable e) {

    }

    public void warn(BaseDownloadTask task) {

    }
}
