/*
 * Two-button confirmation dialog that deletes one material on the server. newInstance packs title,
 * text, material id and status into arguments; onCreateDialog reads them back, fills the
 * dialog_two_btn layout and wires both buttons to one click listener. Cancel only dismisses;
 * confirm sends delMaterial, and a successful reply dismisses the dialog and posts a
 * MaterialChangedEvent so material lists reload.
 */
package com.taldavio.adcloudcp.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.taldavio.adcloudcp.R;
import com.taldavio.adcloudcp.event.MaterialChangedEvent;
import com.taldavio.adcloudcp.util.ResponseParser;
import com.taldavio.adcloudcp.util.TokenUtil;

import de.greenrobot.event.EventBus;

/**
 * 项目名称：AdCloudCp
 *
 * 说明:删除确认框
 */
public class DeleteConfirmDialog extends BaseDialogFragment {
    /**
     * Request code that onSuccess checks for the delete reply.
     */
    public static final int DELETE_REQUEST = 1;
    private View dialogView;
    private TextView titleView;
    private TextView contentView;
    private TextView cancelView;
    private TextView sureView;
    /**
     * Read from the arguments that newInstance sets, so a dialog recreated by the system deletes
     * the material it was opened for.
     */
    public int materialId;
    public int materialStatus;

    /**
     * One listener serves both buttons, branching on the clicked view's id.
     */
    View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_cancel:
                    dismiss();
                    break;
                case R.id.tv_sure:
                    Log.i("dbg","id"+materialId);
                    // The token covers the secret followed by resId and the id, matching the resId
                    // parameter; for id 12 the signed text ends in resId12 and the URL ends in
                    // &resId=12.
                    String url = "delMaterial" + "?&token=" + TokenUtil.createToken("YOUR_APP_SECRETresId"
                            +materialId)+"&resId="+materialId;
                    // No body, so the base class sends a GET; the dialog stays open until the
                    // reply.
                    request(url,null,DELETE_REQUEST);
                    break;
            }
        }
    };


    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialogView = LayoutInflater.from(getActivity())
                .inflate(R.layout.dialog_two_btn, null);
        titleView = (TextView) dialogView.findViewById(R.id.tv_title);
        contentView = (TextView) dialogView.findViewById(R.id.tv_content);
        cancelView = (TextView) dialogView.findViewById(R.id.tv_cancel);
        sureView = (TextView) dialogView.findViewById(R.id.tv_sure);
        titleView.setText(getArguments().getString("title"));
        contentView.setText(getArguments().getString("content"));
        materialId = getArguments().getInt("resId");
        materialStatus = getArguments().getInt("status");
        cancelView.setOnClickListener(clickListener);
        sureView.setOnClickListener(clickListener);

        return new AlertDialog.Builder(getActivity())
                .setView(dialogView)
                .create();
    }
    /**
     * The argument keys written here must match those read in onCreateDialog.
     */
    public static DeleteConfirmDialog newInstance(String title,String content,int resId,int status)
    {
        DeleteConfirmDialog dialog = new DeleteConfirmDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("content", content);
        bundle.putInt("resId", resId);
        bundle.putInt("status", status);
        dialog.setArguments(bundle);
        return  dialog;
    }

    @Override
    public void onSuccess(String result, int requestCode) {
        super.onSuccess(result, requestCode);
        Log.i("dbg",result);
        switch (requestCode) {
            case DELETE_REQUEST: {
                // Dismissal and the event follow every reply routed here, whatever the parser
                // returns.
                ResponseParser.parseDeleteResult(result, getContext());
                dismiss();
                // Posted after dismiss; MaterialReviewFragment receives it and reloads from page
                // 1.
                EventBus.getDefault().post(new MaterialChangedEvent());

            }
            break;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
