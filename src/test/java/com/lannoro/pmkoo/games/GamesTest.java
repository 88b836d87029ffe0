/*
 * Plays the jigsaw and shake games end to end against the replacement server, then calls the draw
 * endpoints directly. Tests log in a stub account and drive the main looper's clock with idle to
 * run countdowns and delayed draws. They find dialogs with shown, which returns the latest dialog
 * only if it has the asked type and is showing. startPuzzle stores its controller in the puzzle
 * field for pause and resume, and places reads piece positions from the layout. restoreOdds sets
 * drawOdds back to 0.3 after every test, because several tests force it to 0 or 1.
 */
package com.lannoro.pmkoo.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.lannoro.pmkoo.AppTestBase;
import com.lannoro.pmkoo.R;
import com.lannoro.pmkoo.ShareHelper.UserSharepreferenceHelper;
import com.lannoro.pmkoo.activity.ShakeActivity;
import com.lannoro.pmkoo.activity.StoreItemActivity;
import com.lannoro.pmkoo.activity.StorePuzzleActivity;
import com.lannoro.pmkoo.model.ShakeDrawEntity;
import com.lannoro.pmkoo.nets.NetConf;
import com.lannoro.pmkoo.nets.PmkerClient;
import com.lannoro.pmkoo.shop.DrawTest;
import com.lannoro.pmkoo.widget.DrawGoodsPuzzleDialog;
import com.lannoro.pmkoo.widget.GoPuzzleDialog;
import com.lannoro.pmkoo.widget.ShakeDrawPopupWindow;
import com.lannoro.pmkoo.widget.YaoyiyaoDialog;
import com.utils.AndroidUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.Orders;

/** J16 jigsaw and J20 shake: the games' rounds and the draws behind them. */
public class GamesTest extends AppTestBase {

	/**
	 * Next suffix for generated phone numbers, so each login(true) in a run gets its own number:
	 * 13900001000, then 13900001001.
	 */
	private static int mobiles = 0;

	@After
	public void restoreOdds() {
		server.setSetting("drawOdds", 0.3);
	}

	private static JSONObject login(boolean withPhone) {
		// An empty phone gives an account without a number, which the draw endpoint answers with
		// code 3.
		JSONObject user = server.accounts.create(withPhone ? "1390000" + (1000 + mobiles++) : "", "abc123");
		AndroidUtils.saveUserInfo(user);
		UserSharepreferenceHelper.setAccountPassword("abc123");
		// Stores the token the stub issues for this user id in the app's preferences, next to the
		// saved user info and password.
		UserSharepreferenceHelper.setToken(server.accounts.login(user.getLongValue("userId")));
		return user;
	}

	private static void idle(long seconds) {
		// Advances the paused main looper's clock by the given seconds and runs every delayed task
		// that falls due in that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private static Dialog shown(Class<? extends Dialog> type) {
		Dialog d = ShadowDialog.getLatestDialog();
		return type.isInstance(d) && d.isShowing() ? d : null;
	}

	private ActivityController<StorePuzzleActivity> puzzle;

	/** From the goods page: try luck, then the jigsaw, on the goods' jigsaw picture that the server ships. */
	private StorePuzzleActivity startPuzzle(long goodsId) {
		StoreItemActivity page = DrawTest.goodsPage(goodsId);
		page.onClickDraw(page.findViewById(R.id.store_item_draw));
		// Clicking draw opens a popup window, and its try_lucky_puzzle entry is what starts the
		// jigsaw.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.try_lucky_puzzle).performClick();
		Intent intent = shadowOf(page).getNextStartedActivity();
		// No intent means the app did not start the jigsaw; the latest toast text then becomes the
		// failure message.
		assertNotNull(ShadowToast.getTextOfLatestToast(), intent);
		StorePuzzleActivity a = (puzzle = Robolectric.buildActivity(StorePuzzleActivity.class, intent).setup()).get();
		ViewGroup board = a.findViewById(R.id.game_view_pintu);
		waitFor("jigsaw picture", () -> board.getChildCount() == 9); // loaded in the background
		idle(6); // the 5 s preview
		assertEquals(View.GONE, a.findViewById(R.id.pre_layout).getVisibility());
		return a;
	}

