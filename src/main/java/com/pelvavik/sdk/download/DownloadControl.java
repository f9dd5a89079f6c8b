/*
 * Keeps one shared, in-memory list of DownloadBean entries for APK downloads run through
 * FileDownloader, and copies each task's callbacks onto the matching entry. init must run first:
 * it configures FileDownloader and sets the default root folder. The start methods then build a
 * task that saves to root/name.apk, record that path on the bean, add the bean unless its URL is
 * already listed, and start the task. The listener from createFileDownloadListener finds the entry
 * by the task's URL, updates its status, bytes and speed, and forwards connect, progress,
 * completion and error events to the entry's DownloaderListener.
 */
package com.pelvavik.sdk.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.services.DownloadMgrInitialParams;

import java.io.File;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载控制类
 */
public class DownloadControl {
    /**
     * Subfolder name that init appends to the storage root.
     */
    private final String DIRECTORY_NAME = "atmp";
    private String mRootPath;//本地路径
    /**
     * Entries are looked up by URL equality, and the first match wins.
     */
    private List<DownloadBean> mDownloadList = new ArrayList<>();
    /**内部类单例模式*/
    private static final class HolderClass {
        /**
         * The JVM builds this instance the first time getImpl touches HolderClass, and class
         * initialization runs only once.
         */
        private static final DownloadControl INSTANCE = new DownloadControl();
    }

    public static DownloadControl getImpl() {
        return HolderClass.INSTANCE;
    }

    /**
     * mRootPath stays null until this method or setLocalPath runs, so this must be called before
     * any start method builds a path from it.
     */
    public void init(Context context) {
        //初始化下载器，同时如果你有自定义的请求可以修改内部的请求头等另行设置
        FileDownloader.init(context, new DownloadMgrInitialParams.InitCustomMaker()
                .connectionCreator(new FileDownloadUrlConnection.Creator(new FileDownloadUrlConnection.Configuration()
                        .connectTimeout(80_000) // you can set the connection timeout.
                        .proxy(Proxy.NO_PROXY)))); // you can set the HTTP proxy.
        // 默认路径为外部存储（不可用时为应用内部目录）下的atmp，可以调用setLocalPath重新设置
        mRootPath = (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ?
                Environment.getExternalStorageDirectory()
                : context.getFilesDir().getAbsolutePath()) + File.separator + DIRECTORY_NAME;
    }

    public List<DownloadBean> getDownloadQueue() {
        return mDownloadList;
    }

    public int getTaskSize() {
        return mDownloadList.size();
    }

    /**
     * Entries with a null URL are skipped, and a null argument never matches, so it returns false.
     */
    public boolean isDownloading(String url) {
        boolean isDownloading = false;
        for (DownloadBean it : mDownloadList) {
            if (it.url == null) {
                continue;
            }
            if (it.url.equals(url)) {
                isDownloading = true;
                break;
            }
        }
        return isDownloading;
    }

    /**
     * A gameId of -1 marks an entry with no game, so such entries are skipped and a search for -1
     * returns false.
     */
    public boolean isDownloading(int gameid) {
        boolean isDownloading = false;
        for (DownloadBean it : mDownloadList) {
            if (it.gameId == -1) {
                continue;
            }
            if (it.gameId == gameid) {
                isDownloading = true;
                break;
            }
        }
        return isDownloading;
    }

    /**
     * Returns the first entry whose URL equals the argument, or null when none matches.
     */
    public DownloadBean getDownloadBean(String url) {
        DownloadBean bean = null;
        for (DownloadBean it : mDownloadList) {
            if (it.url == null) {
                continue;
            }
            if (it.url.equals(url)) {
                bean = it;
                break;
            }
        }
        return bean;
    }

    /**
     * Only tasks started afterwards use the new root; entries that are already listed keep their
     * stored localpath.
     */
    public void setLocalPath(String path) {
        mRootPath = path;
    }

    public String getLocalPath() {
        return mRootPath;
    }

