/*
 * Handles a companion payment app: copies its installer from the assets to a file, runs chmod on a
 * path, checks whether a package is installed and starts that package with an order id. Each step
 * reports failure by a return value or a log line instead of throwing.
 */
package com.pelvavik.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.pelvavik.sdk.bean.WXbean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 微信支付插件：从 assets 复制插件安装包、检查是否安装、把订单交给插件
 */
public class FileUitl {
	/** 插件的包名 */
	public static final String PAY_APPNAME = "com.mogepay.plugin";
	/** assets 里的插件安装包 */
	private static final String PAY_APK = "MogePay.apk";

	/** 把插件安装包复制到 path，成功返回 true */
	public static boolean assestCopyTo(Context context, String path) {
		File file = new File(path);
		// Creates missing folders first, since FileOutputStream cannot; the mkdirs result is
		// ignored and an unwritable folder surfaces as the IOException below.
		file.getParentFile().mkdirs();
		try {
			InputStream in = context.getAssets().open(PAY_APK);
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			// Copies in 4096-byte chunks until read returns -1 at the end of the asset.
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			out.close();
			in.close();
			return true;
		} catch (IOException e) {
			MgLog.msg("copy " + PAY_APK + " failed: " + e);
			return false;
		}
	}

	public static boolean isInstalled(Context context, String packageName) {
		try {
			// Throws NameNotFoundException when no package has that name, the only way this method
			// returns false.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void chmod(String mode, String path) {
		try {
			// Starts chmod as a separate process without waiting for it, so the mode may not be
			// applied yet when this returns.
			Runtime.getRuntime().exec(new String[] { "chmod", mode, path });
		} catch (IOException e) {
			MgLog.msg("chmod " + path + " failed: " + e);
		}
	}

	/** 打开插件并带上订单号，插件支付后以广播 moge.wx.BroadcastRecevier 回报结果 */
	public static void launchApp(Context context, String packageName, WXbean order) {
		// Null when the package is missing or has no launcher activity; both cases are logged as
		// not installed and nothing starts.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent == null) {
			MgLog.msg("launch " + packageName + " failed: not installed");
			return;
		}
		intent.putExtra("orderId", order.orderId);
		// NEW_TASK lets a non-Activity context, such as the application context, start the
		// activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
