/*
 * BaseAdapter over its own list of Baidu PoiInfo. Callers fill the list through getData and then
 * call notifyDataSetChanged; each row shows the POI name and address in the text1 and text2 views
 * of the layout given.
 */
package com.calbemex.locationselector;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址列表适配器。每行用 itemLayout 显示名称(android.R.id.text1)和地址(android.R.id.text2)
 */
public class PoiListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final int itemLayout;
    /**
     * Never replaced, so the list getData returns is always the one the adapter reads.
     */
    private final List<PoiInfo> data = new ArrayList<PoiInfo>();

    public PoiListAdapter(Context context, int itemLayout) {
        inflater = LayoutInflater.from(context);
        this.itemLayout = itemLayout;
    }

    /**
     * 适配器自己的列表,修改后调用 notifyDataSetChanged
     */
    public List<PoiInfo> getData() {
        return data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public PoiInfo getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as id, so ids change whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Recycled rows skip inflation; the layout must hold TextViews with ids
            // android.R.id.text1 and text2, or the lookups below fail.
            convertView = inflater.inflate(itemLayout, parent, false);
        }
        PoiInfo poiInfo = data.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(poiInfo.name);
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(poiInfo.address);
        return convertView;
    }
}
