/*
 * Polls the server for a card order's state in a background loop. Each round posts the parsed
 * ResultCode to the activity's handler as a what-10 message, or null when the request or JSON
 * parsing throws. The polling flag is checked before every round, so the handler ends the loop by
 * clearing it.
 */
package com.pelvavik.sdk.ui;

import android.os.Message;

import com.pelvavik.sdk.YTAppService;
import com.pelvavik.sdk.domain.ResultCode;
import com.pelvavik.sdk.util.GetDataImpl;
import com.pelvavik.sdk.util.MgLog;

import org.json.JSONObject;

class OrderPollRunnable
        implements Runnable {
    final MoblieCardNextDealActivity activity;

    OrderPollRunnable(MoblieCardNextDealActivity moblieCardNextDealActivity) {
        this.activity = moblieCardNextDealActivity;
    }

    @Override
    public void run() {
        ResultCode chargeResult = null;
        // ask the server for the order state every two seconds while polling is on
        while (MoblieCardNextDealActivity.isPolling(this.activity)) {
            // Resetting each round keeps a failed round from resending the previous round's
            // result.
            chargeResult = null;
            try {
                String data = GetDataImpl.getInstance(this.activity.getApplication()).queryOrder(MoblieCardNextDealActivity.getOrderId(this.activity), YTAppService.appid);
                MgLog.msg("\u670d\u52a1\u7aef\u8fd4\u56de\u7684data\uff1a" + data);
                ResultCode parsed = new ResultCode();
                parsed.parseJson(new JSONObject(data));
                chargeResult = parsed;
            } catch (Exception e) {
                e.printStackTrace();
            }
            Message message = Message.obtain();
            message.what = 10;
            message.obj = chargeResult;
            MoblieCardNextDealActivity.getHandler(this.activity).sendMessage(message);
            // The sleep comes after the send, so a cleared flag is seen only once the current
            // two-second sleep ends; an interrupt is logged and the loop goes on.
            try {
                Thread.currentThread();
                Thread.sleep(2000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