	/** Board place of each piece (children stay in their home order), read from the laid-out view. */
	private static List<Integer> places(ViewGroup board) {
		// Runs pending main-looper work first, so positions reflect the latest swaps.
		shadowOf(Looper.getMainLooper()).idle();
		List<Integer> at = new ArrayList<>();
		for (int i = 0; i < board.getChildCount(); i++) {
			View p = board.getChildAt(i);
			// Row times 3 plus column on the 3 by 3 board: a piece at top 2h and left 1w gives 2 *
			// 3 + 1 = 7.
			at.add(p.getTop() / p.getHeight() * 3 + p.getLeft() / p.getWidth());
		}
		return at;
	}

	@Test
	public void solvingTheJigsawLeadsToItsDrawAndKeepsTheTimeoutQuiet() throws Exception {
		JSONObject user = login(true);
		server.setSetting("drawOdds", 1.0);
		long goodsId = 3;
		StorePuzzleActivity a = startPuzzle(goodsId);
		ViewGroup board = a.findViewById(R.id.game_view_pintu);
		assertNotEquals("shuffled", List.of(0, 1, 2, 3, 4, 5, 6, 7, 8), places(board));
		// Fills places 0 to 8 in order. Each pass swaps the right piece into place home and leaves
		// places already filled alone, so at most eight swaps are made.
		for (int home = 0; home < 9; home++) {
			List<Integer> at = places(board);
			if (at.get(home) != home) {
				board.getChildAt(at.indexOf(home)).performClick(); // the piece now on this place
				board.getChildAt(home).performClick(); // the one that belongs there: swapped
			}
		}
		assertEquals(List.of(0, 1, 2, 3, 4, 5, 6, 7, 8), places(board));
		// The solved state is also kept in the user preferences, not only shown in the dialog.
		assertTrue(UserSharepreferenceHelper.getStatusPuzzle());
		Dialog success = shown(GoPuzzleDialog.class);
		assertEquals(View.VISIBLE, success.findViewById(R.id.pintu_success_layout).getVisibility());

		success.findViewById(R.id.go_puzzle_goToDraw).performClick();
		waitFor("jigsaw draw result", () -> shown(DrawGoodsPuzzleDialog.class) != null);
		Dialog result = shown(DrawGoodsPuzzleDialog.class);
		assertEquals(View.VISIBLE, result.findViewById(R.id.rly_puzzle_zhongle).getVisibility());
		// A single PRIZE order for this user, for the same goods, shows that the server booked the
		// win.
		List<JSONObject> prizes = Orders.of(server).list(user.getLongValue("userId"), Orders.PRIZE);
		assertEquals(1, prizes.size());
		assertEquals(goodsId, prizes.get(0).getLongValue("goodsId"));

		idle(61); // the play time runs out after the win: no failure dialog
		assertTrue(shown(DrawGoodsPuzzleDialog.class) != null);
	}

	@Test
	public void jigsawTimeoutShowsFailureAndRetryReshuffles() throws Exception {
		login(true);
		StorePuzzleActivity a = startPuzzle(Orders.of(server).goods().get(0).getLongValue("goodsId"));
		ViewGroup board = a.findViewById(R.id.game_view_pintu);
		List<Integer> before = places(board);
		// 61 s passes the play time while the board is still shuffled.
		idle(61);
		Dialog failed = shown(GoPuzzleDialog.class);
		assertEquals(View.VISIBLE, failed.findViewById(R.id.pintu_failed_layout).getVisibility());
		assertEquals(View.GONE, failed.findViewById(R.id.pintu_success_layout).getVisibility());

		failed.findViewById(R.id.go_puzzle_failed_goToDraw).performClick();
		assertFalse(failed.isShowing());
		// The retry reshuffles the board, so the piece places differ from the first shuffle.
		assertNotEquals(before, places(board));
		idle(2);
		// The retry restarts the play countdown: two seconds into it the counter reads 58, not a
		// value carried over from the timeout.
		assertEquals("58", ((TextView) a.findViewById(R.id.store_puzzle_count_txt)).getText().toString());
	}

