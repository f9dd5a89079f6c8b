/*
 * Shows a dialog-style activity listing DownloadControl's download queue, and keeps each row's
 * controls in step with download events. onCreate inflates the layout and calls
 * prepareDownloadTask. That method binds a DownloadManagerAdapter with setType(true) and gives
 * each queued DownloadBean a listener built by createFileDownloadListener. Each listener, on
 * connected, progress, paused, completed or error, finds the row whose tag equals the task's tag
 * and refreshes its view holder from the bean; warn only logs. Touching outside does not close the
 * dialog. onDestroy removes the first adapter item from DownloadControl and then ends the whole
 * process with System.exit(0).
 */
package com.pelvavik.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.pelvavik.sdk.download.DownloadBean;
import com.pelvavik.sdk.download.DownloadControl;
import com.pelvavik.sdk.download.DownloaderListener;
import com.pelvavik.sdk.util.MResource;
import com.liulishuo.filedownloader.BaseDownloadTask;

import java.util.List;

public class UpdateDialogActivity extends Activity {

	/**
	 * The listener callbacks read this list, and getDownloadListView exposes it.
	 */
	private ListView mLvDownload;
	/**
	 * Stays null when the queue is empty, and onDestroy relies on that to skip removal.
	 */
	private DownloadManagerAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = getLayoutInflater();
		View contentView=inflater.inflate(MResource.getIdByName(this, "layout", "mgsdk_sdk_activity_update_dialog"),null);
		setContentView(contentView);
		prepareDownloadTask(contentView);

	}

	/**
	 * mirroring the download list in interface
	 */
	private void prepareDownloadTask(View contentView) {
		mLvDownload = (ListView) contentView.findViewById(MResource.getIdByName(this, "id", "rv_download_manager"));
		List<DownloadBean> downloads = DownloadControl.getImpl().getDownloadQueue();
		// With an empty queue, no adapter is set and no listeners are attached, so the list stays
		// empty.
		if(downloads.size()>0)
		{
			mAdapter = new DownloadManagerAdapter();
			mAdapter.setDownloads(downloads);
			mAdapter.setType(true);
			mLvDownload.setAdapter(mAdapter);
			for (DownloadBean download : downloads) {
				// Every queued bean's listener is replaced, so its callbacks update this
				// instance's list.
				download.listener = createFileDownloadListener(download);
			}
		}
		Log.d("prepareDownloadTask", "setFinishOnTouchOutside");
		// With this set to false, touches outside the dialog window do not finish the activity.
		setFinishOnTouchOutside(false);
	}

	@Override
	protected void onDestroy() {
		// Only the first item is removed from DownloadControl, and only when an adapter was
		// created.
		if(mAdapter!=null&&mAdapter.getItem(0)!=null)
		{
			DownloadBean bean =(DownloadBean) mAdapter.getItem(0);
			DownloadControl.getImpl().remove(bean);
		}
		super.onDestroy();
		// Exits the process after the destroy callbacks, so leaving this screen ends the whole
		// app.
		System.exit(0);
	}

	/**
	 * Static accessor for the private list, used by UpdateDownloadListener to find rows.
	 */
	static ListView getDownloadListView(UpdateDialogActivity activity) {
		return activity.mLvDownload;
	}

	private DownloaderListener createFileDownloadListener(final DownloadBean bean){
		return new DownloaderListener() {

			@Override
			public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
				super.progress(task, soFarBytes, totalBytes);
				// findViewWithTag returns null when no row in the list carries the task's tag, and
				// then the update is skipped.
				View v = mLvDownload.findViewWithTag(task.getTag());
				if (v != null) {
					// The cast expects a DownloadViewHolder stored under the id resolved for
					// "layout_download_item". The holder is refreshed from the captured bean, not
					// from the task.
					DownloadManagerAdapter.DownloadViewHolder tag = (DownloadManagerAdapter.DownloadViewHolder) v.getTag(MResource.getIdByName(UpdateDialogActivity.this,"id", "layout_download_item"));
					tag.updateControlViewForStatus(bean);
				}

				Log.d("DownloadListener", "progress");
			}

			@Override
			public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
				super.connected(task, etag, isContinue, soFarBytes, totalBytes);

				Log.d("DownloadListener", "connected");
				View v = mLvDownload.findViewWithTag(task.getTag());
				if (v != null) {
					DownloadManagerAdapter.DownloadViewHolder tag = (DownloadManagerAdapter.DownloadViewHolder) v.getTag(MResource.getIdByName(UpdateDialogActivity.this,"id", "layout_download_item"));
					tag.updateControlViewForStatus(bean);
				}
				Log.d("DownloadListener", "progress");
			}

			@Override
			public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
				super.paused(task, soFarBytes, totalBytes);

				Log.d("DownloadListener", "paused");
				View v = mLvDownload.findViewWithTag(task.getTag());
				if (v != null) {
					DownloadManagerAdapter.DownloadViewHolder tag = (DownloadManagerAdapter.DownloadViewHolder) v.getTag(MResource.getIdByName(UpdateDialogActivity.this,"id", "layout_download_item"));
					tag.updateControlViewForStatus(bean);
				}
			}

			@Override
			public void completed(BaseDownloadTask task) {
				super.completed(task);

				Log.d("DownloadListener", "completed");
				View v = mLvDownload.findViewWithTag(task.getTag());
				if (v != null) {
					DownloadManagerAdapter.DownloadViewHolder tag = (DownloadManagerAdapter.DownloadViewHolder) v.getTag(MResource.getIdByName(UpdateDialogActivity.this,"id", "layout_download_item"));
					tag.updateControlViewForStatus(bean);
				}
			}

			// Only logs; the row is not refreshed on a warning.
			@Override
			public void warn(BaseDownloadTask task) {
				super.warn(task);
				Log.d("DownloadListener", "warn");
			}

			@Override
			public void error(BaseDownloadTask task, Throwable e) {
				super.error(task, e);
				Log.d("DownloadListener", "error");
				View v = mLvDownload.findViewWithTag(task.getTag());
				if (v != null) {
					DownloadManagerAdapter.DownloadViewHolder tag = (DownloadManagerAdapter.DownloadViewHolder) v.getTag(MResource.getIdByName(UpdateDialogActivity.this,"id", "layout_download_item"));
					tag.updateControlViewForStatus(bean);
				}
			}
		};
	}

}
