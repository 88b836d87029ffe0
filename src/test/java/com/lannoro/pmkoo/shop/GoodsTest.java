/*
 * Covers the shop tab's paged goods grid and top-goods slider, the category and search screen, and
 * the goods detail page, all against the stub server's goods. `goods` and `id` read the real goods
 * adapter behind a grid's wrapper. `reachBottomAfterFailures` triggers load-more through the
 * grid's own scroll listener, first offline, then with a refused request, then normally. Tests
 * poll with `waitFor` because every load is asynchronous.
 */
package com.lannoro.pmkoo.shop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lannoro.pmkoo.R;
import com.lannoro.pmkoo.activity.StoreItemActivity;
import com.lannoro.pmkoo.activity.StoreTypeActivity;
import com.lannoro.pmkoo.fragment.Shopfragment;
import com.lannoro.pmkoo.model.store.StoreEntity;
import com.utils.SnappyDBUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.Orders;

/** J12 shop tab, J13 categories and search, J14 goods detail. */
public class GoodsTest extends ShopTestBase {

	/**
	 * The grids wrap their goods adapter for header or footer views, so it is unwrapped. The
	 * result is null when the grid or its adapter is not there yet.
	 */
	static ListAdapter goods(FragmentActivity a, int gridId) {
		AdapterView<?> grid = a.findViewById(gridId);
		return grid == null || grid.getAdapter() == null ? null
				: (ListAdapter) ((WrapperListAdapter) grid.getAdapter()).getWrappedAdapter();
	}

	/**
	 * Items are `StoreEntity` objects, so positions can be compared by goods id.
	 */
	static long id(ListAdapter adapter, int position) {
		return ((StoreEntity) adapter.getItem(position)).getStoreId();
	}

	/** Reaches the grid's bottom offline, then with the page refused, then online: only the last loads it. */
	static void reachBottomAfterFailures(FragmentActivity a, int gridId, String path) throws Exception {
		// Reflection reads `AbsListView`'s private `mOnScrollListener`, so that the app's own
		// listener can be called without real scrolling.
		AbsListView grid = a.findViewById(gridId);
		java.lang.reflect.Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
		f.setAccessible(true);
		AbsListView.OnScrollListener scroll = (AbsListView.OnScrollListener) f.get(grid);
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		Runnable bottom = () -> {
			// Reports the first visible item as 0, with visible and total counts both equal to the
			// item count, meaning the last item is on screen. The idle state then triggers the
			// load.
			scroll.onScroll(grid, 0, grid.getCount(), grid.getCount());
			scroll.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		};
		// With no active network the listener only shows the "check network" toast. The saved
		// network info is restored afterwards.
		shadowOf(cm).setActiveNetworkInfo(null);
		bottom.run();
		assertEquals("请检查网络", toast());
		shadowOf(cm).setActiveNetworkInfo(online);
		// The next request to `path` is refused, so the second attempt shows the error toast, and
		// only the third attempt loads the page.
		refuseNext(path);
		bottom.run();
		waitToast("出问题啦，看看网络状况吧!");
		bottom.run();
	}

	@Test
	public void shopTabPagesGoodsToTheEndAndSlidesTheTopGoods() throws Exception {
		login(0);
		Shopfragment f = new Shopfragment();
		FragmentActivity a = host(f);
		// The first page holds six goods, newest first, so id 8 leads. Page two adds two more,
		// ending with id 1, and a further load-more reports that there is nothing more.
		waitFor("page 1", () -> goods(a, R.id.shopfragment_gridview).getCount() == 6);
		ListAdapter grid = goods(a, R.id.shopfragment_gridview);
		assertEquals("newest first", 8, id(grid, 0));
		reachBottomAfterFailures(a, R.id.shopfragment_gridview, "/goods/getGoodsList.do");
		waitFor("page 2", () -> grid.getCount() == 8);
		assertEquals(1, id(grid, 7));
		f.doLoadMore();
		waitToast("没有更多啦！");
		assertEquals(8, grid.getCount());

		// Clicking position 7 opens the detail page for goods 1.
		grid.getView(7, null, a.findViewById(R.id.shopfragment_gridview)).performClick();
		Intent open = started(a);
		assertEquals(StoreItemActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(1, ((StoreEntity) open.getSerializableExtra("storeEntity")).getStoreId());

		AdapterView<?> slider = a.findViewById(R.id.slider_header);
		waitFor("top goods", () -> slider.getAdapter().getCount() > 0);
		slider.performItemClick(null, 5, 5); // an endless strip of the 3 top goods: position 5 is the third
		open = started(a);
		assertEquals(3, ((StoreEntity) open.getSerializableExtra("storeEntity")).getStoreId());
		// a goods without its seller keeps the goods after it
		assertEquals(2, StoreEntity.getStoreEntity(JSON.parseArray("[{\"goodsId\":1},{\"goodsId\":2,\"seller\":{}}]")).size());
		// The slider also passes the goods name as a separate extra.
		assertEquals("智能手环", open.getStringExtra("goodsName"));
	}

	@Test
	public void categoriesAndSearchFillTheGrid() throws Exception {
		login(0);
		SnappyDBUtils.save(SnappyDBUtils.SHOP_LIST, "[]"); // the shop tab's cache, not this screen's
		FragmentActivity a = Robolectric.buildActivity(StoreTypeActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), StoreTypeActivity.class).putExtra("type", 1)).setup().get();
		ListView types = a.findViewById(R.id.store_type_list);
		// Four categories are listed. The all-goods grid pages from 6 to 8 the same way the shop
		// tab does.
		waitFor("types", () -> types.getAdapter() != null && types.getAdapter().getCount() == 4);
		waitFor("all goods", () -> goods(a, R.id.shopfragment_type_gridview).getCount() == 6);
		reachBottomAfterFailures(a, R.id.shopfragment_type_gridview, "/goods/search.do");
		waitFor("all goods, page 2", () -> goods(a, R.id.shopfragment_type_gridview).getCount() == 8);

