/*
 * Shows a paged list of subjects from category 5 in an XListView that supports pull-to-refresh and
 * pull-to-load-more. onCreate runs init, which posts page 1 behind a progress dialog; onRefresh
 * posts page 1 again and onLoadMore posts the next pageIndex. First-page replies are written to
 * the DBUtils cache and replace datas, later pages are appended, and every failed reply goes to
 * getDataException, which shows the cached list if one exists. datas holds the same rows as the
 * adapter, and onItemClick reads it to open TopicCommentItemActivity for the tapped subject.
 */
package com.lannoro.pmkoo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.lannoro.pmkoo.R;
import com.lannoro.pmkoo.ShareHelper.UserSharepreferenceHelper;
import com.lannoro.pmkoo.adapter.BobaoAdapter;
import com.lannoro.pmkoo.model.TopicalCacheEntity;
import com.lannoro.pmkoo.model.TopicalEntity;
import com.lannoro.pmkoo.nets.NetConf;
import com.lannoro.pmkoo.nets.PmkerClient;
import com.lannoro.pmkoo.widget.ProgressDialog;
import com.lannoro.pmkoo.xlistview.XListView;
import com.utils.AndroidUtils;
import com.utils.DBUtils;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 播报界面
 */
public class BobaoActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemClickListener {

    private BobaoAdapter adapter;
    private XListView listView;
    private LinearLayout mBackContainer;
    /**
     * Number of the last page requested; it is raised before each load-more request and lowered
     * again if that request fails.
     */
    private int pageIndex = 1;
    /**
     * Kept in step with the adapter's rows so onItemClick can look up the tapped subject by
     * position.
     */
    private List<TopicalCacheEntity> datas = new ArrayList<TopicalCacheEntity>();//列表数据

