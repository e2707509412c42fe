/*
 * Review-list version of the material adapter. Rows show the upload time, name with format and a
 * thumbnail, with a single audit button. Every row uses the same fixed requestType, and the
 * request code is built from MaterialAdapter.REQUEST_CODE_AUDIT, so both adapters report through
 * the same code range.
 */
package com.taldavio.adcloudcp.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.taldavio.adcloudcp.AdCloudApplication;
import com.taldavio.adcloudcp.R;
import com.taldavio.adcloudcp.activity.MaterialAuditActivity;
import com.taldavio.adcloudcp.model.Material;
import com.taldavio.adcloudcp.util.ImageLoaderUtil;

import java.util.ArrayList;

public class MaterialReviewAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<Material> materials = null;
    private DisplayImageOptions imageOptions = null;
    private int requestType;

    /**
     * requestType is sent to MaterialAuditActivity as the type extra and is also added to the
     * request code. The thumbnail options match MaterialAdapter: one grey placeholder for loading,
     * empty URIs and failures, with memory and disk caching.
     */
    public MaterialReviewAdapter(Activity activity, ArrayList<Material> materials, int requestType) {
        super();
        this.activity = activity;
        this.materials = materials;
        this.requestType = requestType;
        //图片加载配置
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.sucaishenhe_gray)
                .showImageForEmptyUri(R.mipmap.sucaishenhe_gray)
                .showImageOnFail(R.mipmap.sucaishenhe_gray)
                .cacheInMemory(true).cacheOnDisk(true).build();
    }

    @Override
    public int getCount() {
        return materials.size();
    }

    @Override
    public Object getItem(int position) {
        return materials.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ReviewViewHolder holder = null;
        if (convertView == null) {
            holder = new ReviewViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_materialreview2, parent, false);
            holder.uploadTimeView = (TextView) convertView.findViewById(R.id.upload_time_tv);
            holder.nameView = (TextView) convertView.findViewById(R.id.material_name_tv);
            holder.auditView = (TextView) convertView.findViewById(R.id.tv_audit);
            holder.imageView = (ImageView) convertView.findViewById(R.id.material_img);
            convertView.setTag(holder);
        } else {
            holder = (ReviewViewHolder) convertView.getTag();
        }
        final Material material = materials.get(position);
        // Concatenating an empty string turns the upload time into text whatever its type; a null
        // value would show as the word null.
        holder.uploadTimeView.setText(material.getUploadTime() + "");
        holder.nameView.setText(material.getName() + "." + material.format);
        ImageLoaderUtil.displayImageWithOptions(AdCloudApplication.getInstance().getUserInfo().imageServerUrl + material.getUrl(), holder.imageView, imageOptions);
        holder.auditView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike MaterialAdapter, audit permission is checked for every request type, then
                // the format. The checks form one if/else chain, so at most one toast appears per
                // tap.
                if (AdCloudApplication.getInstance().getUserInfo().auditForbidden == 1) {
                    AdCloudApplication.showToast("无审核权限");
                } else if (material.format.equals("MP4") || material.format.equals("txt")) {
                    AdCloudApplication.showToast("暂无法处理此格式的素材");
                } else {
                    Intent intent = new Intent(activity, MaterialAuditActivity.class);
                    // Unlike MaterialAdapter, no position extra is sent; the audit screen gets
                    // only the type and the material's id, URL and name.
                    intent.putExtra("type", requestType);
                    intent.putExtra("imgId", material.getId());
                    intent.putExtra("imgUrl", material.getUrl());
                    intent.putExtra("imgName", material.getName());
                    // For a requestType of 1, the request code is 101.
                    activity.startActivityForResult(intent, requestType + MaterialAdapter.REQUEST_CODE_AUDIT);
                }
            }
        });
        return convertView;
    }

    private static class ReviewViewHolder {
        TextView uploadTimeView;
        ImageView imageView;
        TextView nameView;
        TextView auditView;
    }
}
