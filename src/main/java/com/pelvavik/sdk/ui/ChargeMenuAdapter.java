/*
 * Backs the charge menu popup with the activity's list of menu labels, reading the list on every
 * call so items added later show up on the next refresh.
 */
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
    public Object getItem(int position) {
        return ChargeActivity.getMenuItems(this.activity).get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id because labels carry no ids of their own.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row is reused, and only a null view is inflated from
        // mgsdk_ttw_menu_list_item; the label text is set in both cases.
        if (view == null) {
            view = this.activity.getLayoutInflater().inflate(MResource.getIdByName(this.activity, "layout", "mgsdk_ttw_menu_list_item"), null);
        }
        ((TextView) view.findViewById(MResource.getIdByName(this.activity, "id", "tv_menuname"))).setText(ChargeActivity.getMenuItems(this.activity).get(position));
        return view;
    }
}
