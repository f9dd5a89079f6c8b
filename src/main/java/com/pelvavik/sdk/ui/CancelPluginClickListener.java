/*
 * Closes the charge activity's plugin install prompt and does nothing else, so no payment starts.
 */
package com.pelvavik.sdk.ui;

import android.view.View;

class CancelPluginClickListener
implements View.OnClickListener {
    final ChargeClickListener parent;

    CancelPluginClickListener(ChargeClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(View view) {
        ChargeActivity.getNoticeView(this.parent.activity).dismiss();
    }
}
