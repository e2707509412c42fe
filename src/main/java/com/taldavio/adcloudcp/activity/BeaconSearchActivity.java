/*
 * Shows a "搜索附近" screen under the white-background title bar, with a list of three identical fixed
 * ibeacon rows built by getTerminalItems. It subscribes to the default EventBus in initViews and
 * stays subscribed until onDestroy, finishing whenever a CloseEvent is posted. The click,
 * ValueHolder and error handlers do nothing beyond their defaults.
 */
package com.taldavio.adcloudcp.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.taldavio.adcloudcp.R;
import com.taldavio.adcloudcp.event.CloseEvent;
import com.taldavio.adcloudcp.event.ValueHolder;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;

public class BeaconSearchActivity extends BaseViewActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

    private ListView listView;
    @Override
    protected int getTitleType() {
        return 5;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_beacon_search;
    }

    @Override
    protected void initViews() {
        setTitleText("搜索附近");
        // Registered so a CloseEvent finishes this screen; onDestroy unregisters.
        EventBus.getDefault().register(this);
        listView = (ListView) findViewById(R.id.beacon_lv);
        // Each "from" key maps in order to a view id in item_terminal_list: the drawable goes to
        // tm_name_iv, the name to tm_name_tv and the text to tm_if_tv.
        SimpleAdapter simpleAdapter =new SimpleAdapter(this,
                getTerminalItems(),
                R.layout.item_terminal_list,
                new String[]{"ItemImage","ItemName","ItemText"},
                new int[]{R.id.tm_name_iv,R.id.tm_name_tv,R.id.tm_if_tv});
        listView.setAdapter(simpleAdapter);
        listView.setOnItemClickListener(this);
    }

    public ArrayList<HashMap<String,Object>> getTerminalItems(){
        ArrayList<HashMap<String,Object>> list = new ArrayList<>();
        HashMap<String,Object> map ;
        // Builds exactly three rows, each a new map with the same drawable and the text "ibeacon"
        // under both text keys.
        for (int i =0;i<3;i++)
        {
            map = new HashMap<>();
            map.put("ItemImage",R.drawable.ibeacon3);
            map.put("ItemName","ibeacon");
            map.put("ItemText","ibeacon");
            list.add(map);
        }
        return list;

    }
    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Subscribe
    public void onFinishEvent(CloseEvent event) {
        finish();
    }

    @Subscribe
    public void onBeaconEvent(ValueHolder valueHolder){

    }

    @Override
    protected void onDestroy() {
        // Unregistering inside try keeps a failing unregister from skipping super.onDestroy.
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onError(String message, int requestCode) {
        super.onError(message, requestCode);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
