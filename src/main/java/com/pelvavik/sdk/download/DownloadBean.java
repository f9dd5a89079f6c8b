package com.pelvavik.sdk.download;

/**
 * 一个下载任务：地址、本地文件、进度与状态
 */
public class DownloadBean {
	/** 文件名，不带 .apk */
	public String name;
	public String url;
	/** 游戏id，-1 表示没有 */
	public int gameId = -1;
	public String localpath;
	public int taskId;
	/** FileDownloader 的状态，0 为未开始 */
	public int status;
	public int speed;
	public int soFarBytes;
	public int totalBytes;
	public DownloaderListener listener;
}
