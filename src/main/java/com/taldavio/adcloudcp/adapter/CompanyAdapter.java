/*
 * Single-choice list of companies. Each row shows cropName, and a row whose entity has selected
 * set gets the tick icon and the highlight color. Tapping a row only reports its position to
 * OnCompanySelectListener; the adapter never changes selected itself, so the listener must update
 * the entities and refresh the list before the display changes.
 */
package com.taldavio.adcloudcp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldavio.adcloudcp.R;
import com.taldavio.adcloudcp.model.CompanyEntity;

import java.util.ArrayList;

public class CompanyAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<CompanyEntity> companies;
    private OnCompanySelectListener listener;

    public CompanyAdapter(Context context, ArrayList<CompanyEntity> companies, OnCompanySelectListener listener) {
        super();
        this.context = context;
        this.companies = companies;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return companies.size();
    }

    @Override
    public Object getItem(int position) {
        return companies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CompanyViewHolder holder = null;
        // The view holder caches the three lookups on the row's tag, so a recycled row skips
        // findViewById.
        if (convertView == null) {
            holder = new CompanyViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_company_select_item_view, parent, false);
            holder.selectImage = (ImageView) convertView.findViewById(R.id.select_image);
            holder.nameView = (TextView) convertView.findViewById(R.id.company_name_tv);
            holder.selectLayout = (LinearLayout) convertView.findViewById(R.id.select_layout);
            convertView.setTag(holder);
        } else {
            holder = (CompanyViewHolder) convertView.getTag();
        }
        CompanyEntity info = companies.get(position);
        if (info.selected) {
            holder.selectImage.setVisibility(View.VISIBLE);
            holder.nameView.setTextColor(context.getResources().getColor(R.color.login_submit_bg));
        } else {
            // INVISIBLE rather than GONE keeps the icon's space in the layout when the row is not
            // selected.
            holder.selectImage.setVisibility(View.INVISIBLE);
            holder.nameView.setTextColor(context.getResources().getColor(R.color.user_name_color));
        }
        holder.nameView.setText(info.cropName);
        // A new listener is set on every bind, so a recycled row reports its current position
        // rather than the position it was first created for.
        holder.selectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCompanySelected(position);
                }
            }
        });
        return convertView;
    }

    public interface OnCompanySelectListener {
        void onCompanySelected(int position);
    }

    public static class CompanyViewHolder {
        ImageView selectImage;
        TextView nameView;
        LinearLayout selectLayout;
    }
}
