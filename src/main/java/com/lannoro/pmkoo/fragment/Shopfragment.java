/*
 * Shows a store screen: a header gallery of at most four featured goods above a grid of goods that
 * supports pull-to-refresh and automatic paging. onCreateView builds the views once and reuses
 * them. initTopView and initGridView first show the lists cached in SnappyDB under "shopTop" and
 * "shopList", then request fresh data; a successful reply replaces both the cache and the view.
 * doRefresh fetches page 1 and resets pageIndex, while doLoadMore appends later pages, and the
 * list helpers keep datas and the adapter in step. Gallery taps open StoreItemActivity, and the
 * category and search controls open StoreTypeActivity.
 */
package com.lannoro.pmkoo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.lannoro.pmkoo.R;
import com.lannoro.pmkoo.activity.StoreItemActivity;
import com.lannoro.pmkoo.activity.StoreTypeActivity;
import com.lannoro.pmkoo.adapter.ShopAdapter;
import com.lannoro.pmkoo.model.store.StoreDetailsEntity;
import com.lannoro.pmkoo.model.store.StoreEntity;
import com.lannoro.pmkoo.nets.NetConf;
import com.lannoro.pmkoo.nets.PmkerClient;
import com.lannoro.pmkoo.slidegalleryview.ShopTopImgAdapter;
import com.lannoro.pmkoo.slidegalleryview.SlideGallery;
import com.lannoro.pmkoo.widget.ClearEditText;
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

public class Shopfragment extends BnFragment implements View.OnClickListener {
	private View rootView;
	private GridViewWithHeaderAndFooter gridView;
	private PtrFrameLayout mPtrFrameLayout;
	private LoadMoreGridViewContainer gridViewContainer;
	private ShopAdapter adapter;
	/**
	 * Local copy of what the grid adapter shows; it is cleared on a full reload and grown on each
	 * appended page.
	 */
	private ArrayList<StoreEntity> datas = new ArrayList<StoreEntity>();
	/**
	 * Last page number requested from GOODS_LIST; page 1 is what doRefresh loads.
	 */
	private int pageIndex = 1;
	private SlideGallery pinmeiSlide;
	private ShopTopImgAdapter topImgAdapter;
	private ImageView shop_type_bg;
	private RelativeLayout store_search_bg;
	private TextView slide_title_txt;
	private ImageView slideDoutImg;
	private List<Integer> daotImgList;
	private ClearEditText search_edt;

	/**
	 * Only called during view creation, so the adapter is attached to the grid exactly once; later
	 * reloads go through refreshData.
	 */
	private void initData(List<StoreEntity> goodsList) {
		datas.clear();
		datas.addAll(goodsList);
		gridView.setAdapter(adapter);
		adapter.bindDataAndNotify(goodsList);
	}

	private void refreshData(List<StoreEntity> goodsList) {
		datas.clear();
		datas.addAll(goodsList);
		adapter.bindDataAndNotify(goodsList);
	}

