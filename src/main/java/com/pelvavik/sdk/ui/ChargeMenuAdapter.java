package com.pelvavik.sdk.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvavik.sdk.util.MResource;

class ChargeMenuAdapter
        extends BaseAdapter {
    final ChargeActivity activity;

    private ChargeMenuAdapter(ChargeActivity chargeActivity) {
        this.activity = chargeActivity;
    }

    @Override
    public int getCount() {
        return ChargeActivity.getMenuItems(this.activity).size();
    }

    @Override
    public Object getItem(int n) {
        return ChargeActivity.getMenuItems(this.activity).get(n);
    }

    @Override
    public long getItemId(int n) {
        return n;
    }

    @Override
    public View getView(int n, View view, ViewGroup parent) {
        if (view == null) {
            view = this.activity.getLayoutInflater().inflate(MResource.getIdByName(this.activity, "layout", "mgsdk_ttw_menu_list_item"), null);
        }
        ((TextView) view.findViewById(MResource.getIdByName(this.activity, "id", "tv_menuname"))).setText((CharSequence) ChargeActivity.getMenuItems(this.activity).get(n));
        return view;
    }
}
