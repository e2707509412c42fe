/*
 * Shows a three-row review menu (materials, programs, anomalies), each row with a count and a tap
 * target. Each row is a map built from counts cached in the application's message object. Only the
 * material count is refreshed: requestMaterialCheck runs in initViews and again in every onStart.
 * onSuccess writes the parsed count into row 0's map and notifies the adapter.
 */
package com.taldavio.adcloudcp.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.taldavio.adcloudcp.AdCloudApplication;
import com.taldavio.adcloudcp.R;
import com.taldavio.adcloudcp.util.ResponseParser;
import com.taldavio.adcloudcp.util.TokenUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能描述: 展示消息
 */

public class MessageActivity extends BaseViewActivity {

    private ListView menuListView;
    /**
     * Wraps menuItems. onSuccess edits the map it returns for row 0, then notifies it.
     */
    SimpleAdapter menuAdapter;
    /**
     * Passed to postJson and matched in onSuccess to handle the material count response.
     */
    public static final int MATERIAL_CHECK_REQUEST = 103;
    /**
     * Row order gives the click positions: 0 is materials, 1 is programs, 2 is anomalies.
     */
    public List<Map<String,Object>> menuItems;

    @Override
    protected int getTitleType() {
        return 6;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_message;
    }

    @Override
    protected void initViews() {
        setTitleText("消息");
        menuListView = (ListView) findViewById(R.id.listView);
        menuItems = buildMenuItems();
        // The four keys bind in order to the four view ids. Integer values are used as image
        // resources and strings as text.
        menuAdapter = new SimpleAdapter(this, menuItems, R.layout.activity_message_item, new String[]{"img", "item", "num","go"},
                    new int[]{ R.id.message_item_img, R.id.message_item_name_tv, R.id.message_item_num, R.id.message_item_go});
            menuListView.setAdapter(menuAdapter);
            menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 opens the material review list. Positions 1 and 2 both open
                    // BuildingActivity, with a "title" extra naming the row.
                    switch (position) {
                        case 0:{
                            Intent intent = new Intent(MessageActivity.this, MaterialReviewActivity2.class);
                            startActivity(intent);
                            break;
                        }
                        case 1: {
                            Intent intent = new Intent(MessageActivity.this, BuildingActivity.class);
                            intent.putExtra("title","节目审核");
                            startActivity(intent);
                            break;
                        }
                        case 2: {
                            Intent intent = new Intent(MessageActivity.this, BuildingActivity.class);
                            intent.putExtra("title","异常审核");
                            startActivity(intent);
                            break;
                        }
                        default:
                            break;
                    }
                }
            });
        requestMaterialCheck(AdCloudApplication.getInstance().getUserInfo().cropId);
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible again, so returning from the review list
        // refetches the material count.
        requestMaterialCheck(AdCloudApplication.getInstance().getUserInfo().cropId);
    }

    public void requestMaterialCheck(long cropId) {
        // The token input is a fixed prefix plus "cropId" plus the id. For cropId 42 it is
        // "TOKEN_SALTcropId42". It is not built with buildSignString.
        String tokenInput = "TOKEN_SALT" + "cropId" + cropId;
        String url = "materialCheck?&token=" + TokenUtil.createToken(tokenInput) + "&cropId=" + cropId;
        postJson(url, null, MATERIAL_CHECK_REQUEST);
    }

    private List<Map<String, Object>> buildMenuItems() {
        List<Map<String, Object>> menuItems = new ArrayList<Map<String, Object>>();
        Map<String, Object> menuItem = new HashMap<String, Object>();
        menuItem.put("img", R.mipmap.sucai1);
        menuItem.put("item", "素材审核");
        // Counts are read once here. The program and anomaly counts stay as built; only row 0 is
        // updated later.
        menuItem.put("num", String.valueOf(AdCloudApplication.getInstance().getMessage().materialCount));
        menuItem.put("go", R.mipmap.right_arrow);
        menuItems.add(menuItem);

        menuItem = new HashMap<String, Object>();
        menuItem.put("img", R.mipmap.jiemu);
        menuItem.put("item", "节目审核");
        menuItem.put("num", String.valueOf(AdCloudApplication.getInstance().getMessage().programCount));
        menuItem.put("go", R.mipmap.right_arrow);
        menuItems.add(menuItem);

        menuItem = new HashMap<String, Object>();
        menuItem.put("img", R.mipmap.yic);
        menuItem.put("item", "异常审核");
        menuItem.put("num", String.valueOf(AdCloudApplication.getInstance().getMessage().abnormalCount));
        menuItem.put("go", R.mipmap.right_arrow);
        menuItems.add(menuItem);

        return menuItems;
    }


    @Override
    public void onSuccess(String result, int requestCode) {
        super.onSuccess(result, requestCode);
        switch (requestCode) {
            case MATERIAL_CHECK_REQUEST: {
                int amount = ResponseParser.parseMaterialCount(result,this);
                // The cast holds because buildMenuItems puts only HashMaps in the list. getItem(0)
                // returns that same map, so the put changes what row 0 shows after
                // notifyDataSetChanged.
                HashMap<String,Object> resultMap = (HashMap<String, Object>) menuAdapter.getItem(0);
                resultMap.put("num",String.valueOf(amount));
                menuAdapter.notifyDataSetChanged();
                break;
            }
            default:
                break;
        }
    }


}
