/*
 * Lets the user pick the active company from those linked to the current user. onCreateDialog
 * inflates the list, binds an adapter to companies, starts the findCropList call and wraps the
 * view in an AlertDialog. When the list arrives, the entry whose cropId matches the stored user is
 * marked. Tapping an entry marks it, stores its cropId in the user info and sends changeCrop. A
 * reply that parses to a company updates the stored user, posts a CompanyEvent and closes the
 * dialog.
 */
package com.taldavio.adcloudcp.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.taldavio.adcloudcp.AdCloudApplication;
import com.taldavio.adcloudcp.R;
import com.taldavio.adcloudcp.adapter.CompanyAdapter;
import com.taldavio.adcloudcp.event.CompanyEvent;
import com.taldavio.adcloudcp.model.CompanyEntity;
import com.taldavio.adcloudcp.model.UserInfo;
import com.taldavio.adcloudcp.util.ResponseParser;
import com.taldavio.adcloudcp.util.TokenUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 项目名称：AdCloudCp
 *
 * 说明:公司选择对话框
 */
public class CompanySelectDialog extends BaseDialogFragment {

    /**
     * Request codes that onSuccess uses to tell the list reply from the change reply.
     */
    private static final int LOAD_COMPANIES_REQUEST = 1000;
    private static final int CHANGE_CROP_REQUEST = 1001;

    private View dialogView;
    private ListView listView;

    private CompanyAdapter adapter;
    /**
     * Shared with the adapter by reference, so it is cleared and refilled rather than replaced.
     */
    private ArrayList<CompanyEntity> companies = new ArrayList<>();

    /**
     * Public empty constructor the framework uses to recreate the fragment; newInstance only calls
     * it.
     */
    public CompanySelectDialog(){

    }

    public static CompanySelectDialog newInstance() {
        return new CompanySelectDialog();
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialogView = LayoutInflater.from(getActivity())
                .inflate(R.layout.dialog_fragment_company_select_view, null);

        listView = (ListView) dialogView.findViewById(R.id.company_list);
        adapter=new CompanyAdapter(getActivity(),companies,listener);
        listView.setAdapter(adapter);

        // Started before the dialog exists; the reply fills the list through the shared adapter.
        loadCompanies();

        return new AlertDialog.Builder(getActivity())
                .setView(dialogView)
                .create();
    }

    /**
     * A field initialiser, so the listener exists before onCreateDialog hands it to the adapter.
     */
    CompanyAdapter.OnCompanySelectListener listener=new CompanyAdapter.OnCompanySelectListener() {
        @Override
        public void onCompanySelected(int position) {
            // Example: with three companies and position 1, only the second is marked, and its
            // cropId is saved at once, before changeCrop replies.
            for(int i=0;i<companies.size();i++){
                if(i==position){
                    companies.get(i).selected=true;
                    UserInfo user=AdCloudApplication.getInstance().getUserInfo();
                    user.cropId=companies.get(i).cropId;
                    AdCloudApplication.getInstance().saveUserInfo(user);
                }else {
                    companies.get(i).selected=false;
                }
            }
            adapter.notifyDataSetChanged();

            // The name, logo and dismissal wait for this call's reply in onSuccess.
            selectCrop(companies.get(position));
        }
    };

    @Override
    public void onSuccess(String result, int requestCode) {
        super.onSuccess(result, requestCode);

        switch (requestCode) {
            case LOAD_COMPANIES_REQUEST: {
                // Cleared before parsing, so a reload replaces the list rather than appending to
                // it.
                companies.clear();

                ArrayList<CompanyEntity> datas = ResponseParser.parseCompanyList(
                        result, getActivity());

                if (datas != null && datas.size() > 0) {

                    for(int i=0;i<datas.size();i++){
                        // Selection follows the cropId stored in the user info; every other
                        // company is unmarked.
                        if(datas.get(i).cropId==AdCloudApplication.getInstance().getUserInfo().cropId){
                            datas.get(i).selected=true;
                        }else{
                            datas.get(i).selected=false;
                        }
                    }

                    companies.addAll(datas);

                    adapter.notifyDataSetChanged();
                }

            }
            break;
            case CHANGE_CROP_REQUEST:{
                Log.i("dbg",result);
                CompanyEntity company = ResponseParser.parseCompanyInfo(
                        result, getActivity());
                // Only a parsed company triggers the event, the user update (with id stored as
                // cropId) and dismissal. Otherwise the dialog stays open.
                if(company != null){
                    CompanyEvent event = new CompanyEvent();
                    event.setCompany(company);
                    // Subscribers get the new company before the stored user info is updated
                    // below.
                    EventBus.getDefault().post(event);
                    UserInfo user=AdCloudApplication.getInstance().getUserInfo();
                    user.cropId=company.cropId;
                    user.cropName=company.cropName;
                    user.cropLogo=company.cropLogo;
                    AdCloudApplication.getInstance().saveUserInfo(user);
                    dismiss();
                }
            }
            break;
        }
    }

    private void selectCrop(CompanyEntity company){
        Log.i("dbg16","cropId"+company.cropId);
        // The token covers the secret followed by cropId and its value, the same value sent as the
        // cropId parameter; for cropId 7 the signed text ends in cropId7 and the URL ends in
        // &cropId=7.
        String url = "changeCrop" + "?&token=" + TokenUtil.createToken("YOUR_APP_SECRETcropId"+company.cropId)+"&cropId="+company.cropId;
        request(url, null,
                CHANGE_CROP_REQUEST);

    }

    private void loadCompanies(){
        // Signed the same way, with userId and the user's id appended to the secret, and the same
        // id sent as the userId parameter.
        String url = "findCropList" + "?&token=" + TokenUtil.createToken("YOUR_APP_SECRETuserId"
                +AdCloudApplication.getInstance().getUserInfo().userId)
                +"&userId="+AdCloudApplication.getInstance().getUserInfo().userId;
        request(url, null,
                LOAD_COMPANIES_REQUEST);
    }
}
