/*
 * Material list adapter tied to an Activity. Each row shows the uploader, upload time, name with
 * format extension, and a thumbnail loaded from the user's imageServerUrl plus the material URL.
 * The audit button starts MaterialAuditActivity for a result, and the delete button shows a
 * DeleteConfirmDialog through the given FragmentManager. Both buttons first check permission flags
 * on the logged-in UserInfo and refuse MP4 and txt materials. The type passed in decides whether
 * audit permission is checked, which label the audit button gets and which request code is used.
 */
package com.taldavio.adcloudcp.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentManager;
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
import com.taldavio.adcloudcp.fragment.DeleteConfirmDialog;
import com.taldavio.adcloudcp.model.Material;
import com.taldavio.adcloudcp.util.DialogUtils;
import com.taldavio.adcloudcp.util.ImageLoaderUtil;

import java.util.ArrayList;

public class MaterialAdapter extends BaseAdapter {
    /**
     * Base request codes; the audit request adds type to REQUEST_CODE_AUDIT.
     */
    public static final int REQUEST_CODE_AUDIT = 100;
    public static final int REQUEST_CODE_EDIT = 101;
    public static final int REQUEST_CODE_DELETE = 102;

    private Activity activity;
    private ArrayList<Material> materials = null;
    private DisplayImageOptions imageOptions = null;
    private int type;
    private FragmentManager fragmentManager;

    public Drawable[] drawables;

    /**
     * The thumbnail options show the same grey placeholder while loading, for an empty URI and on
     * failure, and cache images both in memory and on disk.
     */
    public MaterialAdapter(FragmentManager fragmentManager, Activity activity, ArrayList<Material> materials, int type) {
        super();
        this.fragmentManager = fragmentManager;
        this.activity = activity;
        this.materials = materials;
        this.type = type;
        //图片加载配置
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.sucaishenhe_gray)
                .showImageForEmptyUri(R.mipmap.sucaishenhe_gray)
                .showImageOnFail(R.mipmap.sucaishenhe_gray)
                .cacheInMemory(true).cacheOnDisk(true).build();
    }

    public MaterialAdapter(FragmentManager fragmentManager, Activity activity, ArrayList<Material> materials, int type, Drawable[] drawables) {
        super();
        this.fragmentManager = fragmentManager;
        this.activity = activity;
        this.materials = materials;
        this.type = type;
        this.drawables = drawables;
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
        MaterialViewHolder holder = null;
        if (convertView == null) {
            holder = new MaterialViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_materialreview, parent, false);
            holder.uploaderView = (TextView) convertView.findViewById(R.id.upload_people_tv);
            holder.uploadTimeView = (TextView) convertView.findViewById(R.id.upload_time_tv);
            holder.nameView = (TextView) convertView.findViewById(R.id.material_name_tv);
            holder.auditView = (TextView) convertView.findViewById(R.id.tv_audit);
            holder.imageView = (ImageView) convertView.findViewById(R.id.material_img);
            holder.deleteView = (TextView) convertView.findViewById(R.id.tv_del);
            convertView.setTag(holder);
        } else {
            holder = (MaterialViewHolder) convertView.getTag();
        }
        final Material material = materials.get(position);
        holder.uploadTimeView.setText("上传时间：" + material.getUploadTime());
        holder.uploaderView.setText("上传人:" + material.getUploader());
        holder.nameView.setText(material.getName() + "." + material.format);
        // The thumbnail URL is a plain concatenation of the user's imageServerUrl and the
        // material's URL; no separator is inserted between them.
        ImageLoaderUtil.displayImageWithOptions(AdCloudApplication.getInstance().getUserInfo().imageServerUrl + material.getUrl(), holder.imageView, imageOptions);

        // Only type 0 relabels the button as the audit action; for other types the existing text
        // is left as it is.
        if (type == 0) {
            holder.auditView.setText(" 审核 ");
        }
        holder.auditView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Audit permission is checked only for type 0, and only a value of 1 in
                // auditForbidden blocks it; other types go straight to the format check.
                if (type == 0) {
                    if(AdCloudApplication.getInstance().getUserInfo().auditForbidden ==1){
                        AdCloudApplication.showToast("无审核权限");
                        return;
                    }
                }
                // The comparison is exact and case-sensitive, so only "MP4" and "txt" are refused,
                // and format must not be null.
                if(material.format.equals("MP4")||material.format.equals("txt")){
                    AdCloudApplication.showToast("暂无法处理此格式的素材");
                    return ;
                }
                Intent intent = new Intent(activity, MaterialAuditActivity.class);
                intent.putExtra("type", type);
                intent.putExtra("position", position);
                intent.putExtra("imgId", material.getId());
                intent.putExtra("imgUrl", material.getUrl());
                intent.putExtra("imgName", material.getName());
                // The request code is type + 100, so type 0 sends 100 and type 1 sends 101; the
                // result comes back to this activity's onActivityResult.
                activity.startActivityForResult(intent, type + REQUEST_CODE_AUDIT);
            }
        });
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete permission is checked for every type, before the format check.
                if(AdCloudApplication.getInstance().getUserInfo().deleteForbidden ==1){
                    AdCloudApplication.showToast("无删除权限");
                    return;
                } else if(material.format.equals("MP4")||material.format.equals("txt")){
                    AdCloudApplication.showToast("暂无法处理此格式的素材");
                    return ;
                }
                // The click only opens the confirmation dialog, tagged materialDelDialog, and
                // passes it the material id; deletion happens from the dialog.
                DeleteConfirmDialog deleteDialog = DeleteConfirmDialog.newInstance("提示", "确认删除该素材？",
                       material.getId(), 3);
                DialogUtils.showDialog(fragmentManager, "materialDelDialog", deleteDialog);
            }
        });
        return convertView;
    }

    private static class MaterialViewHolder {
        TextView uploaderView;
        TextView uploadTimeView;
        ImageView imageView;
        TextView nameView;
        TextView auditView;
        TextView deleteView;
    }
}
