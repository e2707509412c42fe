/*
 * Shows a pull-to-refresh list of the corp's materials with status 0, loaded from the server one
 * page at a time into one shared list. initViews binds the adapter to reviewItems and requests
 * page 1. onSuccess appends each parsed page and shows or hides the list. A pull down restarts
 * from page 1 through resetAndLoad. A pull up advances currentPage until it reaches the page count
 * held in the user info.
 */
package com.taldavio.adcloudcp.activity;

import android.content.Intent;
import android.view.View;

import com.taldavio.adcloudcp.AdCloudApplication;
import com.taldavio.adcloudcp.R;
import com.taldavio.adcloudcp.adapter.MaterialAdapter;
import com.taldavio.adcloudcp.adapter.MaterialReviewAdapter;
import com.taldavio.adcloudcp.model.Material;
import com.taldavio.adcloudcp.util.LogUtil;
import com.taldavio.adcloudcp.util.ResponseParser;
import com.taldavio.adcloudcp.util.TokenUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * @Description: 素材审核
 */
public class MaterialReviewActivity2 extends BaseViewActivity {

    private PullToRefreshListView refreshListView;
    /**
     * Backs the adapter. It is only changed in place (cleared or appended to), and every change is
     * followed by notifyDataSetChanged on the adapter built from it.
     */
    private ArrayList<Material> reviewItems;
    private MaterialReviewAdapter materialAdapter;
    /**
     * Passed to postJson and matched in onSuccess so the list response is routed to the
     * parsing branch.
     */
    private static final int LIST_REQUEST_CODE = 3;
    /**
     * The 1-based page sent as curPageNo on the next request. totalPages is overwritten from user
     * info on every pull up, so its reset value only matters until then.
     */
    private int currentPage = 1;
    private int totalPages = 1;

    @Override
    protected int getTitleType() {
        return 6;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_materialreview2;
    }

    @Override
    protected void initViews() {
        setTitleText("素材审核");
        refreshListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh);
        reviewItems = new ArrayList<Material>();

        // BOTH turns on the pull-down and pull-up gestures, which call onPullDownToRefresh and
        // onPullUpToRefresh on onRefreshListener.
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshListView.setOnRefreshListener(onRefreshListener);
        materialAdapter = new MaterialReviewAdapter(MaterialReviewActivity2.this, reviewItems, 0);
        refreshListView.setAdapter(materialAdapter);

        //从网络上进行加载
        loadMaterialList();
    }

    /**
     * 加载素材列表
     */
    public void loadMaterialList() {
        Map<String, String> params = new HashMap<>();
        // The sign map and the URL both carry the same cropId, statu and page values, so the token
        // and the query string describe one request.
        params.put("cropId", String.valueOf(AdCloudApplication.getInstance().getUserInfo().cropId));
        params.put("statu", "0");
        params.put("curPageNo", String.valueOf(currentPage));
        String signString = TokenUtil.buildSignString(params);
        // The token is the digest of the map's sign string. cropId, statu 0 and the page number
        // are also repeated as plain query parameters.
        String url = "materialList?&token=" + TokenUtil.createToken(signString) + "&cropId=" + AdCloudApplication.getInstance().getUserInfo().cropId +
                "&statu=" + 0 + "&curPageNo=" + currentPage;
        postJson(url, null, LIST_REQUEST_CODE);
    }

    /**
     * 重新加载
     */
    public void resetAndLoad() {
        currentPage = 1;
        totalPages = 1;
        // The list is cleared before loading so page 1 is not appended after previously loaded
        // pages, and the adapter is told at once so the list never lays out stale rows.
        reviewItems.clear();
        materialAdapter.notifyDataSetChanged();
        loadMaterialList();
    }

    @Override
    public void onSuccess(String result, int requestCode) {
        super.onSuccess(result, requestCode);
        // Runs before the request-code switch, so the pull indicator stops on every response,
        // including ones this screen does not parse.
        refreshListView.onRefreshComplete();
        LogUtil.logInfo("wh", "result" + result);
        switch (requestCode) {
            case LIST_REQUEST_CODE: {
                // Parsed rows are appended, not swapped in, so pages add up: a 10-row page 1
                // followed by a 10-row page 2 gives 20 rows. If the accumulated list is empty the
                // view is hidden and the adapter is not told. A later non-empty response shows the
                // list again.
                if (ResponseParser.parseResourceList(result, MaterialReviewActivity2.this, 0) != null) {
                    reviewItems.addAll(ResponseParser.parseResourceList(result, MaterialReviewActivity2.this, 0));
                }
                //如果审核素材列表为null或者为空,就隐藏刷新列表
                if (reviewItems.size() != 0 && reviewItems != null) {
                    refreshListView.setVisibility(View.VISIBLE);
                    materialAdapter.notifyDataSetChanged();
                } else {
                    refreshListView.setVisibility(View.GONE);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * 下拉刷新的监听器
     */
    public PullToRefreshBase.OnRefreshListener2 onRefreshListener = new PullToRefreshBase.OnRefreshListener2() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            resetAndLoad();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            // Example: currentPage 2 with statusZeroPageCount 3 requests page 3. On the next pull
            // up 3 is not below 3, so no request is sent.
            totalPages = AdCloudApplication.getInstance().getUserInfo().statusZeroPageCount;
            if (currentPage < totalPages) {
                currentPage = currentPage + 1;
                loadMaterialList();
            } else {
                // No request is sent in this branch, so no onSuccess will end the pull. The
                // delayed runnable ends it and reports that everything has been loaded.
                refreshListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshListView.onRefreshComplete();
                        AdCloudApplication.showToast("数据全部加载完成!");
                    }
                }, 500);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Reloads from page 1 when the audit screen returns RESULT_OK (it sets no result data).
            case MaterialAdapter.REQUEST_CODE_AUDIT: {
                if (resultCode == RESULT_OK) {
                    resetAndLoad();
                }
                break;
            }
            default:
                break;

        }
    }
}