		types.performItemClick(null, 2, 2); // 家居
		waitFor("home goods", () -> goods(a, R.id.shopfragment_type_gridview).getCount() == 3);
		for (int i = 0; i < 3; i++) {
			long id = id(goods(a, R.id.shopfragment_type_gridview), i);
			// Category position 2 shows exactly the three goods whose `goodsType` is 2.
			assertEquals(2, Orders.of(server).goods(id).getIntValue("goodsType"));
		}

		EditText search = a.findViewById(R.id.store_search_edit);
		// A blank query is rejected with a toast, without any search request.
		search.setText("  ");
		a.findViewById(R.id.shop_search_bg).performClick();
		assertEquals("请输入需要搜索的内容", toast());
		search.setText("耳机");
		a.findViewById(R.id.shop_search_bg).performClick();
		waitFor("found", () -> goods(a, R.id.shopfragment_type_gridview).getCount() == 1);
		assertEquals(1, id(goods(a, R.id.shopfragment_type_gridview), 0));
		// Search results are not written into the shop tab's cache, which still holds "[]".
		assertEquals("[]", SnappyDBUtils.get(SnappyDBUtils.SHOP_LIST));
		search.setText("没有这种东西");
		a.findViewById(R.id.shop_search_bg).performClick();
		// An empty result shows the no-message text and leaves the grid empty.
		waitFor("nothing found", () -> a.findViewById(R.id.no_message_txt).getVisibility() == View.VISIBLE);
		assertEquals(0, goods(a, R.id.shopfragment_type_gridview).getCount());
	}

	@Test
	public void goodsPageCountsViewsAndTakesOnePraisePerUser() throws Exception {
		login(0);
		JSONObject g = Orders.of(server).goods(5);
		// The server counts views: opening the page twice must raise `scanCount` by 2.
		int views = g.getIntValue("scanCount");
		StoreEntity e = new StoreEntity();
		e.setStoreId(5);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreItemActivity.class).putExtra("storeEntity", e);
		StoreItemActivity a = Robolectric.buildActivity(StoreItemActivity.class, intent).setup().get();
		View praise = a.findViewById(R.id.store_deg_layout);
		waitFor("detail", praise::hasOnClickListeners);
		String url = shadowOf((WebView) a.findViewById(R.id.store_item_static_content)).getLastLoadedUrl();
		// The static detail page is loaded from the goods URL with a fixed query appended. Its
		// HTML carries the goods title.
		assertEquals("http://static.shop.example/goods/5.html?pmkoo=pmkoo", url);
		assertTrue(page(url).contains("<h2>抱枕</h2>"));
		TextView count = a.findViewById(R.id.praise_count_txt);
		int before = Integer.parseInt(count.getText().toString());
		praise.performClick();
		// One praise raises the shown count by exactly one.
		waitFor("praised", () -> count.getText().toString().equals("" + (before + 1)));

		StoreItemActivity again = Robolectric.buildActivity(StoreItemActivity.class, intent).setup().get();
		TextView praised = again.findViewById(R.id.praise_count_txt);
		waitFor("detail again", () -> praised.getText().toString().equals("" + (before + 1)));
		waitFor("two views", () -> g.getIntValue("scanCount") == views + 2);
		// Reopened, the page shows the praised count, and praise has no click listener, so a user
		// can praise only once.
		assertFalse("praised already", again.findViewById(R.id.store_deg_layout).hasOnClickListeners());

		// Share opens a popup window.
		again.findViewById(R.id.store_webview_item_share).performClick();
		assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}
}
