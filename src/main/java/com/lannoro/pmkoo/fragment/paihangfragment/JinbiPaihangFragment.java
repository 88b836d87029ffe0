/*
 * Shows the ranking read from the "totalCreditTop10" field of the CREDIT_TOP_10 reply, fetched
 * whole, with pull-to-refresh and no paging. onCreateView creates the list and adapter through
 * initView, enables pull-down only, and calls init for the first load behind a progress dialog.
 * Each pull calls onRefresh, which sends the same request and rebinds the list through
 * refreshData.
 */
package com.lannoro.pmkoo.fragment.paihangfragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.lannoro.pmkoo.R;
import com.lannoro.pmkoo.adapter.JinbiPaihangAdapter;
import com.lannoro.pmkoo.fragment.BnFragment;
import com.lannoro.pmkoo.model.JinbiPaihangEntity;
import com.lannoro.pmkoo.nets.NetConf;
import com.lannoro.pmkoo.nets.PmkerClient;
import com.lannoro.pmkoo.widget.ProgressDialog;
import com.lannoro.pmkoo.xlistview.XListView;
import com.utils.AndroidUtils;

import java.util.List;

public class JinbiPaihangFragment extends BnFragment implements XListView.IXListViewListener {
    private JinbiPaihangAdapter adapter;

    private XListView listView;



    /**
     * Binds the first result and sets the adapter. Until this runs the list has no adapter, so an
     * offline start or a failed first request leaves it empty until a refresh succeeds.
     */
    public void initData(List<JinbiPaihangEntity> list) {
        adapter.bindDatas(list);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void refreshData(List<JinbiPaihangEntity> list) {
        adapter.bindDatas(list);
        listView.setAdapter(adapter);
        // On success stopRefresh runs here; the onRefresh callback calls it itself on failure.
        listView.stopRefresh();
        adapter.notifyDataSetChanged();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A new view is inflated on every call, so every view creation sends a fresh request
        // through init.
        View view=inflater.inflate(R.layout.jinbi_paihang_fragment, container, false);
        initView(view);

        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(false);
        listView.setFooterDividersEnabled(false);
        init();
        return view;
    }

    private void init() {
        if(!AndroidUtils.isNetworkConnected(getActivity())){
            AndroidUtils.toastInCenter("请检查网络");
        }else{

            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
            // Touching outside closes the dialog. The callback's dismiss still runs when the reply
            // arrives.
            progressDialog.setCanceledOnTouchOutside(true);
            progressDialog.show();
            final RequestParams requestParams=new RequestParams();
            PmkerClient.post(NetConf.CREDIT_TOP_10, requestParams,new PmkerClient.Callback(){
                @Override
                public void handleResult(boolean isSuccess, String msg, JSONObject result){
                    progressDialog.dismiss();
                    if(isSuccess){
                        // Rows are parsed by getJinbiPaihang from the "totalCreditTop10" field.
                        List<JinbiPaihangEntity> list= JinbiPaihangEntity.getJinbiPaihang(result,"totalCreditTop10");
                        initData(list);
                    }
                }
            });
        }
    }

    private void initView(View view) {
        listView=(XListView) view.findViewById(R.id.jinbipaihanglistview);
        // The second argument is 1 here and 2 in DonatePaihangFragment, which uses the same
        // adapter class and layout.
        adapter=new JinbiPaihangAdapter(getActivity(),1);
    }

    @Override
    public void onRefresh() {
        if(!AndroidUtils.isNetworkConnected(getActivity())){
            AndroidUtils.toastInCenter("请检查网络");
        }
        final RequestParams requestParams=new RequestParams();
        // Same request as init but with no dialog. The pull header stays until stopRefresh runs,
        // in either outcome.
        PmkerClient.post(NetConf.CREDIT_TOP_10, requestParams,new PmkerClient.Callback(){
            @Override
            public void handleResult(boolean isSuccess, String msg, JSONObject result){
                if(isSuccess){
                    List<JinbiPaihangEntity> list= JinbiPaihangEntity.getJinbiPaihang(result,"totalCreditTop10");
                    refreshData(list);
                }else{
                    listView.stopRefresh();
                }
            }
        });
    }
    @Override
    public void onLoadMore() {

    }
}
