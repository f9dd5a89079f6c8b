/*
 * Lists downloads, one row per DownloadBean, showing the name, a progress bar and speed text
 * chosen by the bean's status. Rows are recycled through a view holder stored under a keyed tag,
 * while the plain tag carries the bean's url. delete removes an entry from DownloadControl and
 * from the list, then refreshes. setType hides the name and icon only in rows built afterwards.
 */
package com.pelvavik.sdk.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvavik.sdk.download.DownloadBean;
import com.pelvavik.sdk.download.DownloadControl;
import com.pelvavik.sdk.util.MResource;
import com.pelvavik.sdk.util.UnitUtil;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

import java.util.ArrayList;
import java.util.List;

public class DownloadManagerAdapter extends BaseAdapter {
	
	private List<DownloadBean> mDownloadList = new ArrayList<DownloadBean>();
	private boolean isUpdate = false;
	
	@Override
	public int getCount() {
		return mDownloadList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDownloadList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Copies the given list; null keeps the current entries. It does not notify, so callers call
	 * notifyDataSetChanged to redraw.
	 */
	public void setDownloads(List<DownloadBean> downs) {
		if(downs!=null) {
			mDownloadList.clear();
			mDownloadList.addAll(downs);
		}
	}
	
	public void setType(boolean isUpdate) {
		this.isUpdate = isUpdate;
	}
	
	/**
	 * 删除item并从下载控制中移除
	 */
	public void delete(DownloadBean bean) {
		DownloadControl.getImpl().remove(bean);
		// Matching is by url, and only the first matching entry is removed.
		for(int i=0; i<mDownloadList.size(); i++) {
			DownloadBean b = mDownloadList.get(i);
			if(b.url.equals(bean.url)) {
				mDownloadList.remove(i);
				break;
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DownloadViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					MResource.getIdByName(parent.getContext(), "layout", "mgsdk_sdk_item_download_list"), null);
			holder = new DownloadViewHolder(convertView, parent);
			// The keyed tag keeps the holder apart from the plain tag, which is overwritten with
			// the url on every bind.
			convertView.setTag(MResource.getIdByName(parent.getContext(), "id", "layout_download_item"), holder);
		} else {
			holder = (DownloadViewHolder) convertView.getTag(MResource.getIdByName(parent.getContext(), "id", "layout_download_item"));
		}
		
		DownloadBean bean = (DownloadBean) getItem(position);
		convertView.setTag(bean.url);
		holder.setup(parent, bean);
		return convertView;
	}
	
	class DownloadViewHolder {
		ProgressBar progress;
		ImageView iconTv;
		TextView speedTv;
		TextView nameTv;
		
		public DownloadViewHolder(View itemView, ViewGroup parent) {
			progress = (ProgressBar) itemView.findViewById(MResource.getIdByName(parent.getContext(), "id", 
					"progress_download_item"));
			iconTv = (ImageView) itemView.findViewById(MResource.getIdByName(parent.getContext(), "id", 
					"iv_icon_download_item"));
			speedTv = (TextView) itemView.findViewById(MResource.getIdByName(parent.getContext(), "id", 
					"tv_speed_download_item"));
			nameTv = (TextView) itemView.findViewById(MResource.getIdByName(parent.getContext(), "id", 
					"tv_name_download_item"));
			// isUpdate is read only when a holder is built, so a recycled row keeps the visibility
			// it was created with after setType changes.
			if(DownloadManagerAdapter.this.isUpdate) {
				nameTv.setVisibility(View.GONE);
				iconTv.setVisibility(View.GONE);
			}
		}
		
		void setup(View view, DownloadBean bean) {
			nameTv.setText(bean.name);
			updateControlViewForStatus(bean);
		}
		
	    public void updateControlViewForStatus(DownloadBean bean) {
	    	switch (bean.status) {
	    	// -100 is shown the same as the waiting states: zero progress and no speed.
	    	case -100:
	    	case FileDownloadStatus.INVALID_STATUS:
	    	case FileDownloadStatus.pending:
	    	case FileDownloadStatus.connected:
	    	case FileDownloadStatus.started:
	    		speedTv.setText("速度: ---");
	    		progress.setProgress(0);
	    		break;
	    	case FileDownloadStatus.completed:
	    		progress.setProgress(100);
	    		speedTv.setText("下载完成");
	    		// Runs every time a completed row is bound, for example on each scroll back to it,
	    		// passing the file's local path.
	    		DownloadControl.getImpl().complete(iconTv.getContext(), bean.localpath);
	    		break;
	    	// Paused keeps the bar's current maximum; error and progress set it to 100 first.
	    	case FileDownloadStatus.paused:
	    		int progress_ = UnitUtil.getProgressScale(bean.soFarBytes, bean.totalBytes);
				progress.setProgress(progress_);
				speedTv.setText("速度: ---");
	    		break;
	    	case FileDownloadStatus.error:
	    		int progress2 = UnitUtil.getProgressScale(bean.soFarBytes, bean.totalBytes);
				progress.setMax(100);
				progress.setProgress(progress2);
				speedTv.setText("速度: ---");
	    		break;
	    	case FileDownloadStatus.progress:
				int progress1 = UnitUtil.getProgressScale(bean.soFarBytes, bean.totalBytes);
				progress.setMax(100);
				progress.setProgress(progress1);
				// Above 1000 the value is divided by 1000 and labelled MB / s, so 1500 is shown as
				// 1500 / 1000 with that label; 800 stays 800KB / s.
				String speedStr = bean.speed > 1000 ? String.valueOf(bean.speed / 1000) + "MB / s" : bean.speed + "KB / s";
				speedTv.setText("速度: " + speedStr);
				break;
	    	default:
	    		break;
	    	}
	    }
	}
}
