/*
 * Opens the screen for a tapped menu entry: the popup is dismissed, the label at the position is
 * matched against the same three escaped labels that ChargeClickListener adds, and a new
 * OrderSearchView, kefuView or ChargeExplainView is pushed onto the activity's view stack with the
 * activity's back listener attached.
 */
package com.pelvavik.sdk.ui;

import android.view.View;
import android.widget.AdapterView;

import com.pelvavik.sdk.view.ChargeExplainView;
import com.pelvavik.sdk.view.OrderSearchView;
import com.pelvavik.sdk.view.kefuView;

class ChargeMenuItemClickListener
        implements AdapterView.OnItemClickListener {
    final ChargeActivity activity;

    ChargeMenuItemClickListener(ChargeActivity chargeActivity) {
        this.activity = chargeActivity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The label is read before the popup closes; a label that matches none of the three leaves
        // only the dismissal.
        String item = ChargeActivity.getMenuItems(this.activity).get(position);
        ChargeActivity.getMenuPopup(this.activity).dismiss();
        if ("\u5145\u503c\u8bb0\u5f55".equals(item)) {
            OrderSearchView recordView = new OrderSearchView(this.activity);
            this.activity.pushView2Stack(recordView.getContentView());
            recordView.setBackOnlist(ChargeActivity.getBackListener(this.activity));
        } else if ("\u8054\u7cfb\u5ba2\u670d".equals(item)) {
            kefuView serviceView = new kefuView(this.activity);
            this.activity.pushView2Stack(serviceView.getContentView());
            serviceView.setBackOnclik(ChargeActivity.getBackListener(this.activity));
        } else if ("\u5145\u503c\u8bf4\u660e".equals(item)) {
            ChargeExplainView helpView = new ChargeExplainView(this.activity);
            this.activity.pushView2Stack(helpView.getContentView());
            helpView.setBackOnclik(ChargeActivity.getBackListener(this.activity));
        }
    }
}
