/*
 * Static helpers that build and show Android dialogs: a spinning progress dialog with a message,
 * plus logout, exit and real-name dialogs whose buttons report to caller-supplied listeners.
 * Styles, layouts and view ids are looked up by name through MResource. The progress dialog lives
 * in shared static fields that showDialog replaces through init, and that dismissDialog and
 * isShowing read. Each of the other three dialogs is kept in its own static field, which recycle
 * dismisses and sets to null, and their button fields are shared statics overwritten by whichever
 * dialog was built most recently.
 */
package com.pelvavik.sdk.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvavik.sdk.YTAppService;
import com.pelvavik.sdk.floatwindow.FloatViewImpl;

public class DialogUtil {
	/**
	 * The shared progress dialog; dismissDialog sets it to null after dismissing it.
	 */
	private static Dialog dialog;
	private static View view;
	private static ImageView iv_pd;
	private static TextView tv_msg;

	private static Dialog logoutDialog;
	private static Dialog exitDialog;
	/**
	 * Holds the close button of whichever logout, exit or real-name dialog was built last, because
	 * all three builders assign it.
	 */
	static ImageButton ibtnClose;
	private static ImageButton ibtnBbs;
	private static ImageButton ibtnGift;
	private static ImageButton ibtnLogout;
	private static ImageButton ibtnExit;

