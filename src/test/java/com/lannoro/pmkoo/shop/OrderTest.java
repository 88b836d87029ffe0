/*
 * Drives the shop's redeem, prize-confirmation and order-list screens under Robolectric and checks
 * both what they show and what the stub server records. Each test logs in a fresh account through
 * ShopTestBase.login and seeds addresses or orders on the server. It then builds each activity
 * from the intent the previous screen started, so a screen can only be built after the click that
 * starts it has been seen. Server replies arrive asynchronously, so every check on loaded data
 * goes through waitFor or waitToast rather than asserting at once.
 */
package com.lannoro.pmkoo.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lannoro.pmkoo.R;
import com.lannoro.pmkoo.ShareHelper.UserSharepreferenceHelper;
import com.lannoro.pmkoo.activity.AddressListActivity;
import com.lannoro.pmkoo.activity.OrderDetailActivity;
import com.lannoro.pmkoo.activity.OrderListActivity;
import com.lannoro.pmkoo.activity.SaveOrderActivity;
import com.lannoro.pmkoo.activity.ShowAddressActivity;
import com.lannoro.pmkoo.activity.StoreItemActivity;
import com.lannoro.pmkoo.model.Order;
import com.lannoro.pmkoo.widget.SureGetStoreDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import stubserver.Orders;

/** J17 redeem and prize confirmation, J18 orders. */
public class OrderTest extends ShopTestBase {

	/**
	 * Opens the goods page, presses buy and builds SaveOrderActivity from the intent that press
	 * started; started() consumes that intent, so each call needs a fresh click.
	 */
	static SaveOrderActivity redeemScreen(long goodsId) {
		StoreItemActivity page = DrawTest.goodsPage(goodsId);
		page.onClickBuy(null);
		return Robolectric.buildActivity(SaveOrderActivity.class, started(page)).setup().get();
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static ListAdapter rows(AdapterView<?> list) {
		// Unwraps the header/footer wrapper a pulled list puts around its adapter, so getCount
		// gives data rows only; a list with one order but a header and footer would otherwise
		// count 3.
		return list.getAdapter() instanceof WrapperListAdapter ? ((WrapperListAdapter) list.getAdapter()).getWrappedAdapter() : (ListAdapter) list.getAdapter();
	}

	@Test
	public void redeemingTakesTheCreditAndOrdersTheGoods() {
		// Credit is in hundredths: 5000 is 50.00, and goods 4 costs 39.0元 (3900), so 1100 must
		// remain after the purchase.
		JSONObject user = login(5000);
		addAddress("张三");
		SaveOrderActivity a = redeemScreen(4);
		assertEquals("兑换商品", text(a, R.id.save_order_sure_title_name));
		assertEquals("39.0元", text(a, R.id.goods_price));
		// The consignee is filled in from a server reply, so the test waits for the added address
		// to appear before ordering.
		waitFor("address", () -> text(a, R.id.post_name).equals("张三"));
		a.findViewById(R.id.save_order_shareOrder).performClick();
		waitToast("下单成功!");
		assertTrue(a.isFinishing());
		// The same user object is read again after the purchase, so this relies on the server
		// updating that record in place.
		assertEquals(1100, user.getLongValue("credit"));
		List<JSONObject> bought = Orders.of(server).list(user.getLongValue("userId"), Orders.BOUGHT);
		assertEquals(1, bought.size());
		assertEquals(4, bought.get(0).getLongValue("goodsId"));
		assertEquals("张三", bought.get(0).getString("consignee"));
	}

	@Test
	public void redeemNeedsAnAddressForDeliveredGoodsAndEnoughCredit() {
		// 3899 is one hundredth short of the 3900 price, the smallest shortfall that must still
		// show "余额不足".
		JSONObject user = login(3899);
		SaveOrderActivity a = redeemScreen(4);
		assertEquals("39.0元(余额不足)", text(a, R.id.goods_price));
		a.findViewById(R.id.save_order_shareOrder).performClick();
		// With no address chosen the check for an address fires before the credit check.
		waitToast("请先选择收货地址");

		long addrId = addAddress("王五").getLongValue("addrId");
		a.onClickSelectAddress(null);
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(1, pick.intent.getIntExtra(AddressListActivity.ACTION_TAG, 0));
		// Feeds back the result the address list would send (result code 1 plus the address
		// fields), without building AddressListActivity.
		shadowOf(a).receiveResult(pick.intent, 1, new Intent().putExtra("addrId", addrId).putExtra("consignee", "王五")
				.putExtra("consigneeAddr", "上海市").putExtra("consigneeMobile", "13912345678").putExtra("consigneePost", "200030"));
		assertEquals("王五", text(a, R.id.post_name));
		a.findViewById(R.id.save_order_shareOrder).performClick();
		waitToast("您的余额不足哦");
		// Makes sure the redeem press did not fall through to the prize-saving path, which would
		// toast "保存失败".
		assertFalse("no prize order to edit", ShadowToast.showedToast("保存失败"));
		assertFalse(a.isFinishing());
		// A refused redeem must leave both the credit and the bought-orders list untouched.
		assertEquals(3899, user.getLongValue("credit"));
		assertTrue(Orders.of(server).list(user.getLongValue("userId"), Orders.BOUGHT).isEmpty());

		login(1950); // 19.50 is short of 19.99 by cents
		// Builds the screen straight from an intent whose goodsPrice is a string in hundredths:
		// "1999" shows as 19.99元, and 1950 < 1999 marks it short.
		SaveOrderActivity cents = Robolectric.buildActivity(SaveOrderActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				SaveOrderActivity.class).putExtra("goodsPrice", "1999").putExtra("goodsId", 4L)).setup().get();
		assertEquals("19.99元(余额不足)", text(cents, R.id.goods_price));
	}