	@Test
	public void aPausedJigsawStartsItsCountdownsAgainInsteadOfRunningTwice() {
		login(true);
		startPuzzle(Orders.of(server).goods().get(0).getLongValue("goodsId"));
		// The controller kept by startPuzzle takes the running activity through pause and resume.
		puzzle.pause().resume();
		idle(60); // the first play countdown would run out here
		assertNull(shown(GoPuzzleDialog.class));
		idle(6); // the preview and the play time again
		// The resume restarted both countdowns: the 5 s preview plus 60 s of play end between 60
		// and 66 s, so the dialog appears only after the second idle.
		assertNotNull(shown(GoPuzzleDialog.class));
	}

	@Test
	public void shakeRunsADrawRoundAndTheClosedResultRearmsTheListener() {
		login(true);
		// Odds 0 makes this draw lose, which uses the first of three chances.
		server.setSetting("drawOdds", 0.0);
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The shadow sensor manager needs a registered accelerometer before the activity can
		// subscribe a listener.
		shadowOf(sm).addSensor(accelerometer);
		ShakeActivity a = Robolectric.buildActivity(ShakeActivity.class).setup().get();
		assertEquals(1, shadowOf(sm).getListeners().size());

		shadowOf(sm).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] { 25f, 18f, 9.8f }).build());
		// The listener is unregistered as soon as the shake is taken, so no second round can start
		// while this one runs.
		assertTrue("stopped for the round", shadowOf(sm).getListeners().isEmpty());
		idle(5); // the drawing dialog, then the draw
		waitFor("shake result", () -> shown(YaoyiyaoDialog.class) != null);
		Dialog result = shown(YaoyiyaoDialog.class);
		// One lost draw leaves two of the three chances, matching remainNumber 2 in the endpoint
		// test below.
		assertEquals("2", ((TextView) result.findViewById(R.id.chance_tv)).getText().toString());
		assertEquals(View.VISIBLE, result.findViewById(R.id.has_change_choujiang_layout).getVisibility());

		result.findViewById(R.id.close_dialog).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Closing the result registers the sensor listener again for the next shake.
		assertEquals("re-armed", 1, shadowOf(sm).getListeners().size());
		a.finish();
	}

	private static long draws() throws InterruptedException {
		Thread.sleep(400); // a request under way is logged meanwhile
		// Counts the shake-draw requests the stub has logged so far, matched by path prefix.
		return server.log.stream().filter(l -> l.startsWith("/pmker/luckdraw/shakeDraw.do")).count();
	}

	@Test
	public void aShakeWithoutAResultRearmsAndNoDrawGoesOutOfflineOrAfterLeaving() throws Exception {
		login(false); // no phone: the draw answers code 3
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(accelerometer);
		ActivityController<ShakeActivity> c = Robolectric.buildActivity(ShakeActivity.class).setup();
		Runnable shake = () -> shadowOf(sm).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] { 25f, 18f, 9.8f }).build());
		// Baseline taken before this test's shakes, because the log also holds earlier requests.
		long before = draws();
		shake.run();
		idle(5);
		// The code 3 answer shows the bind-phone toast and ends the round.
		waitFor("bind phone toast", () -> "请先绑定手机号，再来摇奖哦".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("re-armed", 1, shadowOf(sm).getListeners().size());

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network the shake still re-arms but sends no request, so the count stays
		// one above the baseline.
		shadowOf(cm).setActiveNetworkInfo(null);
		shake.run();
		idle(5);
		assertEquals(before + 1, draws());
		assertEquals("re-armed offline", 1, shadowOf(sm).getListeners().size());

		shadowOf(cm).setActiveNetworkInfo(online);
		shake.run();
		// One second into the round; destroying the activity now must keep its draw from ever
		// going out.
		idle(1);
		c.pause().stop().destroy(); // left within the round
		idle(5);
		assertEquals(before + 1, draws());
	}

	/**
	 * Posts userId, token and the first goods' id to a draw url, then blocks until the callback
	 * delivers non-null data.
	 */
	private static JSONObject post(String url, JSONObject user, String token) {
		RequestParams p = new RequestParams();
		p.put("userId", user.getLongValue("userId"));
		p.put("token", token);
		p.put("goodsId", Orders.of(server).goods().get(0).getLongValue("goodsId"));
		JSONObject[] reply = new JSONObject[1];
		PmkerClient.post(url, p, (ok, msg, data) -> reply[0] = data);
		waitFor(url, () -> reply[0] != null);
		return reply[0];
	}

	@Test
	public void drawsNeedAPhoneCountChancesPerGameAndAWinIsAPrizeOrder() {
		JSONObject noPhone = server.accounts.create("", "abc123");
		assertEquals(3, post(NetConf.SHAKE_DRAW, noPhone, server.accounts.login(noPhone.getLongValue("userId")))
				.getIntValue("code"));

		JSONObject user = server.accounts.create("13911112222", "abc123");
		String token = server.accounts.login(user.getLongValue("userId"));
		server.setSetting("drawOdds", 0.0);
		// Three lost draws count remainNumber down 2, 1, 0, each answered with code 4.
		for (int left = 2; left >= 0; left--) {
			JSONObject lost = post(NetConf.SHAKE_DRAW, user, token);
			assertEquals(4, lost.getIntValue("code"));
			assertEquals(left, lost.getIntValue("remainNumber"));
		}
		// With no chances left, the shake draw answers code 2 and does not draw.
		JSONObject none = post(NetConf.SHAKE_DRAW, user, token);
		assertEquals(2, none.getIntValue("code"));
		assertEquals(0, none.getIntValue("remainNumber"));

		server.setSetting("drawOdds", 1.0);
		JSONObject goods = Orders.of(server).goods().get(0);
		// The old price is restored in finally, so later tests see the stub's goods unchanged.
		Object price = goods.put("price", "1250"); // a price with fen
		JSONObject won;
		try {
			won = post(NetConf.PUZZLE_DRAW, user, token); // the jigsaw counts its own chances
		} finally {
			goods.put("price", price);
		}
		assertEquals(1, won.getIntValue("code"));
		ShakeDrawEntity prize = ShakeDrawEntity.getShakeDrawOrder(won);
		JSONObject order = Orders.of(server).list(user.getLongValue("userId"), Orders.PRIZE).get(0);
		assertEquals(order.getLongValue("orderId"), prize.getOrderId());
		assertEquals(Orders.PENDING, prize.getStatus());
		// The entity parsed from the reply carries the same order id, pending status and price
		// string as the stored order.
		assertEquals(order.getString("goodsPrice"), prize.getGoodsPrice());

		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		new DrawGoodsPuzzleDialog(host, 0, 1, prize, prize.getOrderId(), 0).show();
		// The price 1250 is in fen: 1250 / 100 gives ￥12.5 in the dialog, and the popup below
		// shows the same.
		assertEquals("￥12.5", ((TextView) shown(DrawGoodsPuzzleDialog.class).findViewById(R.id.zhongjiang_puzzle_price)).getText().toString());
		// Constructing the popup shows it; it is read back as the application's latest popup
		// window.
		new ShakeDrawPopupWindow(host, host.getWindow().getDecorView(), prize, null);
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("￥12.5", ((TextView) popup.findViewById(R.id.shake_draw_goods_price)).getText().toString());
	}
}
