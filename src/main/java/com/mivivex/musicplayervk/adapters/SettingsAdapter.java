/*
 * Feeds a list of ItemSetting entries to a ListView, filling each item_setting row with the
 * entry's icon and text; the ListView asks for the count, the items and the row views through the
 * BaseAdapter methods.
 */
package com.mivivex.musicplayervk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivivex.musicplayervk.R;
import com.mivivex.musicplayervk.model.ItemSetting;

import java.util.List;

/**
 * Adapter used to show the rows of a menu dialog in a ListView
 */
public class SettingsAdapter extends BaseAdapter {

    private Context context;
    private List<ItemSetting> items;

    public SettingsAdapter(Context context, List<ItemSetting> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ItemSetting getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, because the entries have no key of their own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row from the ListView is reused and only refilled below; a new row is
        // inflated only when none is handed in.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_setting, parent, false);
        }
        ((ImageView) convertView.findViewById(R.id.setting_icon)).setImageDrawable(getItem(position).getIcon());
        ((TextView) convertView.findViewById(R.id.setting_text)).setText(getItem(position).getText());
        return convertView;
    }
}
