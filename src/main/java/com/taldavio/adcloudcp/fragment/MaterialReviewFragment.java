/*
 * Shows the materials of one status as a paged pull-to-refresh list for the current company. The
 * status comes from the constructor or the arguments; onCreateView inflates the layout and
 * initView binds a MaterialAdapter to the materials list and loads page 1. Pulling up loads the
 * next page until the page count stored in the user info for this status is reached. Pulling down
 * or a MaterialChangedEvent clears the list and reloads from page 1, and each reply is appended in
 * onSuccess. The fragment is registered on the EventBus from onAttach to onDetach.
 */
package com.taldavio.adcloudcp.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taldavio.adcloudcp.AdCloudApplication;
import com.taldavio.adcloudcp.R;
import com.taldavio.adcloudcp.adapter.MaterialAdapter;
import com.taldavio.adcloudcp.event.MaterialChangedEvent;
import com.taldavio.adcloudcp.model.Material;
import com.taldavio.adcloudcp.util.ResponseParser;
import com.taldavio.adcloudcp.util.TokenUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 项目名称：AdCloudCp
 *
 * 说明:按状态分页显示的素材列表
 */
public class MaterialReviewFragment extends BaseFragment {
    /**
     * Request code for page loads, matched in onSuccess.
     */
    public static final int LOAD_MATERIALS_REQUEST = 3;

    private PullToRefreshListView listView;
    private MaterialAdapter adapter;

    private ArrayList<Material> materials;
    /**
     * Page to request next; it starts at 1, grows only on pull-up and returns to 1 in refresh.
     */
    private int pageNo = 1;
    /**
     * Total pages, read from the user info on each pull-up rather than from the reply.
     */
    private int pageCount = 1;
    /**
     * Values 0, 1 and 2 pick which page count in the user info applies; any other value leaves
     * pageCount as it was.
     */
    public int status = 0;

    /**
     * Empty constructor the framework uses on recreation; status then comes from the arguments.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public MaterialReviewFragment() {
        super();
    }

    /**
     * Status is also kept in the arguments, so a fragment recreated through the no-argument
     * constructor reads it back in onCreateView.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public MaterialReviewFragment(int status) {
        super();
        this.status = status;
        Bundle args = new Bundle();
        args.putInt("status", status);
        setArguments(args);
    }

    public PullToRefreshBase.OnRefreshListener2 refreshListener = new PullToRefreshBase.OnRefreshListener2() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            refresh();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            if (status == 0) {
                pageCount = AdCloudApplication.getInstance().getUserInfo().statusZeroPageCount;
            } else if (status == 1) {
                pageCount = AdCloudApplication.getInstance().getUserInfo().statusOnePageCount;
            } else if (status == 2) {
                pageCount = AdCloudApplication.getInstance().getUserInfo().statusTwoPageCount;
            }

            // Example: status 1 with statusOnePageCount 3 and pageNo 2 moves to page 3 and loads
            // it; at pageNo 3 nothing is loaded.
            if (pageNo < pageCount) {
                pageNo++;
            } else {
                // No request is sent on this path, so onSuccess will not end the refresh; this
                // ends it after 500 ms and shows a toast saying all data is loaded.
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                        AdCloudApplication.showToast("数据全部加载完成!");
                    }
                }, 500);
                return;
            }
            loadMaterials();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_materialreview, null);
        // Arguments override the field, which matters after recreation through the empty
        // constructor.
        if (getArguments() != null) {
            status = getArguments().getInt("status");
        }

        initView(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void initView(final View view) {
        listView = (PullToRefreshListView) view.findViewById(R.id.list_materialreview);

        // BOTH enables pull-down refresh and pull-up paging on the same list.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(refreshListener);
        materials = new ArrayList<>();
        // The adapter receives the activity's fragment manager and the status, and shares
        // materials by reference.
        adapter = new MaterialAdapter(getActivity().getSupportFragmentManager(), getActivity(), materials, status);
        listView.setAdapter(adapter);

        loadMaterials();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void loadMaterials() {
        // The signed map holds the same three values sent in the query string; example: cropId 5,
        // status 1 and page 2 sign those values and end the URL with
        // &cropId=5&statu=1&curPageNo=2.
        Map<String, String> signMap = new HashMap<>();
        signMap.put("cropId", String.valueOf(AdCloudApplication.getInstance().getUserInfo().cropId));
        signMap.put("statu", String.valueOf(status));
        signMap.put("curPageNo", String.valueOf(pageNo));
        String url = "materialList" + "?&token=" + TokenUtil.createToken(TokenUtil.buildSignString(signMap))
                + "&cropId=" + AdCloudApplication.getInstance().getUserInfo().cropId
                + "&statu=" + status
                + "&curPageNo=" + pageNo;
        request(url, null, LOAD_MATERIALS_REQUEST);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        EventBus eventBus = EventBus.getDefault();
        // Checked first so a repeated attach does not register the same instance twice.
        if (!eventBus.isRegistered(this)) {
            try {
                eventBus.register(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        try {
            // Unregistered on detach, so refresh is not called on a detached fragment.
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(String result, int requestCode) {
        super.onSuccess(result, requestCode);
        // Ends the pull indicator for every reply before the list is updated.
        listView.onRefreshComplete();

        switch (requestCode) {
            case LOAD_MATERIALS_REQUEST: {
                // Each reply appends one page; only refresh empties the list.
                if (ResponseParser.parseResourceList(result, getContext(), status) != null) {
                    materials.addAll(ResponseParser.parseResourceList(result, getContext(), status));
                }
                // An empty list hides the view with INVISIBLE, which keeps its layout space.
                if (materials.size() != 0 && materials != null) {
                    listView.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                } else {
                    listView.setVisibility(View.INVISIBLE);
                }
            }
            break;
        }
    }

    /**
     * Resets to page 1 and clears before loading, so pull-down and MaterialChangedEvent both
     * reload from the start. The adapter is told of the cleared list at once.
     */
    public void refresh() {
        pageNo = 1;
        pageCount = 1;
        materials.clear();
        adapter.notifyDataSetChanged();
        loadMaterials();
    }

    @Subscribe
    public void onMaterialChanged(MaterialChangedEvent event) {
        refresh();
    }
}
