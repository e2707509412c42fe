/*
 * Address list for Baidu map search results. Each row shows a PoiInfo's name and address, and the
 * first entry is labelled as the current location and drawn in a darker address color.
 */
package com.taldavio.adcloudcp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.taldavio.adcloudcp.R;

import java.util.ArrayList;

public class PoiAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<PoiInfo> pois = null;

    public PoiAdapter(Context context, ArrayList<PoiInfo> pois) {
        super();
        this.context = context;
        this.pois = pois;
    }

    @Override
    public int getCount() {
        return pois.size();
    }

    @Override
    public Object getItem(int position) {
        return pois.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PoiViewHolder holder = null;
        if (convertView == null) {
            holder = new PoiViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_address_list, parent, false);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_addressName);
            holder.addressView = (TextView) convertView.findViewById(R.id.tv_address);
            convertView.setTag(holder);
        } else {
            holder = (PoiViewHolder) convertView.getTag();
        }
        if (pois.size() > 0) {
            PoiInfo info = pois.get(position);
            // Row 0 gets the '[当前]' prefix. The span covers characters 0 to 4, exactly those four
            // prefix characters, so only the label turns #5ebfab while the name keeps the default
            // color. Its address is drawn darker (#323232) than the other rows' addresses
            // (#999999).
            if (position == 0) {
                SpannableString ss = new SpannableString("[当前]" + info.name);
                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#5ebfab") ), 0, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.nameView.setText(ss);
                holder.addressView.setTextColor(Color.parseColor("#323232"));
            } else {
                // Both branches set the name text and the address color, so a recycled view that
                // once showed row 0 loses its prefix and dark address.
                holder.nameView.setText(info.name);
                holder.addressView.setTextColor(Color.parseColor("#999999"));
            }
            holder.addressView.setText(info.address);
        }
        return convertView;
    }


    private static class PoiViewHolder {
        TextView nameView;
        TextView addressView;
    }
}
