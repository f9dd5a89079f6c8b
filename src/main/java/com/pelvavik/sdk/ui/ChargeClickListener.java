/*
 * Routes each click on the charge screen by comparing the view id with ids resolved by resource
 * name at click time. Close and back pop the activity's view stack, and popping while isTop() is
 * true also reports a user cancel unless a charge already succeeded. The in-game button fills the
 * menu list once and shows the popup menu. The pay button reads the selected pay type, rejects no
 * choice and taps within one second of the last accepted one, then starts the Alipay or
 * platform-currency activity, the WAP Alipay flow, or the WeChat plugin flow.
 */
package com.pelvavik.sdk.ui;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.pelvavik.sdk.domain.PaymentErrorMsg;
import com.pelvavik.sdk.util.DialogUtil;
import com.pelvavik.sdk.util.FileUitl;
import com.pelvavik.sdk.util.MResource;
import com.pelvavik.sdk.view.ChargeView;
import com.pelvavik.sdk.view.NoticeDialog;

/**
 * Exposes the charge activity so the nested install and cancel listeners can reach its notice
 * dialog through their parent field.
 */
class ChargeClickListener
        implements View.OnClickListener {
    final ChargeActivity activity;

    ChargeClickListener(ChargeActivity chargeActivity) {
        this.activity = chargeActivity;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == MResource.getIdByName(this.activity, "id", "iv_close") || view.getId() == MResource.getIdByName(this.activity, "id", "tv_back")) {
            // When isTop() is true, the pop is followed by a code -1 cancel report carrying the
            // current money, unless ChargeView.ischarge is already true; OrderPollHandler sets
            // that flag on a successful card charge.
            if (this.activity.isTop()) {
                this.activity.popViewFromStack();
                if (!ChargeView.ischarge) {
                    PaymentErrorMsg paymentErrorMsg = new PaymentErrorMsg();
                    paymentErrorMsg.money = ChargeActivity.getMoney(this.activity);
                    paymentErrorMsg.msg = "\u7528\u6237\u53d6\u6d88\u5145\u503c\uff01";
                    paymentErrorMsg.code = -1;
                    ChargeActivity.paymentListener.paymentError(paymentErrorMsg);
                }
                return;
            }
            this.activity.popViewFromStack();
            return;
        }
        if (view.getId() == MResource.getIdByName(this.activity, "id", "iv_ingame")) {
            // The three escaped labels are added only while the list is empty, so repeated taps
            // never duplicate them; ChargeMenuItemClickListener matches on these same strings.
            if (ChargeActivity.getMenuItems(this.activity).size() <= 0) {
                ChargeActivity.getMenuItems(this.activity).add("\u5145\u503c\u8bb0\u5f55");
                ChargeActivity.getMenuItems(this.activity).add("\u8054\u7cfb\u5ba2\u670d");
                ChargeActivity.getMenuItems(this.activity).add("\u5145\u503c\u8bf4\u660e");
            }
            ChargeActivity.showMenu(this.activity, view);
            return;
        }
        if (view.getId() == MResource.getIdByName(this.activity, "id", "btn_goto_pay")) {
            String payType = ChargeActivity.getPayTypeSelector(this.activity).checkpay;
            // The literal "checkpay" in the selector's field means no pay type has been picked
            // yet, so a toast is shown and nothing starts.
            if (payType.equals("checkpay")) {
                Toast.makeText(this.activity, "\u8bf7\u9009\u62e9\u652f\u4ed8\u65b9\u5f0f\uff01", Toast.LENGTH_SHORT).show();
                return;
            }
            // A tap within 1000 ms of the last accepted one is rejected; e.g. last at t=5000, a
            // tap at t=5800 gives 800 <= 1000 and returns, while a tap at t=6100 passes.
            if (System.currentTimeMillis() - ChargeActivity.getLastClickTime(this.activity) <= 1000L) {
                Toast.makeText(this.activity, "\u60a8\u70b9\u51fb\u9891\u7387\u592a\u5feb\uff0c\u8bf7\u4f11\u606f1\u79d2\u949f", Toast.LENGTH_SHORT).show();
                return;
            }
            // The time is stored only after both checks pass, so a rejected tap does not restart
            // the one-second window.
            ChargeActivity.setLastClickTime(this.activity, System.currentTimeMillis());
            if (payType.equals("alipay")) {
                Intent intent = new Intent(this.activity, AlipayActivity.class);
                intent.putExtra("roleid", ChargeActivity.getRoleId(this.activity));
                intent.putExtra("rolename", ChargeActivity.getRoleName(this.activity));
                intent.putExtra("rolelevel", ChargeActivity.getRoleLevel(this.activity));
                // With a discount, the Alipay amount from ChargeActivity.PAY is charged, while
                // omoney still carries the undiscounted money.
                intent.putExtra("money", ChargeActivity.isDiscounted(this.activity) ? ChargeActivity.PAY.ALIPAY.amount : ChargeActivity.getMoney(this.activity));
                intent.putExtra("omoney", Double.valueOf(ChargeActivity.getMoney(this.activity)));
                intent.putExtra("serverid", ChargeActivity.getServerId(this.activity));
                intent.putExtra("productname", ChargeActivity.getProductName(this.activity));
                intent.putExtra("productdesc", ChargeActivity.getProductDesc(this.activity));
                intent.putExtra("fcallbackurl", "");
                intent.putExtra("attach", ChargeActivity.getAttach(this.activity));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.activity.startActivity(intent);
            }
            if (payType.equals("alipaywap")) {
                ChargeActivity.payByAlipayWap(this.activity, ChargeActivity.getMoney(this.activity));
            }
            if (payType.equals("ptb")) {
                Intent intent = new Intent(this.activity, PtbActivity.class);
                intent.putExtra("roleid", ChargeActivity.getRoleId(this.activity));
                intent.putExtra("rolename", ChargeActivity.getRoleName(this.activity));
                intent.putExtra("rolelevel", ChargeActivity.getRoleLevel(this.activity));
                intent.putExtra("money", ChargeActivity.isDiscounted(this.activity) ? ChargeActivity.PAY.MGPTB.amount : ChargeActivity.getMoney(this.activity));
                intent.putExtra("omoney", ChargeActivity.getMoney(this.activity));
                intent.putExtra("serverid", ChargeActivity.getServerId(this.activity));
                intent.putExtra("productname", ChargeActivity.getProductName(this.activity));
                intent.putExtra("productdesc", ChargeActivity.getProductDesc(this.activity));
                intent.putExtra("fcallbackurl", "");
                intent.putExtra("attach", ChargeActivity.getAttach(this.activity));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.activity.startActivity(intent);
            }
            if (payType.equals("wxpay")) {
                // WeChat pay runs through a separate plugin app
                String apkPath = Environment.getExternalStorageDirectory() + "/.samplepay/SamplePay.apk";
                // The plugin APK is copied out to apkPath first, and the flow continues only when
                // the copy reports success.
                if (FileUitl.assestCopyTo(this.activity, apkPath)) {
                    // With the plugin installed, a progress dialog is stored and the WeChat order
                    // request starts; WxPayOrderTask and WxPayQueryTask dismiss that stored dialog
                    // when their results arrive.
                    if (FileUitl.isInstalled(this.activity, FileUitl.PAY_APPNAME)) {
                        ChargeActivity.setProgressDialog(this.activity, DialogUtil.craeteDialog(this.activity, true, "\u6b63\u5728\u5145\u503c\u4e2d\uff0c\u8bf7\u7a0d\u7b49"));
                        ChargeActivity.requestWxPayOrder(this.activity, ChargeActivity.getRoleId(this.activity), ChargeActivity.getMoney(this.activity));
                        return;
                    }
                    // The install prompt is built once and reused on later taps, with
                    // ApkInstallClickListener for the same apkPath and CancelPluginClickListener
                    // as its two buttons.
                    if (ChargeActivity.getNoticeView(this.activity) == null) {
                        ChargeActivity.setNoticeView(this.activity, new NoticeDialog());
                        ChargeActivity.getNoticeView(this.activity).createInstallTip(this.activity, "\u60a8\u5c1a\u672a\u5b89\u88c5\"\u5fae\u4fe1\u652f\u4ed8\u5b89\u5168\u63d2\u4ef6\",\u8bf7\u5b89\u88c5\u540e\u518d\u652f\u4ed8,\u6216\u4f7f\u7528\u5176\u4ed6\u65b9\u5f0f\u652f\u4ed8\u3002\u662f\u5426\u7ee7\u7eed", new ApkInstallClickListener(this, apkPath), new CancelPluginClickListener(this));
                    }
                    ChargeActivity.getNoticeView(this.activity).show();
                    return;
                }
            }
            return;
        }
    }
}