	@Test
	public void aWonPrizeOpensFromTheOrderListAndTakesThePickedAddress() {
		JSONObject user = login(0);
		addAddress("李四");
		JSONObject prize = Orders.of(server).createPrize(user, Orders.of(server).goods(3));
		OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class).setup().get();
		AdapterView<?> listView = list.findViewById(R.id.orderList);
		// The order list loads asynchronously; the single seeded prize must show as one data row
		// before it can be clicked.
		waitFor("orders", () -> rows(listView).getCount() == 1);
		rows(listView).getView(0, null, listView).performClick();
		// Opening the prize screen waits on a reply too, so the test polls for the started intent
		// instead of reading it at once.
		waitFor("prize screen", () -> shadowOf(list).peekNextStartedActivity() != null);
		SaveOrderActivity a = Robolectric.buildActivity(SaveOrderActivity.class, started(list)).setup().get();
		assertEquals("确认奖品", text(a, R.id.save_order_sure_title_name));
		assertEquals("中奖时间：" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(a, R.id.save_order_crttime));
		// The prize has about seven days left; depending on how the seconds since its creation
		// round, the screen shows either 6天23时 or 7天0时, and both are accepted.
		assertTrue(text(a, R.id.save_order_guoqi).matches("剩:(6天23|7天0)时"));

		a.onClickSelectAddress(null);
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(1, pick.requestCode);
		// Builds the real address list from the intent the prize screen sent, so the picked row's
		// reply is what the app itself produces.
		AddressListActivity addresses = Robolectric.buildActivity(AddressListActivity.class, pick.intent).setup().get();
		AdapterView<?> addrList = addresses.findViewById(R.id.goods_addresslist);
		waitFor("addresses", () -> addrList.getAdapter() != null && addrList.getAdapter().getCount() == 1);
		addrList.getAdapter().getView(0, null, addrList).performClick();
		assertTrue(addresses.isFinishing());
		// Passes the address list's own result code and data back to the prize screen, which saves
		// the address on the prize.
		shadowOf(a).receiveResult(pick.intent, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
		waitToast("保存成功！");
		assertTrue(a.isFinishing());
		// The prize object is the server's record, so the saved consignee shows up on it directly.
		assertEquals("李四", prize.getString("consignee"));
	}

