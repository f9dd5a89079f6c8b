/*
 * Handles, on the main thread, the what-10 poll results that OrderPollRunnable sends every two
 * seconds for a card order. A null result counts as a failed query and is retried until the retry
 * counter reaches 3; code 1 reports success and closes the host activity, code -1 keeps polling,
 * code -2 shows the failure state, reports the error and closes the host, and other codes are
 * ignored. Turning the polling flag off is what ends the runnable's loop.
 */
package com.pelvavik.sdk.ui;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.pelvavik.sdk.domain.ResultCode;
import com.pelvavik.sdk.domain.PaymentCallbackInfo;
import com.pelvavik.sdk.domain.PaymentErrorMsg;
import com.pelvavik.sdk.view.ChargeView;

class OrderPollHandler
        extends Handler {
    final MoblieCardNextDealActivity activity;

    OrderPollHandler(MoblieCardNextDealActivity moblieCardNextDealActivity) {
        this.activity = moblieCardNextDealActivity;
    }

    @Override
    public void handleMessage(Message message) {
        // Messages with any other what value are ignored.
        if (message.what == 10) {
            ResultCode result = (ResultCode) message.obj;
            if (result == null) {
                // no reply: keep polling, give up after the third empty reply
                MoblieCardNextDealActivity.setPolling(this.activity, true);
                if (MoblieCardNextDealActivity.getRetryCount(this.activity) == 3) {
                    Toast.makeText(this.activity.getApplication(), "\u670d\u52a1\u7aef\u5f02\u5e38\uff01\u8bf7\u8054\u7cfb\u5ba2\u670d", 0).show();
                    MoblieCardNextDealActivity.setPolling(this.activity, false);
                    this.activity.finish();
                    return;
                }
                MoblieCardNextDealActivity.incrementRetryCount(this.activity);
                return;
            }
            switch (result.code) {
                case 1: {
                    PaymentCallbackInfo info = new PaymentCallbackInfo();
                    info.money = MoblieCardNextDealActivity.getMoney(this.activity);
                    info.msg = "\u5145\u503c\u6210\u529f\uff0c\u6b63\u5728\u5904\u7406\u53d1\u653e\u91d1\u5e01\uff081~10\u5206\u949f\uff09";
                    ChargeActivity.paymentListener.paymentSuccess(info);
                    // Setting ChargeView.ischarge keeps ChargeClickListener from reporting a
                    // cancel when the charge screen is later closed.
                    ChargeView.ischarge = true;
                    MoblieCardNextDealActivity.getLoadingImage(this.activity).clearAnimation();
                    MoblieCardNextDealActivity.setPolling(this.activity, false);
                    MoblieCardNextDealActivity.getHostActivity(this.activity).finish();
                    break;
                }
                case -1: {
                    // Code -1 keeps the loop running and clears ChargeView.ischarge without
                    // reporting anything to the listener.
                    MoblieCardNextDealActivity.setPolling(this.activity, true);
                    ChargeView.ischarge = false;
                    break;
                }
                case -2: {
                    MoblieCardNextDealActivity.getStatusView(this.activity).setText("\u8ba2\u5355\u5904\u7406\u5931\u8d25\uff01");
                    MoblieCardNextDealActivity.getSubmitButton(this.activity).setClickable(true);
                    MoblieCardNextDealActivity.getLoadingImage(this.activity).clearAnimation();
                    MoblieCardNextDealActivity.setPolling(this.activity, false);
                    // The failure dialog is shown only while the host is not already finishing;
                    // the host is finished after the error report in either case.
                    if (!MoblieCardNextDealActivity.getHostActivity(this.activity).isFinishing()) {
                        MoblieCardNextDealActivity.showFailureDialog(this.activity);
                    }
                    ChargeView.ischarge = false;
                    PaymentErrorMsg paymentErrorMsg = new PaymentErrorMsg();
                    paymentErrorMsg.money = MoblieCardNextDealActivity.getMoney(this.activity);
                    paymentErrorMsg.msg = result == null ? "\u672a\u77e5\u9519\u8bef\uff01" : result.msg;
                    paymentErrorMsg.code = result == null ? 0 : result.code;
                    ChargeActivity.paymentListener.paymentError(paymentErrorMsg);
                    MoblieCardNextDealActivity.getHostActivity(this.activity).finish();
                    break;
                }
                default:
                    break;
            }
        }
    }
}
