/*
 * Shows the user's feed in a pull-to-refresh list whose header holds a background image, the
 * avatar and the name. On first creation the feed cached under "dynamic_list" is shown at once,
 * and then page 1 is requested from the server. A non-empty page 1 replaces both the list and that
 * cache, while load more appends later pages using nextPage. Tapping the background opens an image
 * picker; the picked image is shown and stored in preferences at once, then decoded on a worker
 * thread and uploaded, and the server's returned path is saved as the background.
 */
package com.lannoro.pmkoo.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lannoro.pmkoo.R;
import com.lannoro.pmkoo.ShareHelper.UserSharepreferenceHelper;
import com.lannoro.pmkoo.activity.UserCenterActivity;
import com.lannoro.pmkoo.adapter.DynamicListAdapter;
import com.lannoro.pmkoo.cermalutils.activity.PublishedActivity;
import com.lannoro.pmkoo.model.ArticalCacheEntity;
import com.lannoro.pmkoo.nets.NetConf;
import com.lannoro.pmkoo.nets.PmkerClient;
import com.lannoro.pmkoo.xlistview.XListView;
import com.utils.AndroidUtils;
import com.utils.DBUtils;
import com.utils.SnappyDBUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own listener for pull refresh and load more, item clicks, and clicks on the publish
 * button, background image and avatar.
 */
public class DynamicFragment extends BnFragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener, View.OnClickListener {

    private XListView listView;
    private View rootView;
    private DisplayImageOptions options;
    /**
     * Holds the cached or most recently refreshed page 1 entries; a refresh that returns no
     * entries keeps the previous ones.
     */
    private List<ArticalCacheEntity> list;
    private LayoutInflater mInfater;
    private DynamicListAdapter adapter;

    /**
     * The next page for load more. It starts at 2 because doRefresh always fetches page 1, and a
     * successful refresh sets it back to 2.
     */
    private int nextPage = 2;

