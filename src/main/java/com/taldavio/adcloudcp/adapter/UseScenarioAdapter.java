/*
 * Single-choice list of usage scenarios. It works like CompanyAdapter and reuses its row layout: a
 * selected entity gets the tick and the highlight color, and tapping a row passes its position to
 * OnScenarioSelectListener.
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
import com.taldavio.adcloudcp.model.UseScenarioEntity;

import java.util.ArrayList;

public class UseScenarioAdapter extends BaseAdapter {
    private ArrayList<UseScenarioEntity> scenarios;
    private Context context;
    private OnScenarioSelectListener listener;

    public UseScenarioAdapter(Context context, ArrayList<UseScenarioEntity> scenarios) {
        super();
        this.context = context;
        this.scenarios = scenarios;
        // The context itself is used as the listener, so the adapter must be built with a context
        // that implements OnScenarioSelectListener; any other context makes this cast throw
        // ClassCastException.
        this.listener = (OnScenarioSelectListener) context;
    }

    @Override
    public int getCount() {
        return scenarios.size();
    }

    @Override
    public Object getItem(int position) {
        return scenarios.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ScenarioViewHolder holder = null;
        if (convertView == null) {
            holder = new ScenarioViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_company_select_item_view, parent, false);
            holder.selectImage = (ImageView) convertView.findViewById(R.id.select_image);
            holder.nameView = (TextView) convertView.findViewById(R.id.company_name_tv);
            holder.selectLayout = (LinearLayout) convertView.findViewById(R.id.select_layout);
            convertView.setTag(holder);
        } else {
            holder = (ScenarioViewHolder) convertView.getTag();
        }

        UseScenarioEntity info = scenarios.get(position);
        if (info.selected) {
            holder.selectImage.setVisibility(View.VISIBLE);
            holder.nameView.setTextColor(context.getResources().getColor(R.color.login_submit_bg));
        } else {
            // INVISIBLE keeps the tick's space in the row, so names stay in place whether or not
            // they are selected.
            holder.selectImage.setVisibility(View.INVISIBLE);
            holder.nameView.setTextColor(context.getResources().getColor(R.color.user_name_color));
        }
        // The listener is set again on every getView, so a recycled row reports its current
        // position. The adapter never changes selected itself, so the listener must update the
        // entities and refresh the list.
        holder.selectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onScenarioSelected(position);
                }
            }
        });
        holder.nameView.setText(info.name);
        return convertView;
    }

    public interface OnScenarioSelectListener {
        void onScenarioSelected(int position);
    }

    /**
     * Keeps the row's three views on its tag, so findViewById runs only when a row is first
     * inflated.
     */
    public static class ScenarioViewHolder {
        ImageView selectImage;
        TextView nameView;
        LinearLayout selectLayout;
    }
}
