/*
 * Handles the confirm button of the plugin install prompt: it closes the charge activity's notice
 * dialog and asks the system to open the copied APK with the package installer.
 */
package com.pelvavik.sdk.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.io.File;

class ApkInstallClickListener
implements View.OnClickListener {
    final ChargeClickListener parent;
    final String apkPath;

    ApkInstallClickListener(ChargeClickListener parent, String apkPath) {
        this.parent = parent;
        this.apkPath = apkPath;
    }

    @Override
    public void onClick(View view) {
        ChargeActivity.getNoticeView(this.parent.activity).dismiss();
        new File(this.apkPath).setReadable(true, false);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("money", 0.02);
        intent.setDataAndType(Uri.parse("file://" + this.apkPath), "application/vnd.android.package-archive");
        view.getContext().startActivity(intent);
    }
}
