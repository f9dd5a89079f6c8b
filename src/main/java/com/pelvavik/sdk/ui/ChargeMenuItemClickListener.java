package com.pelvavik.sdk.ui;

import android.view.View;
import android.widget.AdapterView;

import com.pelvavik.sdk.view.ChargeHelpView;
import com.pelvavik.sdk.view.ChargeRecordView;
import com.pelvavik.sdk.view.CustomerServiceView;

class ChargeMenuItemClickListener
        implements AdapterView.OnItemClickListener {
    final ChargeActivity activity;

    ChargeMenuItemClickListener(ChargeActivity chargeActivity) {
        this.activity = chargeActivity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int n, long l) {
        String item = (String) ChargeActivity.getMenuItems(this.activity).get(n);
        ChargeActivity.getMenuPopup(this.activity).dismiss();
        if ("\u5145\u503c\u8bb0\u5f55".equals(item)) {
            ChargeRecordView recordView = new ChargeRecordView(this.activity);
            this.activity.pushView2Stack(recordView.getView());
            recordView.setBackListener(ChargeActivity.getBackListener(this.activity));
        } else if ("\u8054\u7cfb\u5ba2\u670d".equals(item)) {
            CustomerServiceView serviceView = new CustomerServiceView(this.activity);
            this.activity.pushView2Stack(serviceView.getView());
            serviceView.setBackListener(ChargeActivity.getBackListener(this.activity));
        } else if ("\u5145\u503c\u8bf4\u660e".equals(item)) {
            ChargeHelpView helpView = new ChargeHelpView(this.activity);
            this.activity.pushView2Stack(helpView.getView());
            helpView.setBackListener(ChargeActivity.getBackListener(this.activity));
        }
    }
}