    /**
     * 根据当前下载状态返回下一步的状态，不在下载清单里时返回-100
     *
     * @param url 下载地址
     */
    public byte logic(String url) {
        DownloadBean bean = getDownloadBean(url);
        if (bean == null) {
            return -100;
        }
        // Reads the live status from FileDownloader by URL and stored path, not the bean's cached
        // status field.
        byte status = FileDownloader.getImpl().getStatus(bean.url, bean.localpath);
        // For example, a paused download gives started (resume), and one in progress gives paused;
        // pending, connected and other states fall through to 0.
        byte logic = 0;
        switch (status) {
            //已完成
            case FileDownloadStatus.completed:
                logic = FileDownloadStatus.completed;
                break;
            //继续下载
            case FileDownloadStatus.paused:
                logic = FileDownloadStatus.started;
                break;
            //错误重新开始下载
            case FileDownloadStatus.error:
                logic = FileDownloadStatus.started;
                break;
            //下载中
            case FileDownloadStatus.progress:
                logic = FileDownloadStatus.paused;
                break;
            default:
                break;
        }
        return logic;
    }

    /**
     * Builds and starts a task in exactly the same way as start(DownloadBean).
     */
    public int updateVersion(DownloadBean bean) {
        // With root /sdcard/atmp and name demo, this gives /sdcard/atmp/demo.apk.
        String path = mRootPath + File.separator + bean.name + ".apk";
        BaseDownloadTask task = FileDownloader.getImpl().create(bean.url)
                .setPath(path, false)
                .setCallbackProgressTimes(300)
                .setMinIntervalUpdateSpeed(400)
                .setTag(bean.url)
                .setListener(createFileDownloadListener());//FileDownloadSampleListener
        bean.localpath = path;
        if (!isDownloading(bean.url)) {
            mDownloadList.add(bean);
        }
        return task.start();
    }

    public int start(DownloadBean bean) {
        // setPath with false treats the path as a file. Progress is reported up to 300 times,
        // speed is recomputed at most every 400 ms, and the URL is used as the tag.
        String path = mRootPath + File.separator + bean.name + ".apk";
        BaseDownloadTask task = FileDownloader.getImpl().create(bean.url)
                .setPath(path, false)
                .setCallbackProgressTimes(300)
                .setMinIntervalUpdateSpeed(400)
                .setTag(bean.url)
                .setListener(createFileDownloadListener());//FileDownloadSampleListener
        bean.localpath = path;
        // If an entry with this URL already exists, the passed bean is not added, and the
        // callbacks update the existing entry instead.
        if (!isDownloading(bean.url)) {
            mDownloadList.add(bean);
        }
        // Returns the download id, which can be passed to paused.
        return task.start();
    }

    /**
     * Same as start(bean), but the finish listener is called in addition to the bean's own
     * DownloaderListener.
     */
    public int start(DownloadBean bean, BaseDownloadTask.FinishListener listener) {
        String path = mRootPath + File.separator + bean.name + ".apk";
        BaseDownloadTask task = FileDownloader.getImpl().create(bean.url)
                .setPath(path, false)
                .setCallbackProgressTimes(300)
                .setMinIntervalUpdateSpeed(400)
                .setTag(bean.url)
                .setListener(createFileDownloadListener())//FileDownloadSampleListener
                .addFinishListener(listener);
        bean.localpath = path;
        if (!isDownloading(bean.url)) {
            mDownloadList.add(bean);
        }
        return task.start();
    }

    /**
     * Takes the id returned by start, or the taskId stored on the entry when the task connects.
     */
    public void paused(int downloadId) {
        FileDownloader.getImpl().pause(downloadId);
    }

