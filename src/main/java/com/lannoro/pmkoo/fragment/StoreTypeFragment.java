/*
 * Shows the goods of one category, or the results of one search, in a grid that pages through a
 * single server endpoint. onCreateView builds the views once and keeps them in rootView.
 * initGridView fills the grid from the cached list, then doRefresh fetches page 1, replaces the
 * grid and the cache, and resets pageIndex. Pulling down calls doRefresh again, and reaching the
 * bottom calls doLoadMore, which appends page pageIndex+1. The search fields of storeTypeEntity
 * decide which parameters both requests send.
 */
package com.lannoro.pmkoo.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.lannoro.pmkoo.R;
import com.lannoro.pmkoo.adapter.TypeStoreAdapter;
import com.lannoro.pmkoo.model.StoreTypeEntity;
import com.lannoro.pmkoo.model.store.StoreEntity;
import com.lannoro.pmkoo.nets.NetConf;
import com.lannoro.pmkoo.nets.PmkerClient;
import com.lannoro.pmkoo.widget.AnimationDiaog;
import com.utils.AndroidUtils;
import com.utils.SnappyDBUtils;

import in.srain.cube.views.GridViewWithHeaderAndFooter;
import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreGridViewContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;
import in.srain.cube.views.ptr.util.PtrLocalDisplay;

import java.util.ArrayList;
import java.util.List;

/**
 * Product grid for one store category or search term, with pull-to-refresh and auto-paging. The
 * first page comes from the local "storeTypeList" cache and is then replaced from the network.
 */
public class StoreTypeFragment extends BnFragment {

    private TypeStoreAdapter adapter;

    private AnimationDiaog progressDialog;   //进度条控件

    private PtrFrameLayout mPtrFrameLayout;
    private GridViewWithHeaderAndFooter gridView;

    private LoadMoreGridViewContainer gridViewContainer;

    private View rootView;

    /**
     * Last page shown. It is set to 1 after each successful refresh, raised by doLoadMore before
     * its request, and lowered again if that request fails.
     */
    private int pageIndex = 1;  //页码，默认为1

    /**
     * Read from the "store" argument in onCreateView. A non-empty search name switches both
     * requests to search mode.
     */
    private StoreTypeEntity storeTypeEntity;

    private RelativeLayout no_message;

    /**
     * Passes the entity through the argument bundle, so it must be Serializable, and it comes back
     * with the fragment's arguments.
     */
    public static final Fragment newInstance(StoreTypeEntity storeTypeEntity){
        Fragment fragment = new StoreTypeFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("store", storeTypeEntity);
        fragment.setArguments(bundle);
        return fragment;
    }


    //加载数据
    private void initData(List<StoreEntity> stores){
        // Sets the adapter before binding, so the grid shows the cached rows at once. Only
        // initGridView calls this.
        gridView.setAdapter(adapter);
        adapter.bindDataAndNotify(stores);
    }

    //刷新
    private void refreshData(List<StoreEntity> stores){
        adapter.bindDataAndNotify(stores);
    }