	/**
	 * Appends one page without clearing, so the grid grows as the user scrolls.
	 */
	private void loadData(List<StoreEntity> goodsList) {
		datas.addAll(goodsList);
		adapter.addItemLastAndNotify(goodsList);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The inflated view is kept across view recreation so the grid, gallery and loaded data
		// survive.
		if (null == rootView) {
			rootView = inflater.inflate(R.layout.shopfragment, container, false);
			// Fires a GOODS_RECOMMEND request whose reply is only printed.
			doTest();
			search_edt = (ClearEditText) rootView.findViewById(R.id.shop_search_edit);
			shop_type_bg = (ImageView) rootView.findViewById(R.id.shop_type_bg);
			shop_type_bg.setOnClickListener(this);
			store_search_bg = (RelativeLayout) rootView.findViewById(R.id.store_search_bg);
			store_search_bg.setOnClickListener(this);
			gridView = (GridViewWithHeaderAndFooter) rootView.findViewById(R.id.shopfragment_gridview);
			// The header must be added before the adapter is set on the grid, which happens later
			// in initGridView through initData.
			View header = inflater.inflate(R.layout.slider_top, null);
			gridView.addHeaderView(header);
			pinmeiSlide = (SlideGallery) header.findViewById(R.id.slider_header);
			topImgAdapter = new ShopTopImgAdapter(getActivity());
			pinmeiSlide.setAdapter(topImgAdapter);
			adapter = new ShopAdapter(getActivity());
			slideDoutImg = (ImageView) header.findViewById(R.id.slide_dout_img);
			slide_title_txt = (TextView) header.findViewById(R.id.slider_title_msg);
			mPtrFrameLayout = (PtrFrameLayout) rootView.findViewById(R.id.shopfragment_gridview_ptr_frame);
			gridViewContainer = (LoadMoreGridViewContainer) rootView.findViewById(R.id.shopfragment_gridview_container);
			// The pull header stays visible for at least one second even when the refresh returns
			// at once.
			mPtrFrameLayout.setLoadingMinTime(1000);
			final StoreHouseHeader storeHouseHeader = new StoreHouseHeader(getActivity());
			storeHouseHeader.setPadding(0, PtrLocalDisplay.dp2px(20), 0, PtrLocalDisplay.dp2px(20));
			storeHouseHeader.initWithString("PMKOO");
			mPtrFrameLayout.setHeaderView(storeHouseHeader);
			mPtrFrameLayout.addPtrUIHandler(storeHouseHeader);
			mPtrFrameLayout.setPtrHandler(new PtrHandler() {
				@Override
				public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
					// Refresh starts only when the grid is scrolled to its top, so pulling down
					// mid-list scrolls instead.
					return PtrDefaultHandler.checkContentCanBePulledDown(frame, gridView, header);
				}

				@Override
				public void onRefreshBegin(PtrFrameLayout frame) {
					// The pull indicator is closed right away; the list updates later, when
					// doRefresh's reply arrives.
					mPtrFrameLayout.refreshComplete();
					doRefresh();
				}
			});
			gridViewContainer.setAutoLoadMore(true);
			// The second argument true lets the container keep asking for pages, and reaching the
			// bottom calls doLoadMore.
			gridViewContainer.useDefaultHeader();
			gridViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
				@Override
				public void onLoadMore(LoadMoreContainer container) {
					doLoadMore();
				}
			});
			initGridView();
			initTopView();
		} else {
			// A view can have only one parent, so the kept view is detached from the old container
			// before it is returned again.
			ViewGroup rootParent = (ViewGroup) rootView.getParent();
			if (null != rootParent) {
				rootParent.removeView(rootView);
			}
		}
		return rootView;
	}

	private void initTopView() {
		List list = null;
		// 获取本地缓存
		String shopTop = SnappyDBUtils.get("shopTop");
		if (!AndroidUtils.isNullOrEmptyString(shopTop)) {
			JSONArray dataArr = JSON.parseArray(shopTop);
			list = StoreDetailsEntity.getStoreDetailsEntityList(dataArr);

		} else {
			list = new ArrayList<StoreDetailsEntity>();
		}
		refreshSlide(list);
		PmkerClient.post(NetConf.GOODS_TOP_LIST, new RequestParams(), new PmkerClient.Callback() {
			@Override
			public void handleResult(boolean success, String responseBody, JSONObject data) {
				// On failure the cached gallery stays as shown.
				if (success) {
					JSONArray dataArr = data.getJSONArray("goodsTopList");
					// 把服务器返回的东西保存缓存
					SnappyDBUtils.save("shopTop", dataArr.toString());
					List<StoreDetailsEntity> list_new = StoreDetailsEntity.getStoreDetailsEntityList(dataArr);
					refreshSlide(list_new);
				}

			}
		});
	}

	private void refreshSlide(List<StoreDetailsEntity> imgList) {
		final ArrayList<StoreDetailsEntity> imageList = new ArrayList<StoreDetailsEntity>();
		// Caps the gallery at four items. For example, six goods give the first four. This keeps
		// every index within the four indicator drawables.
		if(imgList.size() > 4) {
			for(int i = 0; i < 4; i++) {
				imageList.add(imgList.get(i));
			}
		} else {
			imageList.addAll(imgList);
		}
		if (imageList != null && imageList.size() > 0) {
			pinmeiSlide.setSoundEffectsEnabled(false);
			topImgAdapter.refreshDataAndNotify(imageList);
			pinmeiSlide.setFocusable(true);
			// The gallery can report positions past the list size, so each index is reduced modulo
			// the size. For example, position 5 with four images maps to index 1.
			pinmeiSlide.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					StoreEntity data = new StoreEntity();
					data.setStoreId(imageList.get(position % imageList.size()).getGoodsId());
					Intent mIntent = new Intent(getActivity(), StoreItemActivity.class);
					// The receiving activity gets a StoreEntity holding only the goods id, plus
					// the image info and name as separate extras.
					mIntent.putExtra("storeEntity", data);
					mIntent.putExtra("imgInfo", imageList.get(position % imageList.size()).getImgInfo());
					mIntent.putExtra("goodsName", imageList.get(position % imageList.size()).getGoodsname());
					getActivity().startActivity(mIntent);
				}
			});
			daotImgList = getshopDoutImgList();
			pinmeiSlide.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					if (imageList.size() > 0) {
						String title = imageList.get(position % imageList.size()).getGoodsname();
						// Long names are cut to 23 characters plus "...". For example, a
						// 30-character name is shown as 26 characters.
						if (title.length() > 23) {
							title = title.substring(0, 23) + "...";
						}
						slide_title_txt.setText(title);
						// The indicator image for slot i shows which of the, at most, four slides
						// is selected.
						slideDoutImg.setBackgroundResource(daotImgList.get(position % imageList.size()));
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}
	}

	/**
	 * Indicator drawables, one per possible gallery slot; refreshSlide relies on there being four.
	 */
	public List<Integer> getshopDoutImgList() {
		List<Integer> list = new ArrayList<Integer>();
		list.add(R.drawable.daot);
		list.add(R.drawable.daottwo);
		list.add(R.drawable.daotthree);
		list.add(R.drawable.daotfour);
		return list;
	}

	private void initGridView() {
		// 加载本地缓存
		List list = null;
		// 获取本地缓存
		String shopList = SnappyDBUtils.get("shopList");
		if (!AndroidUtils.isNullOrEmptyString(shopList)) {
			JSONArray dataArr = JSON.parseArray(shopList);
			list = StoreEntity.getStoreEntity(dataArr);
		} else {
			list = new ArrayList<StoreEntity>();
		}
		// The cached list is shown at once, and doRefresh then replaces it with page 1 from the
		// server.
		initData(list);
		doRefresh();
	}

	private void doRefresh() {
		RequestParams params = new RequestParams();
		// Same filter and sort values as doLoadMore, with only pageIndex differing, so appended
		// pages continue the same listing.
		params.put("type1", 0);
		params.put("type2", 0);
		params.put("type3", 0);
		params.put("rankName", 1);
		params.put("direction", 2);
		params.put("pageIndex", 1);
		PmkerClient.post(NetConf.GOODS_LIST, params, new PmkerClient.Callback() {
			@Override
			public void handleResult(boolean success, String responseBody, JSONObject data) {
				if (success) {
					JSONArray dataArr = data.getJSONArray("goodsList");
					// 把服务器返回的东西保存缓存
					SnappyDBUtils.save("shopList", dataArr.toString());
					List<StoreEntity> list = StoreEntity.getStoreEntity(dataArr);
					// A refresh restarts paging, so the next load-more asks for page 2.
					pageIndex = 1;
					// Re-enables load-more even if an earlier empty page had turned it off.
					gridViewContainer.loadMoreFinish(false, true);
					refreshData(list);
				}

			}
		});
	}

	private void doTest() {

		PmkerClient.post(NetConf.GOODS_RECOMMEND, new RequestParams(), new PmkerClient.Callback() {
			@Override
			public void handleResult(boolean success, String responseBody, JSONObject data) {
				if (success) {
					System.out.print(data);
				}

			}
		});
	}

	public void doLoadMore() {
		if (!AndroidUtils.isNetworkConnected(getActivity())) {
			AndroidUtils.toastInCenter("请检查网络");
			// Nothing is loading, so the next reach of the bottom asks again.
			gridViewContainer.loadMoreFinish(false, true);
		} else {
			// The counter is raised before the request is sent, so it holds the last page
			// requested; a failed request steps it back.
			pageIndex++;
			RequestParams params = new RequestParams();
			params.put("type1", 0);
			params.put("type2", 0);
			params.put("type3", 0);
			params.put("rankName", 1);
			params.put("direction", 2);
			params.put("pageIndex", pageIndex);
			PmkerClient.post(NetConf.GOODS_LIST, params, new PmkerClient.Callback() {
				@Override
				public void handleResult(boolean success, String responseBody, JSONObject data) {
					if (success) {
						JSONArray dataArr = data.getJSONArray("goodsList");
						List<StoreEntity> list = StoreEntity.getStoreEntity(dataArr);
						// An empty page means the listing is exhausted. The second argument false
						// stops further automatic load-more until doRefresh turns it back on.
						if (dataArr.size() > 0) {
							loadData(list);
							gridViewContainer.loadMoreFinish(false, true);
						} else {
							AndroidUtils.toastInCenter("没有更多啦！");
							gridViewContainer.loadMoreFinish(false, false);
						}

					} else {
						// The failed page is asked for again by the next load-more.
						pageIndex--;
						AndroidUtils.toastInCenter("出问题啦，看看网络状况吧!");
						gridViewContainer.loadMoreFinish(false, true);
					}

				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens browsing by category (type 1) without search text.
		case R.id.shop_type_bg:
			Intent intent = new Intent(getActivity(), StoreTypeActivity.class);
			intent.putExtra("type", 1); // 表示按分类查找
			startActivity(intent);
			break;
		case R.id.store_search_bg:
			// A blank or whitespace-only query shows a toast and opens nothing; otherwise the
			// trimmed text is passed along as the search term.
			if(TextUtils.isEmpty(search_edt.getText().toString().trim())) {
				Toast.makeText(getActivity(),"请输入内容",Toast.LENGTH_SHORT).show();
				return ;
			}
			Intent mIntent = new Intent(getActivity(),StoreTypeActivity.class);
			mIntent.putExtra("type",2); // 表示按名字查找
			mIntent.putExtra("search_text",search_edt.getText().toString().trim()); // 表示查找内容
			startActivity(mIntent);
			break;
		}
	}
}
