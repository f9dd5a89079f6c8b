/*
 * Listens to download events for one bean and mirrors them into UpdateDialogActivity's list. For
 * connected, progress, paused, completed and error it first calls the base listener, then finds
 * the row tagged with the task's tag through getDownloadListView and refreshes that row's view
 * holder from the bound bean. warn only logs. These steps match the listener built inside
 * UpdateDialogActivity.
 */
package com.pelvavik.sdk.ui;

import android.util.Log;
import android.view.View;

import com.pelvavik.sdk.download.DownloadBean;
import com.pelvavik.sdk.download.DownloaderListener;
import com.pelvavik.sdk.util.MResource;
import com.liulishuo.filedownloader.BaseDownloadTask;

class UpdateDownloadListener extends DownloaderListener {
	/**
	 * The activity whose list is searched for rows.
	 */
	final UpdateDialogActivity activity;
	/**
	 * The bean passed to updateControlViewForStatus for every event, whatever task fired it.
	 */
	final DownloadBean bean;

	UpdateDownloadListener(UpdateDialogActivity updatedialogactivity,
			DownloadBean downloadbean) {
		super();
		activity = updatedialogactivity;
		bean = downloadbean;
	}

	@Override
	public void completed(BaseDownloadTask task) {
		super.completed(task);
		Log.d("DownloadListener", "completed");
		// The private list is reached through the static accessor, and the row is matched by the
		// task's tag.
		View contentView = UpdateDialogActivity.getDownloadListView(activity)
				.findViewWithTag(task.getTag());
		// A null row means no view in the list carries the tag, so the update is skipped.
		if (contentView != null) {
			// The cast expects a DownloadViewHolder stored under the id resolved by name for
			// "layout_download_item".
			DownloadManagerAdapter.DownloadViewHolder tag = (DownloadManagerAdapter.DownloadViewHolder) contentView
					.getTag(MResource.getIdByName(activity, "id",
							"layout_download_item"));
			tag.updateControlViewForStatus(bean);
		}
	}

	@Override
	public void connected(BaseDownloadTask task, String etag,
			boolean isContinue, int soFarBytes, int totalBytes) {
		super.connected(task, etag, isContinue, soFarBytes, totalBytes);
		Log.d("DownloadListener", "connected");
		View contentView = UpdateDialogActivity.getDownloadListView(activity)
				.findViewWithTag(task.getTag());
		if (contentView != null) {
			DownloadManagerAdapter.DownloadViewHolder tag = (DownloadManagerAdapter.DownloadViewHolder) contentView
					.getTag(MResource.getIdByName(activity, "id",
							"layout_download_item"));
			tag.updateControlViewForStatus(bean);
		}
		Log.d("DownloadListener", "progress");
	}

	@Override
	public void error(BaseDownloadTask task, Throwable e) {
		super.error(task, e);
		Log.d("DownloadListener", "error");
		View contentView = UpdateDialogActivity.getDownloadListView(activity)
				.findViewWithTag(task.getTag());
		if (contentView != null) {
			DownloadManagerAdapter.DownloadViewHolder tag = (DownloadManagerAdapter.DownloadViewHolder) contentView
					.getTag(MResource.getIdByName(activity, "id",
							"layout_download_item"));
			tag.updateControlViewForStatus(bean);
		}
	}

	@Override
	public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
		super.paused(task, soFarBytes, totalBytes);
		Log.d("DownloadListener", "paused");
		View contentView = UpdateDialogActivity.getDownloadListView(activity)
				.findViewWithTag(task.getTag());
		if (contentView != null) {
			DownloadManagerAdapter.DownloadViewHolder tag = (DownloadManagerAdapter.DownloadViewHolder) contentView
					.getTag(MResource.getIdByName(activity, "id",
							"layout_download_item"));
			tag.updateControlViewForStatus(bean);
		}
	}

	@Override
	public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
		super.progress(task, soFarBytes, totalBytes);
		View contentView = UpdateDialogActivity.getDownloadListView(activity)
				.findViewWithTag(task.getTag());
		if (contentView != null) {
			DownloadManagerAdapter.DownloadViewHolder tag = (DownloadManagerAdapter.DownloadViewHolder) contentView
					.getTag(MResource.getIdByName(activity, "id",
							"layout_download_item"));
			tag.updateControlViewForStatus(bean);
		}
		Log.d("DownloadListener", "progress");
	}

	@Override
	public void warn(BaseDownloadTask task) {
		// Only logs; the row is not refreshed on a warning.
		super.warn(task);
		Log.d("DownloadListener", "warn");
	}
}
