/*
 * Shows a paged list of the user's orders for one of three type codes (1, 2 or 3), chosen by three
 * tab views whose underline views mark the active tab. onInit loads page 1 and replaces the
 * adapter contents, onRefresh refetches page 1, and onLoadMore asks for the next page and appends
 * it. All three post the stored user id, token, type and page number to the order-list endpoint.
 * The orderType and pageIndex fields are shared between them: callers set orderType before onInit,
 * because refresh and load-more read the field rather than a parameter.
 */
package com.lannoro.pmkoo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.lannoro.pmkoo.PmApplication;
import com.lannoro.pmkoo.R;
import com.lannoro.pmkoo.ShareHelper.UserSharepreferenceHelper;
import com.lannoro.pmkoo.adapter.OrderListAdapter;
import com.lannoro.pmkoo.model.Order;
import com.lannoro.pmkoo.nets.NetConf;
import com.lannoro.pmkoo.nets.PmkerClient;
import com.lannoro.pmkoo.xlistview.XListView;
import com.utils.AndroidUtils;

import java.util.List;

public class OrderListActivity extends BaseActivity implements
		XListView.IXListViewListener, View.OnClickListener {

	private XListView listView;
	private LinearLayout mBackContainer;
	private RelativeLayout choujiangClick, duihuanClick, huodongClick;
	/**
	 * Last page shown so far. onInit and onRefresh reset it to 1; load-more advances it only after
	 * a non-empty page, so a failed or empty page is asked for again under the same number next
	 * time.
	 */
	private int pageIndex = 1;
	private View huodong_line, choujiang_line, duihuan_line;

	private RelativeLayout noOrderRly;
	/**
	 * Type code sent with every request. onCreate and onClick assign it before calling onInit, so
	 * later refresh and load-more requests follow the visible tab.
	 */
	private int orderType = 1;

	private OrderListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_list);

		choujiang_line = findViewById(R.id.order_list_zhongjiang_line);
		duihuan_line = findViewById(R.id.order_list_duijiang_line);
		huodong_line = findViewById(R.id.order_list_huodong_line);

		choujiangClick = (RelativeLayout) findViewById(R.id.order_list_huojiang_click);
		duihuanClick = (RelativeLayout) findViewById(R.id.order_list_duihuan_click);
		huodongClick = (RelativeLayout) findViewById(R.id.order_list_huodong_click);

		huodongClick.setOnClickListener(this);
		choujiangClick.setOnClickListener(this);
		duihuanClick.setOnClickListener(this);

		mBackContainer = (LinearLayout) findViewById(R.id.back_container);
		mBackContainer.setOnClickListener(this);

		noOrderRly = (RelativeLayout) findViewById(R.id.no_order_rly);
		listView = (XListView) findViewById(R.id.orderList);
		listView.setXListViewListener(this);
		// The adapter starts with type 1; onInit calls setType, so a launch straight into type 3
		// still renders with the right type.
		adapter = new OrderListAdapter(this, orderType);
		listView.setAdapter(adapter);

		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setFooterDividersEnabled(true);

		Intent intent = getIntent();
		// An extra "shareActive" equal to 3 opens the third tab. Any other value, or no extra
		// (which reads as 0), opens tab 1.
		if (3 == intent.getIntExtra("shareActive", 0)) {
			huodong_line.setVisibility(View.VISIBLE);
			choujiang_line.setVisibility(View.GONE);
			duihuan_line.setVisibility(View.GONE);
			orderType = 3;
			onInit(3);

		} else {
			huodong_line.setVisibility(View.GONE);
			choujiang_line.setVisibility(View.VISIBLE);
			duihuan_line.setVisibility(View.GONE);
			orderType = 1;
			onInit(1);
		}

	}

	/**
	 * The parameter shadows the field, and the adapter and request use the parameter. With no
	 * network it only shows a toast and leaves the list and pageIndex untouched.
	 */
	private void onInit(int orderType) {
		if (!AndroidUtils.isNetworkConnected(this)) {
			Toast.makeText(this, "请检查网络", Toast.LENGTH_SHORT).show();
		} else {
			pageIndex = 1;
			adapter.setType(orderType);

			RequestParams params = new RequestParams();
			Long userId = UserSharepreferenceHelper.getAccountId();
			String token = UserSharepreferenceHelper.getToken();
			// The request is sent only when a stored account id exists, is at least 1000, and the
			// token is non-empty. Otherwise a login prompt is shown and nothing is fetched.
			if (null != userId && userId >= 1000 && !AndroidUtils.isNullOrEmptyString(token)) {
				params.put("userId", userId);
				params.put("token", token);
				params.put("orderType", orderType);
				params.put("pageIndex", pageIndex);

				PmkerClient.post(NetConf.GET_ORDER_LIST, params,
						new PmkerClient.Callback() {

							@Override
							public void handleResult(boolean isSuccess, String msg,
									JSONObject data) {
								if (isSuccess) {
									JSONArray salesOrderList = data
											.getJSONArray("salesOrderList");
									List<Order> list = Order
											.getOrders(salesOrderList);
									if (list.size() > 0) {
										noOrderRly.setVisibility(View.GONE);

										// A first page of fewer than 10 orders is treated as the
										// last one, so pull-to-load is switched off. For example,
										// 7 orders disables it and exactly 10 keeps it on.
										// Switching tabs reruns this check, so a tab with a full
										// page turns loading back on.
										if (list.size() < 10) {
											notShowListviewFood();
										} else {
											showListviewFood();

										}
										
										adapter.replaceDataAndNotify(list);

									} else {
										// 加载没有数据的时候
										noOrderRly.setVisibility(View.VISIBLE);
										// The empty result still replaces the adapter data, so
										// orders from the previously selected tab don't stay
										// behind the empty-state view.
										adapter.replaceDataAndNotify(list);
									}
								} else {
									// On failure, load-more is turned off and whatever list was
									// already shown stays in place.
									notShowListviewFood();
									Toast.makeText(PmApplication.getInstance(),
											"获取失败", Toast.LENGTH_LONG).show();
								}
							}
						});
			} else {
				Toast.makeText(PmApplication.getInstance(), "请先登录",
						Toast.LENGTH_LONG).show();
			}

		}
	}

	/**
	 * Pull-load and the footer dividers are always switched together here and in
	 * notShowListviewFood.
	 */
	private void showListviewFood() {
		listView.setPullLoadEnable(true);
		listView.setFooterDividersEnabled(true);
	}

	private void notShowListviewFood() {
		listView.setPullLoadEnable(false);
		listView.setFooterDividersEnabled(false);
	}

	/**
	 * Refetches page 1 of the current orderType. stopRefresh runs on every path (no network, not
	 * logged in, and after the callback), so the pull header always finishes. Unlike onInit, an
	 * empty result leaves the current list as it is, and the load-more switch is not recomputed.
	 */
	@Override
	public void onRefresh() {
		if (!AndroidUtils.isNetworkConnected(this)) {
			Toast.makeText(this, "请检查网络", Toast.LENGTH_SHORT).show();
			listView.stopRefresh();
		} else {
			pageIndex = 1;
			RequestParams params = new RequestParams();
			Long userId = UserSharepreferenceHelper.getAccountId();
			String token = UserSharepreferenceHelper.getToken();
			if (null != userId && userId >= 1000 && !AndroidUtils.isNullOrEmptyString(token)) {
				params.put("userId", userId);
				params.put("token", token);
				params.put("orderType", orderType);
				params.put("pageIndex", pageIndex);
				PmkerClient.post(NetConf.GET_ORDER_LIST, params,
						new PmkerClient.Callback() {

							@Override
							public void handleResult(boolean isSuccess, String msg,
									JSONObject data) {
								if (isSuccess) {
									JSONArray salesOrderList = data
											.getJSONArray("salesOrderList");
									List<Order> list = Order
											.getOrders(salesOrderList);

									if (list.size() > 0) {
										adapter.replaceDataAndNotify(list);

									}
								} else {
									Toast.makeText(PmApplication.getInstance(),
											"获取失败", Toast.LENGTH_LONG).show();
								}
								listView.stopRefresh();
							}
						});
			} else {
				Toast.makeText(PmApplication.getInstance(), "请先登录",
						Toast.LENGTH_LONG).show();
				listView.stopRefresh();
			}
		}
	}

	/**
	 * Asks for pageIndex + 1 without changing the field until data arrives. For example, with
	 * pageIndex 2 it requests page 3; if 5 orders come back they are appended and pageIndex
	 * becomes 3. stopLoadMore runs on every path.
	 */
	@Override
	public void onLoadMore() {
		if (!AndroidUtils.isNetworkConnected(this)) {
			Toast.makeText(this, "请检查网络", Toast.LENGTH_SHORT).show();
			listView.stopLoadMore();
		} else {
			RequestParams params = new RequestParams();
			Long userId = UserSharepreferenceHelper.getAccountId();
			String token = UserSharepreferenceHelper.getToken();
			if (null != userId && userId >= 1000 && !AndroidUtils.isNullOrEmptyString(token)) {
				params.put("userId", userId);
				params.put("token", token);
				params.put("orderType", orderType);
				params.put("pageIndex", pageIndex + 1);
				PmkerClient.post(NetConf.GET_ORDER_LIST, params,
						new PmkerClient.Callback() {

							@Override
							public void handleResult(boolean isSuccess, String msg,
									JSONObject data) {
								if (isSuccess) {
									JSONArray salesOrderList = data
											.getJSONArray("salesOrderList");
									List<Order> list = Order
											.getOrders(salesOrderList);

									if (list.size() > 0) {
										adapter.addDataAndNotify(list);
										pageIndex++;
									}
								} else {
									Toast.makeText(PmApplication.getInstance(),
											"获取失败", Toast.LENGTH_LONG).show();
								}
								listView.stopLoadMore();
							}
						});
			} else {
				Toast.makeText(PmApplication.getInstance(), "请先登录",
						Toast.LENGTH_LONG).show();
				listView.stopLoadMore();
			}

		}
	}

	/**
	 * Each tab shows only its own underline, stores its type, then reloads from page 1 through
	 * onInit. The back container closes the screen.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_list_huojiang_click:
			// 获奖
			huodong_line.setVisibility(View.GONE);
			choujiang_line.setVisibility(View.VISIBLE);
			duihuan_line.setVisibility(View.GONE);
			orderType = 1;
			onInit(1);
			break;
		case R.id.order_list_duihuan_click:
			// 兑换
			huodong_line.setVisibility(View.GONE);
			choujiang_line.setVisibility(View.GONE);
			duihuan_line.setVisibility(View.VISIBLE);
			orderType = 2;
			onInit(2);
			break;
		case R.id.order_list_huodong_click:
			huodong_line.setVisibility(View.VISIBLE);
			choujiang_line.setVisibility(View.GONE);
			duihuan_line.setVisibility(View.GONE);
			orderType = 3;
			onInit(3);
			break;
		case R.id.back_container:
			finish();
			break;
		}
	}
}