    /**
     * Header row added above the feed; the background image, avatar and name views are found
     * inside it.
     */
    private View top;
    private ImageView topPublished;
    private ImageView backImg;
    private ImageView useravatorIV;
    private TextView usernameTV;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle bundle) {
        // The view is built once and kept, so the list, adapter and header listeners survive when
        // the fragment's view is created again.
        if(null == rootView){
            rootView = inflater.inflate(R.layout.activity_dynamic, container, false);
            // Shared by the background image here and in onActivityResult; shows the beijing
            // drawable while loading or on failure, caches in memory and on disk, and decodes as
            // RGB_565.
            options = new DisplayImageOptions.Builder().showImageOnLoading( // resource
                    // or
                    // drawable
                    R.drawable.beijing).showImageOnFail( // resource or drawable
                    R.drawable.beijing).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
            mInfater = inflater;
            top = mInfater.inflate(R.layout.activity_dynamic_header, null);
            listView = (XListView) rootView.findViewById(R.id.dynamic_list);
            topPublished = (ImageView) rootView.findViewById(R.id.dynamic_header_published);
            topPublished.setOnClickListener(this);
            // ListView before API 19 rejects addHeaderView once an adapter is set, so the header
            // is added before initData binds the adapter.
            listView.addHeaderView(top);
            backImg = (ImageView) top.findViewById(R.id.background_img);
            backImg.setOnClickListener(this);
            // A locally picked image stored by onActivityResult wins over the server copy saved
            // after upload; with neither, the default drawable is set as the background.
            if (!TextUtils.isEmpty(UserSharepreferenceHelper.getUpdateDynamicBackImg())) {
                ImageLoader.getInstance().displayImage(UserSharepreferenceHelper.getUpdateDynamicBackImg(), backImg, options);
            } else if (!TextUtils.isEmpty(UserSharepreferenceHelper.getDynamicBackImg())) {
                ImageLoader.getInstance().displayImage(UserSharepreferenceHelper.getDynamicBackImg(), backImg, options);
            } else {
                backImg.setBackgroundResource(R.drawable.moren_beijing);
            }
            usernameTV = (TextView) top.findViewById(R.id.dynaimc_user_name);
            useravatorIV = (ImageView) top.findViewById(R.id.dynaimc_user_avatar);
            adapter = new DynamicListAdapter(getActivity());

            listView.setPullRefreshEnable(true);
            listView.setXListViewListener(this);
            listView.setOnItemClickListener(this);
            // initData needs the adapter and listView set above, and initView needs the header
            // views found above.
            initData();
            initView();
        }else{//缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误
            ViewGroup rootParent = (ViewGroup) rootView.getParent();
            if (null != rootParent) {
                rootParent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onResume() {
        // Runs on every resume so that changes to the stored avatar or nickname appear when the
        // fragment returns; on first show it runs after onCreateView has already called it once.
        initView();
        super.onResume();
    }

    private void initView() {
        String imgurl = UserSharepreferenceHelper.getUserImgurl();
        if (!AndroidUtils.isNullOrEmptyString(imgurl)) {
            DisplayImageOptions options_for_avatar = new DisplayImageOptions.Builder().showImageOnLoading( // resource
                    // or
                    // drawable
                    R.drawable.avatar_default).showImageOnFail( // resource or
                    // drawable
                    R.drawable.avatar_default).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            ImageLoader.getInstance().displayImage(imgurl, useravatorIV, options_for_avatar);
        }
        useravatorIV.setOnClickListener(this);


        String userNameStr = UserSharepreferenceHelper.getNickName();
        // With no nickname the account id is shown as text instead.
        if (AndroidUtils.isNullOrEmptyString(userNameStr)) {
            usernameTV.setText(UserSharepreferenceHelper.getAccountId() + "");
        } else {
            usernameTV.setText(userNameStr);
        }
    }


    private void initData() {
        // JSON array saved by doRefresh from the last non-empty page 1; it is shown before the
        // network answers.
        String dynamicList = SnappyDBUtils.get("dynamic_list");
        if(!AndroidUtils.isNullOrEmptyString(dynamicList)) {
            JSONArray arr = JSON.parseArray(dynamicList);
            list = ArticalCacheEntity.getArticalEntity(arr);
        }else{
            list = new ArrayList<ArticalCacheEntity>();
        }
        init(list);
        // The fetch replaces the cached entries only if it returns at least one.
        doRefresh();
    }

    /**
     * 显示底部加载更多
     */
    private void showListviewFood() {
        listView.setPullLoadEnable(true);
        listView.setFooterDividersEnabled(true);// 显示底部加载更多
    }

    /**
     * 不显示底部加载更多
     */
    private void notShowListviewFood() {
        listView.setPullLoadEnable(false);
        listView.setFooterDividersEnabled(false);
    }

    private void init(List<ArticalCacheEntity> list) {
        // A list under 10 entries is treated as having no further page: 9 entries hide load more,
        // 10 or more show it.
        if (list.size() < 10) {
            notShowListviewFood();
        } else {
            showListviewFood();
        }
        adapter.bindData(list);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void getDataException() {
        // Stops both indicators because this is shared by refresh and load more failures.
        listView.stopRefresh();
        listView.stopLoadMore();
        AndroidUtils.toastInCenter("出问题啦，有可能网络不好哦...");
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // The indicator is stopped before the request is sent, so it hides at once instead of
        // waiting for the server.
        listView.stopRefresh();
        if (!AndroidUtils.isNetworkConnected(getActivity())) {
            AndroidUtils.toastInCenter("请检查网络");
        } else {
            doRefresh();
        }
    }

    private void doRefresh() {
        RequestParams params = new RequestParams();

        long userid = UserSharepreferenceHelper.getAccountId();
        params.put("userId", userid);
        params.put("pageIndex", 1);
        // Always asks for page 1; on success nextPage goes back to 2, so after loading pages 2 and
        // 3 a refresh makes the next load more ask for page 2 again.
        PmkerClient.post(NetConf.GET_FEED_LIST, params, new PmkerClient.Callback() {

            @Override
            public void handleResult(boolean isSuccess, String s, JSONObject data) {
                if (isSuccess) {
                    nextPage = 2;
                    JSONArray array = data.getJSONArray("feedList");
                    List<ArticalCacheEntity> newList = ArticalCacheEntity.getArticalEntity(array);
                    // A null or empty result leaves the current list and the cache untouched, so
                    // an empty answer never erases the cached feed.
                    if (null != newList && newList.size() > 0) {
                        SnappyDBUtils.save("dynamic_list",array.toString());
                        list = newList;
                        refreshData(list);
                    }
                } else {
                    getDataException();
                }
            }
        });
    }

    /**
     * Same footer rule as init: fewer than 10 entries disables load more.
     */
    private void refreshData(List<ArticalCacheEntity> list) {
        if (list.size() < 10) {
            notShowListviewFood();
        } else {
            showListviewFood();
        }
        adapter.bindData(list);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        listView.stopLoadMore();
        if (!AndroidUtils.isNetworkConnected(getActivity())) {
            AndroidUtils.toastInCenter("请检查网络");
        } else {
            RequestParams params = new RequestParams();
            long userid = UserSharepreferenceHelper.getAccountId();
            params.put("userId", userid);
            // The page number is taken and advanced before the request: with nextPage at 2 this
            // asks for page 2 and leaves 3.
            params.put("pageIndex", nextPage);
            nextPage++;
            PmkerClient.post(NetConf.GET_FEED_LIST, params, new PmkerClient.Callback() {

                @Override
                public void handleResult(boolean isSuccess, String s, JSONObject data) {
                    if (isSuccess) {
                        JSONArray array = data.getJSONArray("feedList");
                        List<ArticalCacheEntity> articalList = ArticalCacheEntity.getArticalEntity(array);
                         // Every returned page is written through DBUtils, before the empty check.
                         DBUtils.getInstance().saveArticalEntity(articalList);
                        if (articalList.size() > 0) {
                            // A non-empty page is appended through the adapter; an empty one
                            // leaves nextPage advanced and only shows a toast.
                            onLoadData(articalList);
                        } else {
                            AndroidUtils.toastInCenter("没有更多啦！！");
                        }
                    } else {
                        // The page is asked for again by the next load more.
                        nextPage--;
                        getDataException();
                    }
                }
            });
        }

    }

    private void onLoadData(List<ArticalCacheEntity> entities) {
        listView.stopLoadMore();
        adapter.addItemLast(entities);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dynamic_header_published:
                startActivity(new Intent(getActivity(), PublishedActivity.class));
                break;
            case R.id.background_img:
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // The dialog has a single entry, so any selection opens the picker.
                String[] items = { "选择本地照片" };
                builder.setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
                        galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
                        galleryIntent.setType("image/*");
                        // The picked content comes back to onActivityResult under this same
                        // request code.
                        startActivityForResult(galleryIntent, 10086);
                    }
                }).show();
                break;
            case R.id.dynaimc_user_avatar:
                Intent intent = new Intent(getActivity(), UserCenterActivity.class);

                getActivity().startActivity(intent);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than cancel is handled, and only request code 10086 acts on it.
        if (resultCode != Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case 10086:
                    ImageLoader.getInstance().displayImage(data.getData().toString(), backImg, options);
                    // Stored as the local override that onCreateView prefers over the server image
                    // the next time the view is built.
                    UserSharepreferenceHelper.setUpdateDynamicBackImg(data.getData().toString());

                    // loadImageSync blocks the calling thread until the image is decoded, so it
                    // runs on its own thread and the upload is started back on the UI thread.
                    final String picked = data.getData().toString();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final Bitmap bitmap = ImageLoader.getInstance().loadImageSync(picked);
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    uploadImage(bitmap);
                                }
                            });
                        }
                    }).start();
                    break;
            }
        }
    }

    // 修改相册背景
    private void uploadImage(Bitmap bitmap) {
        // A failed decode yields null, in which case nothing is uploaded.
        if (bitmap != null) {
            try {
                RequestParams params = new RequestParams();
                params.put("userId", UserSharepreferenceHelper.getAccountId());
                params.put("token", UserSharepreferenceHelper.getToken());
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value of 100 has no effect; the bytes are sent
                // as the bgImage part named backImg.png, together with userId and token.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                params.put("bgImage", new ByteArrayInputStream(baos.toByteArray()), "backImg.png");
                baos.close();
                PmkerClient.post(NetConf.UPLOAD_AVATAR, params, new PmkerClient.Callback() {

                    @Override
                    public void handleResult(boolean isSuccess, String s, JSONObject data) {
                        if (isSuccess) {
                            // The server returns the stored file name under user.bgImage; it is
                            // prefixed with the upload base path and saved as the background used
                            // when no local override exists.
                            JSONObject user = data.getJSONObject("user");

                            String back = "http://img.photofeed.example:9300/upload/" + user.getString("bgImage");
                            UserSharepreferenceHelper.setDynamicBackImg(back);

                            AndroidUtils.toastInCenter("成功");
                        } else {
                            AndroidUtils.toastInCenter("失败");
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
