/*
 * Lists the parts of the terminal passed in the "terminal" extra: its beacon first, then one or
 * two screens. Tapping a row opens CaptureActivity with a type code and the old terminal.
 * buildTerminalItems turns the terminal into SimpleAdapter row maps, and the row position chosen
 * in onItemClick picks the type code. The screen subscribes to the default EventBus in initViews
 * and unsubscribes in onDestroy, so a CloseEvent finishes it.
 */
package com.taldavio.adcloudcp.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.taldavio.adcloudcp.R;
import com.taldavio.adcloudcp.event.CloseEvent;
import com.taldavio.adcloudcp.event.ValueHolder;
import com.taldavio.adcloudcp.model.Terminal;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 功能描述: 选择需要更换的终端
 */

public class SelectChangerActivity extends BaseViewActivity implements View.OnClickListener, ListView.OnItemClickListener {

    private ListView listView;
    /**
     * Read from the "terminal" extra. buildTerminalItems dereferences it and its screens, so
     * both must be non-null.
     */
    private Terminal terminal;

    @Override
    protected int getTitleType() {
        return 5;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_select_terminal_changer;
    }

    @Override
    protected void initViews() {
        setTitleText("选择需要更换的终端");
        // Not wrapped in try, so an exception here propagates out of initViews.
        EventBus.getDefault().register(this);
        Log.i("wjm", "selectChangeactivity");
        terminal = getIntent().getParcelableExtra("terminal");
        listView = (ListView) findViewById(R.id.tm_lv);

        // The three keys bind in order to the image, name and detail views of item_terminal_list.
        SimpleAdapter myAdapter = new SimpleAdapter(this,
                buildTerminalItems(),//数据来源
                R.layout.item_terminal_list,//ListItem的XML实现
                new String[]{"ItemImage", "ItemName", "ItemText"},
                new int[]{R.id.tm_name_iv, R.id.tm_name_tv,R.id.tm_if_tv,});
        listView.setAdapter(myAdapter);
        listView.setOnItemClickListener(this);
    }

    public ArrayList<HashMap<String, Object>> buildTerminalItems() {

        //生成动态数组，并且转载数据
        ArrayList<HashMap<String, Object>> mylist = new ArrayList<HashMap<String, Object>>();
        // Exactly one beacon row is always added at position 0. With no externalId the labels are
        // shown with empty values.
        if (terminal.beacon.externalId == null) {
            Log.i("wjm", "beainfo is null");
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("ItemImage", R.drawable.ibeacon);//图像资源的ID
            map.put("ItemName", "ibeacon");
            map.put("ItemText", "设备id:" + "\n" + "Majoy:" + "\n" + "Minor:" );
            mylist.add(map);
        }
        // Example: externalId A1, major 10 and minor 5 give the text "设备id:A1", "Majoy:10" and
        // "Minor:5" on three lines.
        if (terminal.beacon.externalId != null) {
            Log.i("wjm", "beainfo is not null");
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("ItemImage", R.drawable.ibeacon);//图像资源的ID
            map.put("ItemName", "ibeacon");
            map.put("ItemText", "设备id:" + terminal.beacon.externalId + "\n" + "Majoy:" + terminal.beacon.major + "\n" + "Minor:" + terminal.beacon.minor);
            mylist.add(map);
        }
        // One screen adds one row. Two screens add an upper row then a lower row. Any other count
        // adds no screen row, so the list has only position 0.
        if (terminal.screens.size() == 1) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("ItemImage", R.drawable.xiaping);//图像资源的ID
            map.put("ItemName", " 终端 ");
            map.put("ItemText", "终端:" + terminal.screens.get(0).name);
            mylist.add(map);
        }

        if (terminal.screens.size() == 2) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("ItemImage", R.drawable.shangping);//图像资源的ID
            map.put("ItemName", " 上屏 ");
            map.put("ItemText", " 终端:" + terminal.screens.get(0).name);
            mylist.add(map);

            HashMap<String, Object> map1 = new HashMap<String, Object>();
            map1.put("ItemImage", R.drawable.xiaping);//图像资源的ID
            map1.put("ItemName", " 下屏 ");
            map1.put("ItemText", "终端:" + terminal.screens.get(1).name);
            mylist.add(map1);
        }
        return mylist;
    }

        @Override
    public void onClick(View v) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Subscribe
    public void onCloseEvent(CloseEvent event) {
        finish();
    }

    @Subscribe
    public void onAmountEvent(ValueHolder holder) {

    }

    @Override
    protected void onDestroy() {
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onSuccess(String result, int requestCode) {
        super.onSuccess(result, requestCode);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //点击某一项后进行的操作
        switch (position) {
            // Position 0 (beacon) sends type 10. Position 1 (the only screen, or the upper one)
            // sends 11. Position 2 exists only with two screens and sends 12.
            case 0: {
                Intent intent = new Intent(SelectChangerActivity.this, CaptureActivity.class);
                intent.putExtra("type",10);
                intent.putExtra("oldTer",terminal);
                startActivity(intent);
                break;
            }
            case 1: {
                Intent intent = new Intent(SelectChangerActivity.this, CaptureActivity.class);
                intent.putExtra("type",11);
                intent.putExtra("oldTer",terminal);
                startActivity(intent);
                break;
            }
            case 2: {
                Intent intent = new Intent(SelectChangerActivity.this, CaptureActivity.class);
                intent.putExtra("type",12);
                intent.putExtra("oldTer",terminal);
                startActivity(intent);
                break;
            }

            default:
                break;
        }
    }
}