    /**
     * 获取数据失败
     */
    private void getDataException()
    {
        // Both indicators are stopped first so a failed refresh or load-more does not leave its
        // spinner running, whether or not a cache exists.
        listView.stopLoadMore();
        listView.stopRefresh();
        ArrayList<TopicalCacheEntity> list = DBUtils.getInstance().getTopicalList();
        // With an empty cache the list is left exactly as it was, including pageIndex.
        if (list.size()!=0)
        {
            // the cached first page is shown, so paging restarts after it
            pageIndex = 1;
            datas.clear();
            datas.addAll(list);
            adapter.bindData(datas);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * 显示上拉加载更多footer
     */
    private void showListviewFood()
    {
        listView.setPullLoadEnable(true);
        listView.setFooterDividersEnabled(true);
    }

    /**
     * 隐藏上拉加载更多footer
     */
    private void notShowListviewFood()
    {
        listView.setPullLoadEnable(false);
        listView.setFooterDividersEnabled(false);
    }

    /**
     * 初始化数据
     *
     * @param list
     */
    private void initData(List<TopicalCacheEntity> list)
    {
        // Fewer than 10 items turns pull-to-load off; for example, 7 items hide the footer while
        // 10 or more show it.
        if (list.size() < 10)
        {
            notShowListviewFood();
        }
        else
        {
            showListviewFood();
        }
        datas.clear();
        datas.addAll(list);
        adapter.bindData(list);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * 加载更多
     *
     * @param list
     */
    private void loadData(List<TopicalCacheEntity> list)
    {
        // Appends rather than replaces and never changes the footer, so a short later page keeps
        // load-more enabled.
        datas.addAll(list);
        listView.stopLoadMore();
        adapter.addItemLast(list);
        adapter.notifyDataSetChanged();

    }

    /**
     * 下拉刷新
     *
     * @param list
     */
    private void refreshData(List<TopicalCacheEntity> list)
    {
        // A refresh always goes back to page 1, so the next load-more asks for page 2.
        pageIndex = 1;
        if (list.size()<10){
            notShowListviewFood();
        }else {
            showListviewFood();
        }
        datas.clear();
        datas.addAll(list);
        adapter.bindData(datas);
        listView.setAdapter(adapter);
        listView.stopRefresh();
        adapter.notifyDataSetChanged();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_bobao);
        initView();
        // Refresh and load-more are both enabled up front; initData later decides from the size of
        // the first page whether load-more stays on.
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setFooterDividersEnabled(true);
        listView.setOnItemClickListener(this);
        init();
    }

    private void init()
    {
        // Without a network this returns before the request, so the dialog is never shown and
        // nothing is fetched or read from the cache.
        if (!AndroidUtils.isNetworkConnected(BobaoActivity.this))
        {
            AndroidUtils.toastInCenter("请检查网络");
            return;
        }
        final ProgressDialog dialog = new ProgressDialog(BobaoActivity.this);
        // The dialog can be dismissed by touching outside it; the callback still calls dismiss
        // when the reply arrives.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        long userId = UserSharepreferenceHelper.getAccountId();
        RequestParams params = new RequestParams();

        params.put("userId", userId);
        params.put("pageIndex", 1);
        params.put("cateId", 5);
        PmkerClient.post(NetConf.GET_SUBJECT_LIST_BY_CATE, params, new PmkerClient.Callback()
        {
            @Override
            public void handleResult(boolean isSuccess, String msg, JSONObject data)
            {
                dialog.dismiss();
                if (isSuccess)
                {
                    JSONArray dataList = data.getJSONArray("subjectList");
                    List<TopicalCacheEntity> list = TopicalCacheEntity.getTopicalCacheEntityList(dataList);
                    // Only first-page replies from init and onRefresh are saved here, so
                    // getDataException can only show data that came from a first page.
                    DBUtils.getInstance().saveTopicalEntity(list);
                    initData(list);
                }
                else
                {
                    getDataException();
                }
            }
        });
    }


    private void initView()
    {
        //顶部控制条
        mBackContainer = (LinearLayout) findViewById(R.id.back_container);
        mBackContainer.setOnClickListener(this);
        listView = (XListView) findViewById(R.id.bobaolistview);
        adapter = new BobaoAdapter(getApplicationContext());
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.back_container:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh()
    {
        // Unlike init, this only warns and still sends the request; a failure then ends in
        // getDataException.
        if (!AndroidUtils.isNetworkConnected(BobaoActivity.this))
        {
            AndroidUtils.toastInCenter("请检查网络");
        }
        long userId = UserSharepreferenceHelper.getAccountId();
        RequestParams params = new RequestParams();

        params.put("userId", userId);
        params.put("pageIndex", 1);
        params.put("cateId", 5);
        PmkerClient.post(NetConf.GET_SUBJECT_LIST_BY_CATE, params, new PmkerClient.Callback()
        {
            @Override
            public void handleResult(boolean isSuccess, String msg, JSONObject data)
            {
                if (isSuccess)
                {
                    JSONArray dataList = data.getJSONArray("subjectList");
                    List<TopicalCacheEntity> list = TopicalCacheEntity.getTopicalCacheEntityList(dataList);
                    DBUtils.getInstance().saveTopicalEntity(list);
                    refreshData(list);
                }
                else
                {
                    getDataException();
                }
            }
        });
    }

    @Override
    public void onLoadMore()
    {
        if (!AndroidUtils.isNetworkConnected(BobaoActivity.this))
        {
            AndroidUtils.toastInCenter("请检查网络");
        }
        // Incremented before the request so the following page is asked for; with pageIndex at 1,
        // this requests page 2.
        pageIndex++;
        long userId = UserSharepreferenceHelper.getAccountId();
        RequestParams params = new RequestParams();

        params.put("userId", userId);
        params.put("pageIndex", pageIndex);
        params.put("cateId", 5);
        PmkerClient.post(NetConf.GET_SUBJECT_LIST_BY_CATE, params, new PmkerClient.Callback()
        {
            @Override
            public void handleResult(boolean isSuccess, String msg, JSONObject data)
            {
                if (isSuccess)
                {
                    JSONArray dataList = data.getJSONArray("subjectList");
                    List<TopicalCacheEntity> list = TopicalCacheEntity.getTopicalCacheEntityList(dataList);
                    loadData(list);
                }
                else
                {
                    // Rolls back the increment so a retry asks for the same page. For example, a
                    // failed page 3 leaves pageIndex at 2, although getDataException then resets
                    // it to 1 if a cache exists.
                    pageIndex--;
                    getDataException();
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        TopicalEntity topicalEntity = new TopicalEntity();
        // Positions are shifted by one against datas: tapping position 1 opens datas.get(0).
        topicalEntity.setSubId(datas.get(position-1).getSubId());
        topicalEntity.setCommentSize(datas.get(position-1).getCommentSize());
        Intent mIntent = new Intent(getApplication(),TopicCommentItemActivity.class);
        // Only the subject id and the comment count are copied into the TopicalEntity passed as
        // the "topicalEntity" extra.
        mIntent.putExtra("topicalEntity",topicalEntity);
        startActivity(mIntent);
    }
}
