/*
 * Shows a list of usage scenarios fetched from the server and returns the one the user taps to the
 * caller. initViews reads the preselected id from the intent, binds the adapter to the scenarios
 * list and posts the list request. onSuccess marks the matching entry and fills that same list.
 * onScenarioSelected marks a single entry, puts it in the result intent and finishes. A CloseEvent
 * on the EventBus also finishes the activity, and the registration made in initViews is undone in
 * onDestroy.
 */
package com.taldavio.adcloudcp.activity;

import android.content.Intent;
import android.widget.ListView;

import com.taldavio.adcloudcp.R;
import com.taldavio.adcloudcp.adapter.UseScenarioAdapter;
import com.taldavio.adcloudcp.event.CloseEvent;
import com.taldavio.adcloudcp.model.UseScenarioEntity;
import com.taldavio.adcloudcp.util.LogUtil;
import com.taldavio.adcloudcp.util.ResponseParser;
import com.taldavio.adcloudcp.util.TokenUtil;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;

/**
 * 项目名称：AdCloudCp
 * <p/>
 * 说明:使用场景列表
 */
public class UseScenarioActivity extends BaseViewActivity implements
        UseScenarioAdapter.OnScenarioSelectListener{
    /**
     * Request code that onSuccess matches to route the scenario list reply.
     */
    private static final int SCENARIO_LIST_REQUEST=1000;

    private ListView listView;
    private UseScenarioAdapter adapter;
    /**
     * Id taken from the caller's intent, -1 when none was passed; only values above zero cause
     * entries to be marked in onSuccess.
     */
    private int selectedId=-1;
    /**
     * Shared with the adapter by reference, so replies are added to this list rather than
     * replacing it.
     */
    private ArrayList<UseScenarioEntity> scenarios=new ArrayList<>();

    @Override
    protected int getTitleType() {
        return 6;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_use_scenario;
    }

    @Override
    protected void initViews() {
        setTitleText("选择应用场景");

        try {
            // Registering lets onCloseEvent receive CloseEvent posts; an exception here is only
            // printed and setup continues.
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        selectedId=getIntent().getIntExtra("UseScenarioId", -1);

        listView = (ListView) findViewById(R.id.use_scenario_list);
        adapter=new UseScenarioAdapter(this,scenarios);
        listView.setAdapter(adapter);

        // No body is passed; the reply arrives in onSuccess tagged with SCENARIO_LIST_REQUEST.
        postJson("scenarioList" + "?token=" +TokenUtil.createToken("YOUR_APP_SECRET"), null,
                SCENARIO_LIST_REQUEST);
    }

    @Override
    public void onSuccess(String result, int requestCode) {
        super.onSuccess(result, requestCode);
        switch (requestCode) {
            case SCENARIO_LIST_REQUEST: {
                LogUtil.logInfo("trace",result);
                ArrayList<UseScenarioEntity> datas = ResponseParser.parseScenarioList(
                        result, this);
                // A null or empty parse result leaves the list and adapter as they were.
                if (datas != null && datas.size() > 0) {
                    // Example: with selectedId 3 and ids 1, 3, 5, only the second entry ends up
                    // selected; with -1 the flags stay as parsed.
                    if(selectedId>0){
                        for(int i=0;i<datas.size();i++){
                            if(datas.get(i).id==selectedId){
                                datas.get(i).selected=true;
                            }else{
                                datas.get(i).selected=false;
                            }
                        }
                    }

                    // addAll appends, so every successful reply adds to what is already shown.
                    scenarios.addAll(datas);
                    adapter.notifyDataSetChanged();
                }

            }
            break;
        }
    }


    @Override
    public void onScenarioSelected(int position) {
        // Unmarks every other entry so exactly one is selected; position is the list index
        // reported by the adapter.
        for(int i=0;i<scenarios.size();i++){
            if(i==position){
                scenarios.get(i).selected=true;
            }else{
                scenarios.get(i).selected=false;
            }
        }
        adapter.notifyDataSetChanged();

        Intent intent=new Intent();
        // The caller reads the chosen scenario from the result intent under the key
        // UseScenarioEntity.
        intent.putExtra("UseScenarioEntity",scenarios.get(position));
        setResult(RESULT_OK,intent);

        finish();
    }

    /**
     * 关闭自身
     *
     * @param e
     */
    @Subscribe
    public void onCloseEvent(CloseEvent e) {

        finish();
    }

    @Override
    protected void onDestroy() {

        try{
            // Pairs with the registration in initViews, so the bus keeps no reference to the
            // destroyed activity.
            EventBus.getDefault().unregister(this);
        }catch(Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
