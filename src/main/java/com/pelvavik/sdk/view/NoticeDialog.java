/*
 * Builds centered popup windows from layouts looked up by name through MResource. One kind is a
 * notice with a title, a formatted date and an HTML body; the other is an install prompt whose
 * buttons run caller-supplied handlers. Both create methods overwrite the shared mLayoutView and
 * mPopWindow fields, so one of them must run before show or dismiss. The notice also dims the
 * hosting activity's window and restores it on dismissal, so the context passed to createNotice
 * must be an Activity.
 */
package com.pelvavik.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvavik.sdk.util.MResource;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 定制提示框
 * 
 */
public class NoticeDialog {
	private View mLayoutView;
	private PopupWindow mPopWindow;
	/**
	 * Activity window dimmed by createNotice, kept so the dismiss listener can restore its alpha.
	 */
	private Window mWindow;

	/**
	 * 创建窗口
	 */
	public void createNotice(Context context, String title, String msg, String time) {
		mLayoutView = LayoutInflater.from(context).inflate(
				MResource.getIdByName(context, "layout", "mgsdk_sdk_notice"), null);
		TextView titleNoticeTv = (TextView) mLayoutView.findViewById(MResource
				.getIdByName(context, "id", "tv_title_notice"));
		TextView timeNoticeTv = (TextView) mLayoutView.findViewById(MResource
				.getIdByName(context, "id", "tv_date_notice"));
		WebView contentNoticeTv = (WebView) mLayoutView
				.findViewById(MResource.getIdByName(context, "id",
						"tv_content_notice"));
		ImageButton closeNoticeIbtn = (ImageButton) mLayoutView
				.findViewById(MResource.getIdByName(context, "id", "ibtn_close"));
		// Reads mPopWindow at click time, after it is assigned further down, so the button closes
		// this notice.
		closeNoticeIbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopWindow.dismiss();
			}
		});
		titleNoticeTv.setText(TextUtils.isEmpty(title) ? "" : title);
		SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		// time is seconds since the epoch and must parse as a long, or a NumberFormatException
		// escapes. Multiplying by 1000 gives milliseconds, so "1500000000" becomes 1500000000000
		// before it is formatted as year-month-day.
		timeNoticeTv.setText(TextUtils.isEmpty(time) ? "" : sdr.format(new Date(Long.valueOf(time) * 1000)));
		contentNoticeTv.setHorizontalScrollBarEnabled(false);
		contentNoticeTv.setVerticalScrollBarEnabled(false);
		contentNoticeTv.loadDataWithBaseURL(null, msg, "text/html", "utf-8", null);
		mPopWindow = new PopupWindow(mLayoutView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		mPopWindow.setOutsideTouchable(true);
		mPopWindow.setBackgroundDrawable(new BitmapDrawable());
		mWindow = ((Activity) context).getWindow();
		WindowManager.LayoutParams lp = mWindow.getAttributes();
		// Dimming happens here at creation, not in show, so the window stays at 0.7 alpha until
		// this popup is dismissed.
		lp.alpha = 0.7f;
		mWindow.setAttributes(lp);
		mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            	WindowManager.LayoutParams lp = mWindow.getAttributes();
        		lp.alpha = 1f;
        		mWindow.setAttributes(lp);
            }
        });
	}
	
	/**
	 * Unlike createNotice, this adds no dimming and no dismiss listener. Only an outside touch,
	 * dismiss or cancel closes it, unless the ok and cancel handlers do.
	 */
	public void createInstallTip(Context context, String title, View.OnClickListener ok, View.OnClickListener cancel) {
		mLayoutView = LayoutInflater.from(context).inflate(
				MResource.getIdByName(context, "layout", "mgsdk_sdk_install_tip"), null);
		TextView titleNoticeTv = (TextView) mLayoutView.findViewById(MResource
				.getIdByName(context, "id", "tv_title_notice"));
		titleNoticeTv.setText(TextUtils.isEmpty(title) ? "" : title);
		Button btnInstall = (Button) mLayoutView.findViewById(MResource.getIdByName(context, "id", "btn_install_installtip"));
		Button btnCancel = (Button) mLayoutView.findViewById(MResource.getIdByName(context, "id", "btn_cancle_installtip"));
		btnInstall.setOnClickListener(ok);
		btnCancel.setOnClickListener(cancel);
		mPopWindow = new PopupWindow(mLayoutView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		mPopWindow.setOutsideTouchable(true);
		mPopWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	/**
	 * Needs a prior create call; after cancel the popup is null and must be created again.
	 */
	public void show() {
		mPopWindow.showAtLocation(mLayoutView, Gravity.CENTER, 0, 0);
	}

	public void dismiss() {
		mPopWindow.dismiss();
	}

	/**
	 * 取消dialog对话框
	 */
	public void cancel() {
		// Unlike dismiss, this tolerates a missing popup and clears the field, so repeated calls
		// do nothing further.
		if (mPopWindow != null) {
			mPopWindow.dismiss();
			mPopWindow = null;
		}
	}

}