    /**
     * url is a local file path, not a web address; FLAG_ACTIVITY_NEW_TASK allows the installer to
     * be launched from a non-activity context.
     */
    public void complete(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.parse("file://" + url), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    public void remove(DownloadBean bean) {
        int deletePosition = -1;
        DownloadBean current;
        for (int i = 0; i < mDownloadList.size(); i++) {
            current = mDownloadList.get(i);
            // An entry matches on gameId when the bean has one (not -1), or else on equal URL.
            // Entries with an empty URL never match, and only the first match is removed.
            if (!TextUtils.isEmpty(current.url) && ((bean.gameId != -1 && current.gameId == bean.gameId) || current.url.equals(bean.url))) {
                deletePosition = i;
                break;
            }
        }
        if (deletePosition != -1) {
            mDownloadList.remove(deletePosition);
        }
        // Deletes the file at bean.localpath whether or not a list entry matched, so localpath
        // must already be set, as the start methods do.
        File file = new File(bean.localpath);
        if (file != null) {
            file.delete();
        }
    }

    public byte getStatus(String url, String path) {
        return FileDownloader.getImpl().getStatus(url, path);
    }

    /**
     * Each start creates its own listener, but every callback routes through the shared list by
     * URL, so events for URLs no longer listed are ignored.
     */
    public FileDownloadSampleListener createFileDownloadListener() {
        return new FileDownloadSampleListener() {
            @Override
            protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                super.connected(task, etag, isContinue, soFarBytes, totalBytes);
                if (isDownloading(task.getUrl())) {
                    DownloadBean currentBean = getDownloadBean(task.getUrl());
                    // The task id is stored here so that callers can later pause by it.
                    currentBean.taskId = task.getId();
                    currentBean.status = FileDownloadStatus.connected;
                    currentBean.speed = task.getSpeed();
                    DownloaderListener fileListener = getDownloadBean(task.getUrl()).listener;
                    if (fileListener != null) {
                        fileListener.connected(task, etag, isContinue, soFarBytes, totalBytes);
                    }
                }
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                super.progress(task, soFarBytes, totalBytes);
                if (isDownloading(task.getUrl())) {
                    DownloadBean currentBean = getDownloadBean(task.getUrl());
                    // Byte counts are ints, as FileDownloader passes them.
                    currentBean.soFarBytes = soFarBytes;
                    currentBean.totalBytes = totalBytes;
                    currentBean.status = FileDownloadStatus.progress;
                    currentBean.speed = task.getSpeed();
                    DownloaderListener fileListener = currentBean.listener;

                    if (fileListener != null) {
                        fileListener.progress(task, soFarBytes, totalBytes);
                    }
                }
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                super.paused(task, soFarBytes, totalBytes);
                if (isDownloading(task.getUrl())) {
                    DownloadBean currentBean = getDownloadBean(task.getUrl());
                    // Records the paused state and speed on the entry.
                    currentBean.status = FileDownloadStatus.paused;
                    currentBean.speed = task.getSpeed();
                }
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                super.completed(task);
                if (isDownloading(task.getUrl())) {
                    DownloadBean currentBean = getDownloadBean(task.getUrl());
                    // Sets soFarBytes to totalBytes so the entry reads as fully downloaded.
                    currentBean.soFarBytes = currentBean.totalBytes;
                    currentBean.status = FileDownloadStatus.completed;
                    currentBean.speed = task.getSpeed();
                    DownloaderListener fileListener = currentBean.listener;
                    if (fileListener != null) {
                        fileListener.completed(task);
                    }
                    // The entry is removed only after its listener has run, so the listener can
                    // still look it up; after this, isDownloading returns false for the URL.
                    mDownloadList.remove(currentBean);
                }
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                super.error(task, e);
                if (isDownloading(task.getUrl())) {
                    DownloadBean currentBean = getDownloadBean(task.getUrl());

                    DownloaderListener fileListener = currentBean.listener;
                    // The entry stays listed with error status, so logic returns started for a
                    // restart.
                    currentBean.status = FileDownloadStatus.error;
                    if (fileListener != null) {
                        fileListener.error(task, e);
                    }
                }
            }
        };
    }
}