	@Test
	public void ordersPageByTabAndAConfirmedReceiptIsProcessed() {
		JSONObject user = login(0);
		// Twelve prizes cycling through goods 1 to 8 (i % 8 gives 1..8, then 1..4) make one full
		// page of ten and a second page of two.
		for (int i = 0; i < 12; i++) Orders.of(server).createPrize(user, Orders.of(server).goods(1 + i % 8));
		OrderListActivity a = Robolectric.buildActivity(OrderListActivity.class).setup().get();
		AdapterView<?> list = a.findViewById(R.id.orderList);
		waitFor("page 1", () -> rows(list).getCount() == 10);
		String token = UserSharepreferenceHelper.getToken();
		UserSharepreferenceHelper.setToken(""); // logged out meanwhile: a pull ends at once
		// A press at y 0, a move to y 900 and a release pull the list down far enough to ask for a
		// refresh; with no token the refresh ends at once.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 900 }, { MotionEvent.ACTION_UP, 900 } })
			list.onTouchEvent(MotionEvent.obtain(0, 0, e[0], 10, e[1], 0));
		HeaderViewListAdapter wrapped = (HeaderViewListAdapter) list.getAdapter();
		// Position 0 of the wrapper is the pull header; its progress bar must be hidden again
		// after the aborted refresh.
		assertEquals(View.INVISIBLE, wrapped.getView(0, null, list).findViewById(R.id.xlistview_header_progressbar).getVisibility());
		// The footer is the wrapper's last position; clicking it asks for more, which also ends at
		// once without a token.
		View footer = wrapped.getView(wrapped.getCount() - 1, null, list);
		footer.findViewById(R.id.xlistview_footer_content).performClick();
		assertEquals(View.INVISIBLE, footer.findViewById(R.id.xlistview_footer_progressbar).getVisibility());
		UserSharepreferenceHelper.setToken(token);
		// With the token restored, loading more appends page two: 10 + 2 = 12 rows.
		a.onLoadMore();
		waitFor("page 2", () -> rows(list).getCount() == 12);

		a.findViewById(R.id.order_list_huodong_click).performClick();
		// The activity tab has no orders, so the empty view must show and the list must be empty.
		waitFor("no activity orders", () -> a.findViewById(R.id.no_order_rly).getVisibility() == View.VISIBLE);
		assertEquals(0, rows(list).getCount());

		long bought = Orders.of(server).createBought(user, Orders.of(server).goods(2), null).getLongValue("orderId");
		a.findViewById(R.id.order_list_duihuan_click).performClick();
		waitFor("redeemed orders", () -> rows(list).getCount() == 1);
		View redeemed = rows(list).getView(0, null, list);
		// Redeemed goods rows hide the validity time that prize rows show.
		assertEquals(View.GONE, redeemed.findViewById(R.id.valid_time_txt).getVisibility());
		a.findViewById(R.id.order_list_huojiang_click).performClick();
		waitFor("prizes again", () -> rows(list).getCount() == 10);
		// Passing the redeemed row back as convertView checks that the adapter turns
		// valid_time_txt visible again and does not keep the GONE it set for the redeemed row.
		TextView left = rows(list).getView(0, redeemed, list).findViewById(R.id.valid_time_txt); // the row recycled
		assertEquals(View.VISIBLE, left.getVisibility());
		assertTrue(left.getText().toString().startsWith("剩:"));

		a.findViewById(R.id.order_list_duihuan_click).performClick();
		waitFor("redeemed orders", () -> rows(list).getCount() == 1);
		// Keeps the shown item so the reload can be detected by a new item object taking its
		// place.
		Object shown = rows(list).getItem(0);
		rows(list).getView(0, null, list).findViewById(R.id.btn_order_item_status).performClick();
		SureGetStoreDialog d = dialog(SureGetStoreDialog.class);
		d.findViewById(R.id.sure_getstore_commit).performClick();
		// The confirmation reloads the list; waiting for a different object at position 0 shows
		// the reload happened.
		waitFor("reloaded", () -> rows(list).getCount() > 0 && rows(list).getItem(0) != shown);
		// After the reload the list must still show the redeem tab's single order, now DONE both
		// locally and on the server.
		assertEquals("still the redeem tab", 1, rows(list).getCount());
		assertEquals(bought, ((Order) rows(list).getItem(0)).getOrderId());
		assertEquals(Orders.DONE, ((Order) rows(list).getItem(0)).getStatus());
		assertEquals(Orders.DONE, Orders.of(server).byId(bought).getIntValue("status"));
	}

	@Test
	public void orderDetailAndAddressScreensShowWhatTheyAreGiven() {
		JSONObject user = login(0);
		JSONObject o = Orders.of(server).createPrize(user, Orders.of(server).goods(8));
		Orders.of(server).complete(o);
		// The memo holds the courier as a JSON string; the detail screen joins sendCompany and
		// sendNumber as "顺丰：SF1001".
		o.put("memo", "{\"sendCompany\":\"顺丰\",\"sendNumber\":\"SF1001\"}");
		Order order = Order.getOrders(new JSONArray(List.of(o))).get(0);
		JSONObject older = (JSONObject) o.clone(); // the older format has no goodsPrice: still listed
		older.remove("goodsPrice");
		// Both parsers must keep an entry without goodsPrice: two inputs give two orders.
		assertEquals(2, Order.getOrders(new JSONArray(List.of(older, o))).size());
		assertEquals(2, Order.getOrdersformain(new JSONArray(List.of(older, o))).size());
		OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("order", order)).setup().get();
		assertEquals("已处理", text(detail, R.id.order_status));
		// The creation time is expected in the stub server's own Orders.format of crtTime.
		assertEquals(Orders.format(o.getLongValue("crtTime")), text(detail, R.id.order_crt_time));
		assertEquals("订单编号:" + o.getString("orderCode"), text(detail, R.id.order_num));
		assertEquals("顺丰：SF1001", text(detail, R.id.kuaidi_info));

		ShowAddressActivity show = Robolectric.buildActivity(ShowAddressActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ShowAddressActivity.class).putExtra("name", "赵六")
						.putExtra("addr", "北京市东城区").putExtra("tel", "13800001111").putExtra("post", "100010")).setup().get();
		assertEquals("赵六", text(show, R.id.addressitem_name));
		assertEquals("100010", text(show, R.id.addressitem_postcode));
	}
}