    //加载更多
    private void loadData(List<StoreEntity> stores){
        // Appends one page after the rows already shown. The caller checks for an empty page
        // first.
        adapter.addItemLastAndNotify(stores);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view tree is built only once per instance. Later calls return the same tree, so the
        // grid rows, adapter and pageIndex are kept.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.shop_type_fragment, container, false);
            storeTypeEntity = (StoreTypeEntity) getArguments().getSerializable("store");

            gridView = (GridViewWithHeaderAndFooter) rootView.findViewById(R.id.shopfragment_type_gridview);
            progressDialog = new AnimationDiaog(getActivity());
            // Only doRefresh's callback dismisses this dialog, whatever the result.
            progressDialog.show();
            adapter = new TypeStoreAdapter(getActivity());
            no_message= (RelativeLayout) rootView.findViewById(R.id.no_message_txt);

            mPtrFrameLayout = (PtrFrameLayout)rootView.findViewById(R.id.shopfragment_type_gridview_ptr_frame);
            gridViewContainer = (LoadMoreGridViewContainer)rootView.findViewById(R.id.shopfragment_type_gridview_container);
            // 下拉刷新头部
            mPtrFrameLayout.setLoadingMinTime(1000);
            StoreHouseHeader header = new StoreHouseHeader(getActivity());
            header.setPadding(0, PtrLocalDisplay.dp2px(20), 0, PtrLocalDisplay.dp2px(20));
            header.initWithString("PMKOO");
            mPtrFrameLayout.setHeaderView(header);
            mPtrFrameLayout.addPtrUIHandler(header);
            mPtrFrameLayout.setPtrHandler(new PtrHandler() {
                @Override
                public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                    // A refresh starts only when the grid is scrolled to its top, so pulling
                    // mid-list just scrolls.
                    return PtrDefaultHandler.checkContentCanBePulledDown(frame, gridView, header);
                }

                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    // 刷新数据
                    mPtrFrameLayout.refreshComplete();
                    // The header is released before the request is sent, so it does not wait for
                    // the reply. The grid changes later, in doRefresh's callback.
                    doRefresh();
                }
            });
            // With auto load-more, reaching the bottom calls doLoadMore without a tap. Each
            // outcome of doLoadMore calls loadMoreFinish to end the loading state.
            gridViewContainer.setAutoLoadMore(true);
            gridViewContainer.useDefaultHeader();
            gridViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
                @Override
                public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                    doLoadMore();
                }
            });
            initGridView();
        } else{
            // A view can have only one parent, so the kept tree is detached from its previous
            // container before it is returned.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (null != parent) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    private void initGridView() {
        // The cache key is the same for every category and search, so this shows whatever list any
        // instance saved last. It is not the shop tab's "shopList".
        String store = SnappyDBUtils.get("storeTypeList");
        List<StoreEntity> stores;
        // A missing or empty cache gives an empty list, so initData still sets the adapter before
        // the refresh answers.
        if (!AndroidUtils.isNullOrEmptyString(store)) {
            JSONArray jsonArray = JSON.parseArray(store);
            stores = StoreEntity.getStoreEntity(jsonArray);   //获得所有的商店数据
        } else {
            stores = new ArrayList<>();
        }
        initData(stores);
        // Always followed by a network refresh, whose success replaces these cached rows.
        doRefresh();   //刷新数据
    }

    private void doRefresh() {
        RequestParams params = new RequestParams();
        // Category mode sends the category id. Search mode sends goodsType 0 with the search name
        // and type. Either way, page 1 is requested.
        if(TextUtils.isEmpty(storeTypeEntity.getSearchName())){
            params.put("goodsType", storeTypeEntity.getGotyId());
            params.put("pageIndex", 1);
        }else{
            params.put("goodsType", 0);
            params.put("name", storeTypeEntity.getSearchName());   //搜索词
            params.put("searchType", storeTypeEntity.getSearchType());   //搜索类型
            params.put("pageIndex", 1);
        }
        PmkerClient.post(NetConf.GET_SEARCH_STORE, params, new PmkerClient.Callback() {
            @Override
            public void handleResult(boolean isSuccess, String msg, JSONObject result) {
                progressDialog.dismiss();
                if(isSuccess){
                    JSONArray arr = result.getJSONArray("goodsList");
                    // Only the page-1 list is cached. doLoadMore saves nothing, so the next
                    // initGridView shows at most the first page.
                    SnappyDBUtils.save("storeTypeList", arr.toString());
                    List<StoreEntity> entities = StoreEntity.getStoreEntity(arr);
                    // Resetting here makes the next load-more request page 2, whatever was loaded
                    // before.
                    pageIndex = 1;
                    // Turns auto-paging back on, even after an empty page stopped it earlier.
                    gridViewContainer.loadMoreFinish(false, true);
                    // An empty page empties the grid and shows the placeholder.
                    refreshData(entities);
                    if(entities.size()>0){
                        no_message.setVisibility(View.GONE);
                    }else{
                        no_message.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    public void doLoadMore() {
        // When offline, pageIndex is left unchanged and nothing is sent.
        if(!AndroidUtils.isNetworkConnected(getActivity())){
            AndroidUtils.toastInCenter("请检查网络");
            // Nothing is loading, so the next reach of the bottom asks again.
            gridViewContainer.loadMoreFinish(false, true);
        }else{
            // Raised before the request. After a refresh pageIndex is 1, so this requests page 2.
            pageIndex++;
            RequestParams params = new RequestParams();
            // Same parameters as doRefresh, with the current page number in place of 1.
            if(TextUtils.isEmpty(storeTypeEntity.getSearchName())){
                params.put("goodsType", storeTypeEntity.getGotyId());
                params.put("pageIndex", pageIndex);
            }else{
                params.put("goodsType", 0);
                params.put("name", storeTypeEntity.getSearchName());   //搜索词
                params.put("searchType", storeTypeEntity.getSearchType());   //搜索类型
                params.put("pageIndex", pageIndex);
            }
            PmkerClient.post(NetConf.GET_SEARCH_STORE, params, new PmkerClient.Callback() {
                @Override
                public void handleResult(boolean isSuccess, String msg, final JSONObject result) {
                    if(isSuccess){
                        JSONArray arr = result.getJSONArray("goodsList");
                        List<StoreEntity> entities = StoreEntity.getStoreEntity(arr);
                        // Emptiness is judged from the raw array, not from the parsed list.
                        if(arr.size()>0){
                            loadData(entities);
                            gridViewContainer.loadMoreFinish(false, true);
                        }else{
                            AndroidUtils.toastInCenter("没有更多啦！");
                            // hasMore false stops auto-paging. pageIndex keeps the empty page's
                            // number, e.g. 3, until a successful refresh resets it to 1 and turns
                            // paging back on.
                            gridViewContainer.loadMoreFinish(false, false);
                        }
                    }else{
                        // The failed page is asked for again by the next load-more.
                        pageIndex--;
                        AndroidUtils.toastInCenter("出问题啦，看看网络状况吧!");
                        gridViewContainer.loadMoreFinish(false, true);
                    }
                }
            });
        }
    }
}
