/*
 * Runs the lucky draw from a goods page against the stub server. The server's `drawOdds` and
 * `drawChancesPerDay` settings force the outcome. `goodsPage` opens a detail page and waits until
 * it has loaded. `draw` clicks draw, picks "try luck" in the choice popup and returns the result
 * dialog. Tests then read the dialog's panels, the user's credit and the server's prize orders.
 */
package com.lannoro.pmkoo.shop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lannoro.pmkoo.R;
import com.lannoro.pmkoo.activity.SaveOrderActivity;
import com.lannoro.pmkoo.activity.StoreItemActivity;
import com.lannoro.pmkoo.model.store.StoreEntity;
import com.lannoro.pmkoo.widget.DrawGoodsDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubserver.Orders;

/** J15: try luck, the server's draw, the result dialog. */
public class DrawTest extends ShopTestBase {

	/**
	 * Only the goods id is set on the entity passed in the intent; the page loads the rest itself.
	 * The praise layout gets its click listener only once the detail has arrived, which is why
	 * that is the load signal.
	 */
	public static StoreItemActivity goodsPage(long goodsId) {
		StoreEntity e = new StoreEntity();
		e.setStoreId(goodsId);
		StoreItemActivity a = Robolectric.buildActivity(StoreItemActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), StoreItemActivity.class).putExtra("storeEntity", e)).setup().get();
		waitFor("goods detail", () -> a.findViewById(R.id.store_deg_layout).hasOnClickListeners());
		return a;
	}

	static DrawGoodsDialog draw(StoreItemActivity a) {
		// Calls the activity's draw handler directly. The choice popup must close before the
		// result dialog shows.
		a.onClickDraw(a.findViewById(R.id.store_item_draw));
		PopupWindow choice = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		choice.getContentView().findViewById(R.id.try_lucky_draw).performClick();
		assertTrue(!choice.isShowing());
		return waitDialog(DrawGoodsDialog.class);
	}

	@Test
	public void aWonDrawIsAPrizeOrderToConfirm() {
		JSONObject user = login(0);
		// With odds of 1.0 every draw wins, creating exactly one prize order for the user.
		server.setSetting("drawOdds", 1.0);
		StoreItemActivity a = goodsPage(1);
		DrawGoodsDialog d = draw(a);
		assertEquals(View.VISIBLE, d.findViewById(R.id.rly_zhongle).getVisibility());
		assertEquals("￥99.0", ((TextView) d.findViewById(R.id.zhongjiang_price)).getText().toString());
		List<JSONObject> prizes = Orders.of(server).list(user.getLongValue("userId"), Orders.PRIZE);
		assertEquals(1, prizes.size());

		d.findViewById(R.id.save_order_btn).performClick();
		Intent confirm = started(a);
		assertEquals(SaveOrderActivity.class.getName(), confirm.getComponent().getClassName());
		assertTrue(confirm.getBooleanExtra("isDraw", false));
		// The confirm screen receives `isDraw` together with the server's prize order id.
		assertEquals(prizes.get(0).getLongValue("orderId"), confirm.getLongExtra("orderId", 0));
	}

	@Test
	public void aWonPriceWithFenShowsThem() {
		login(0);
		server.setSetting("drawOdds", 1.0);
		JSONObject goods = Orders.of(server).goods(4);
		// `put` returns the old price, which the `finally` block restores so the shared seed is
		// unchanged for other tests. A price of "3950" is shown as ￥39.5, that is, in hundredths.
		Object price = goods.put("price", "3950");
		try {
			DrawGoodsDialog d = draw(goodsPage(4));
			assertEquals("￥39.5", ((TextView) d.findViewById(R.id.zhongjiang_price)).getText().toString());
		} finally {
			goods.put("price", price);
		}
	}

	@Test
	public void missesPickUpCreditUntilTheDaysChancesAreUsed() {
		JSONObject user = login(0);
		// Odds of 0.0 make every draw miss, with two chances per day.
		server.setSetting("drawOdds", 0.0);
		server.setSetting("drawChancesPerDay", 2);
		StoreItemActivity a = goodsPage(2);
		DrawGoodsDialog d = draw(a);
		assertEquals(View.VISIBLE, d.findViewById(R.id.rly_meizhong).getVisibility());
		// Each miss picks up 0.1 yuan. After both misses the credit is 20, counted in hundredths.
		assertEquals("但是您捡到了0.1元", ((TextView) d.findViewById(R.id.meizhong_content_tv)).getText().toString());

		d.findViewById(R.id.try_again_btn).performClick(); // the second and last chance
		// Waits until the dialog on top is a new instance, not the first dialog.
		waitFor("second draw", () -> dialog(DrawGoodsDialog.class) != null && dialog(DrawGoodsDialog.class) != d);
		DrawGoodsDialog last = dialog(DrawGoodsDialog.class);
		// On the last chance, "try again" is hidden and the text says the day's chances are used
		// up.
		assertEquals(View.INVISIBLE, last.findViewById(R.id.try_again_btn).getVisibility());
		assertTrue(((TextView) last.findViewById(R.id.meizhong_content_tv)).getText().toString().endsWith("今天抽奖次数用光啦！"));
		assertEquals(20, user.getLongValue("credit"));

		last.findViewById(R.id.see_other_goods_btn).performClick(); // frees the draw button
		shadowOf(Looper.getMainLooper()).idle();
		// A third draw shows the no-chances panel, and misses never create prize orders.
		DrawGoodsDialog none = draw(a);
		assertEquals(View.VISIBLE, none.findViewById(R.id.rly_meicishu).getVisibility());
		assertTrue(Orders.of(server).list(user.getLongValue("userId"), Orders.PRIZE).isEmpty());
	}
}