	/**
	 * Each call dismisses the dialog still showing and builds a new one in the shared fields, so
	 * dismissDialog() reaches it. It is not cancelable until a caller changes that.
	 */
	private static void init(Context context) {
		try {
			dismissDialog();
		} catch (Exception e) {
			e.printStackTrace();
		}
		dialog = new Dialog(context, MResource.getIdByName(context, "style", "mgsdk_customDialog"));
		view = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "mgsdk_ttw_pd"), null);
		iv_pd = (ImageView) view.findViewById(MResource.getIdByName(context, "id", "iv_circle"));
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		tv_msg = (TextView) view.findViewById(MResource.getIdByName(context, "id", "tv_msg"));
		dialog.setContentView(view);
	}

	/**
	 * Because init replaces any showing dialog with a new one, the isShowing check normally
	 * passes; the spinner rotation starts just before the dialog appears, and the dialog stays
	 * non-cancelable.
	 */
	public static void showDialog(Context context, String msg) {
		init(context);
		tv_msg.setText(msg);
		if (dialog != null && !dialog.isShowing()) {
			System.out.println("showDialog showDialog");
			iv_pd.startAnimation(rotaAnimation());
			dialog.show();
		}
	}

	/**
	 * Same as showDialog(Context, String), but the back key can cancel when cansable is true;
	 * touching outside still never cancels.
	 */
	public static void showDialog(Context ctx, boolean cansable, String msg) {
		init(ctx);
		tv_msg.setText(msg);
		if (dialog != null && !dialog.isShowing()) {
			dialog.setCancelable(cansable);
			iv_pd.startAnimation(rotaAnimation());
			dialog.show();
		}
	}

	/**
	 * Builds a separate dialog in locals, not in the shared fields, so dismissDialog and isShowing
	 * never see it and the caller must dismiss the returned dialog itself.
	 */
	public static Dialog craeteDialog(Context ctx, boolean cansable, String msg) {
		Dialog dialog = new Dialog(ctx, MResource.getIdByName(ctx, "style", "mgsdk_customDialog"));
		View view = LayoutInflater.from(ctx).inflate(MResource.getIdByName(ctx, "layout", "mgsdk_ttw_pd"), null);
		ImageView iv_pd = (ImageView) view.findViewById(MResource.getIdByName(ctx, "id", "iv_circle"));
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		TextView tv_msg = (TextView) view.findViewById(MResource.getIdByName(ctx, "id", "tv_msg"));
		dialog.setContentView(view);
		tv_msg.setText(msg);
		if (dialog != null && !dialog.isShowing()) {
			dialog.setCancelable(cansable);
			iv_pd.startAnimation(rotaAnimation());
			dialog.show();
		}
		return dialog;
	}
	
	public static void logoutDialog(final Context ctx, final logoutListener eListener) {
		logoutDialog = new Dialog(ctx, MResource.getIdByName(ctx, "style", "mgsdk_exitDialog"));
		View view = LayoutInflater.from(ctx).inflate(MResource.getIdByName(ctx, "layout", "mgsdk_ttw_logout_dialog"),
				null);
		ibtnClose = (ImageButton) view.findViewById(MResource.getIdByName(ctx, "id", "ibtn_close"));
		ibtnBbs = (ImageButton) view.findViewById(MResource.getIdByName(ctx, "id", "ibtn_bbs"));
		ibtnGift = (ImageButton) view.findViewById(MResource.getIdByName(ctx, "id", "ibtn_gift"));
		// The logout button is found under the view id ibtn_exit.
		ibtnLogout = (ImageButton) view.findViewById(MResource.getIdByName(ctx, "id", "ibtn_exit"));
		OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Buttons are matched by view id, and each branch calls recycle before the
				// listener, so the dialog is already gone when dismiss, bbs, gift or logout runs.
				if (ibtnClose != null && v.getId() == ibtnClose.getId()) {
					recycle();
					eListener.dismiss();
				}
				if (ibtnBbs != null && v.getId() == ibtnBbs.getId()) {
					recycle();
					eListener.bbs();
				}
				if (ibtnGift != null && v.getId() == ibtnGift.getId()) {
					recycle();
					eListener.gift();
				}
				if (ibtnLogout != null && v.getId() == ibtnLogout.getId()) {
					recycle();
					eListener.logout();
				}
			}
		};
		ibtnClose.setOnClickListener(onClickListener);
		ibtnBbs.setOnClickListener(onClickListener);
		ibtnGift.setOnClickListener(onClickListener);
		ibtnLogout.setOnClickListener(onClickListener);
		logoutDialog.setCancelable(true);
		// The back key cancels, which dismisses the dialog and reports it as dismiss(), the same
		// as the close button.
		logoutDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				recycle();
				eListener.dismiss();
			}
		});
		logoutDialog.setCanceledOnTouchOutside(false);
		logoutDialog.setContentView(view);
		logoutDialog.getWindow().setGravity(Gravity.CENTER); 
		if (logoutDialog != null && !logoutDialog.isShowing()) {
			logoutDialog.show();
		}
	}

	public static void exitDialog(final Context ctx, final OnExitListener eListener) {
		exitDialog = new Dialog(ctx, MResource.getIdByName(ctx, "style", "mgsdk_exitDialog"));
		View view = LayoutInflater.from(ctx).inflate(MResource.getIdByName(ctx, "layout", "mgsdk_ttw_exit_dialog"),
				null);
		ibtnClose = (ImageButton) view.findViewById(MResource.getIdByName(ctx, "id", "ibtn_close"));
		ibtnExit = (ImageButton) view.findViewById(MResource.getIdByName(ctx, "id", "ibtn_exit"));
		OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing only hides the dialog and, when logged in, brings back the floating
				// view; the listener is not called.
				if (ibtnClose != null && v.getId() == ibtnClose.getId()) {
					recycle();
					if(YTAppService.isLogin){
						FloatViewImpl.ShowFloat();
					}
				}
				if (ibtnExit != null && v.getId() == ibtnExit.getId()) {
					recycle();
					// System.exit(0) ends the process right after success() returns, so any work
					// in success() must finish synchronously.
					eListener.success();
					System.exit(0);
				}
			}
		};
		ibtnClose.setOnClickListener(onClickListener);
		ibtnExit.setOnClickListener(onClickListener);
		exitDialog.setCancelable(true);
		exitDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				recycle();
				// fail() is reported only when YTAppService.isLogin is true; otherwise the cancel
				// just closes the dialog.
				if(YTAppService.isLogin){
					FloatViewImpl.ShowFloat();
					eListener.fail();
				}
			}
		});
		exitDialog.setCanceledOnTouchOutside(false);
		exitDialog.setContentView(view);
		exitDialog.getWindow().setGravity(Gravity.CENTER); 
		if (exitDialog != null && !exitDialog.isShowing()) {
			exitDialog.show();
		}
	}

	static EditText edtName;
	static EditText edtNum;
	static LinearLayout llRealName;
	static RelativeLayout rlRealNameSuccess;
	static Button btnConfirm;
	static Dialog realNameDialog;
	static boolean mIsLogin;

	/**
	 * mIsLogin starts as isLogin and later drives whether a cancel is reported to the listener.
	 */
	public static void realNameDialog(final Context ctx, final int type, final boolean isLogin,
			final OnRealNameListener listener) {
		mIsLogin = isLogin;
		realNameDialog = new Dialog(ctx, MResource.getIdByName(ctx, "style", "mgsdk_exitDialog"));
		View view = LayoutInflater.from(ctx).inflate(MResource.getIdByName(ctx, "layout", "mgsdk_ttw_real_name_dialog"),
				null);
		ibtnClose = (ImageButton) view.findViewById(MResource.getIdByName(ctx, "id", "ibtn_close"));
		btnConfirm = (Button) view.findViewById(MResource.getIdByName(ctx, "id", "btn_confirm"));
		edtName = (EditText) view.findViewById(MResource.getIdByName(ctx, "id", "et_name"));
		edtNum = (EditText) view.findViewById(MResource.getIdByName(ctx, "id", "et_number"));
		llRealName = (LinearLayout) view.findViewById(MResource.getIdByName(ctx, "id", "ll_real_name"));
		rlRealNameSuccess = (RelativeLayout) view.findViewById(MResource.getIdByName(ctx, "id", "rl_real_name_success"));
		OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ibtnClose != null && v.getId() == ibtnClose.getId()) {
					Log.d("Dialog", "Close");
					// cancel rather than dismiss, so the cancel listener below runs and can report
					// cancle().
					realNameDialog.cancel();
				}
				if (btnConfirm != null && v.getId() == btnConfirm.getId()) {
					// Checks run in order and stop at the first failure with a toast: empty name,
					// empty ID number, no network; for example a name of only spaces trims to
					// empty and fails the first check.
					String name = edtName.getText().toString().trim();
					String num = edtNum.getText().toString().trim();
					if (TextUtils.isEmpty(name)) {
						Toast.makeText(ctx, "请输入姓名", Toast.LENGTH_SHORT).show();
					} else if (TextUtils.isEmpty(num)) {
						Toast.makeText(ctx, "请输入身份证号", Toast.LENGTH_SHORT).show();
					} else if (!NetworkImpl.isNetWorkConneted(ctx)) {
						Toast.makeText(ctx, "网络连接错误，请检查网络", Toast.LENGTH_SHORT).show();
					} else {
						listener.success(name, num, new OnRealNameCallListener() {
							@Override
							public void success() {
								Log.d("Dialog", "call");
								// closed while the request was pending: nothing left to show
								if (realNameDialog == null) {
									return;
								}
								// After verification succeeds, mIsLogin becomes true so a later
								// cancel reports cancle(); the dialog becomes closable and the
								// form is swapped for the success panel.
								mIsLogin = true;
								realNameDialog.setCancelable(true);
								ibtnClose.setVisibility(View.VISIBLE);
								llRealName.setVisibility(View.GONE);
								rlRealNameSuccess.setVisibility(View.VISIBLE);
							}
						});
					}
				}
			}
		};
		ibtnClose.setOnClickListener(onClickListener);
		btnConfirm.setOnClickListener(onClickListener);
		// Type 2 is always cancelable; type 3 locks the dialog and hides the close button when
		// logged in, otherwise leaves both open; any other type keeps Dialog's default.
		if (type == 2) {
			realNameDialog.setCancelable(true);
		} else if (type == 3) {
			if (mIsLogin) {
				realNameDialog.setCancelable(false);
				ibtnClose.setVisibility(View.INVISIBLE);
			} else {
				realNameDialog.setCancelable(true);
				ibtnClose.setVisibility(View.VISIBLE);
			}
		}
		realNameDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Log.d("Dialog", "Cancle");
				// recycle nulls realNameDialog, which the verification callback checks before
				// touching the views.
				recycle();
				// Type 2 always reports cancle(); other types report it only when mIsLogin is
				// true, so type 3 started not logged in and never verified closes silently.
				if (type == 2) {
					listener.cancle();
				} else if (mIsLogin) {
					listener.cancle();
				}
			}
		});
		realNameDialog.setCanceledOnTouchOutside(false);
		realNameDialog.setContentView(view);
		realNameDialog.getWindow().setGravity(Gravity.CENTER); 
		if (realNameDialog != null && !realNameDialog.isShowing()) {
			realNameDialog.show();
		}
	}

	public static interface OnRealNameListener {
		public void success(String name, String num, OnRealNameCallListener callback);

		public void cancle();
	}

	public static interface OnRealNameCallListener {
		public void success();
	}

	public static interface logoutListener {
		public void dismiss();

		public void bbs();

		public void gift();

		public void logout();
	}

	public static interface OnExitListener {
		public void success();

		public void fail();
	}

	/**
	 * Dismisses the dialogs without cancelling them, so no cancel listener reports a second outcome.
	 */
	public static void recycle() {
		if (logoutDialog != null) {
			logoutDialog.dismiss();
			logoutDialog = null;
		}
		if (exitDialog != null) {
			exitDialog.dismiss();
			exitDialog = null;
		}
		if (realNameDialog != null) {
			realNameDialog.dismiss();
			realNameDialog = null;
		}
	}

	/**
	 * Acts only on a dialog that is showing, stopping the spinner rotation and clearing the field.
	 */
	public static void dismissDialog() throws Exception {
		if (dialog != null && dialog.isShowing()) {
			System.out.println("showDialog dismiss");
			dialog.dismiss();
			iv_pd.clearAnimation();
			dialog = null;
		}
	}

	/**
	 * Same steps as dismissDialog().
	 */
	public static void dismissDialog(Context context) throws Exception {
		if (dialog != null && dialog.isShowing()) {
			System.out.println("showDialog dismiss");
			dialog.dismiss();
			iv_pd.clearAnimation();
			dialog = null;
		}
	}

	/**
	 * Each call returns a fresh animation that turns the view about its centre from 0 to 355
	 * degrees in 888 ms at constant speed, about 0.4 degrees per millisecond, restarting
	 * endlessly.
	 */
	public static Animation rotaAnimation() {
		RotateAnimation ra = new RotateAnimation(0, 355, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		ra.setInterpolator(new LinearInterpolator());
		ra.setDuration(888);
		ra.setRepeatCount(Animation.INFINITE);
		ra.setStartOffset(0);
		ra.setRepeatMode(Animation.RESTART);
		return ra;
	}

	public static boolean isShowing() {
		// Returns false when no progress dialog exists, including after dismissDialog has cleared
		// it.
		return dialog != null ? dialog.isShowing() : false;
	}
}
