/*
 * Checks the love screen, one charity's page with its donate dialog, and the rankings screen
 * against the server, reading results back from UserSharepreferenceHelper and the server's account
 * records. login creates an account with a given credit and stores it as the app's session, so the
 * last call is the logged-in user while earlier accounts still appear in rankings. List checks go
 * through rows, which unwraps the header/footer adapter so positions count data rows only.
 * refusedRefresh makes one ranking request fail and checks that the pull header closes again.
 * Credit is kept in hundredths and shown in yuan.
 */
package com.lannoro.pmkoo.charity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lannoro.pmkoo.AppTestBase;
import com.lannoro.pmkoo.R;
import com.lannoro.pmkoo.ShareHelper.UserSharepreferenceHelper;
import com.lannoro.pmkoo.activity.CommonWealActivity;
import com.lannoro.pmkoo.activity.LoveActivity;
import com.lannoro.pmkoo.activity.PaihangActivity;
import com.lannoro.pmkoo.model.CommonWeal;
import com.lannoro.pmkoo.widget.DonateDialog;
import com.utils.AndroidUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J27 charity (list, slider, one charity, donating) and J28 rankings, against the replacement server. */
public class CharityTest extends AppTestBase {

	/**
	 * Creates the account with an empty mobile, names it, adds credit on the server, then stores
	 * user info, password and a fresh token; tests change and read the returned object as the
	 * server's own record.
	 */
	private static JSONObject login(String nickName, long credit) throws Exception {
		JSONObject user = server.accounts.create("", "abc123");
		user.put("nickName", nickName);
		server.accounts.addCredit(user, credit);
		AndroidUtils.saveUserInfo(user);
		UserSharepreferenceHelper.setAccountPassword("abc123");
		UserSharepreferenceHelper.setToken(server.accounts.login(user.getLongValue("userId")));
		return user;
	}

	private static ListAdapter rows(AdapterView<?> list) {
		ListAdapter a = (ListAdapter) list.getAdapter();
		// Pull-to-refresh lists wrap their adapter in HeaderViewListAdapter; unwrapping keeps
		// getCount and getView positions on data rows.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** Pulls the list down to refresh while the server refuses the ranking: the refresh header goes away again. */
	private static void refusedRefresh(AdapterView<?> list, String path) throws Exception {
		// Only the next request to that path fails; a 400-pixel pull must open the header (height
		// above 0) and the refused reply must close it to 0.
		refuseNext(path);
		pull(list, 400);
		View header = list.findViewById(R.id.xlistview_header_content);
		assertTrue("refreshing", header.getLayoutParams().height > 0);
		waitFor("the header put away", () -> header.getLayoutParams().height == 0);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void loveScreenShowsLoveCreditTopSliderAndListAndOpensACharity() throws Exception {
		JSONObject user = login("爱心人", 0);
		// The server holds 300 and the store 250; with a stale token the first fetch is refused,
		// so the screen shows the stored 250 as 2.5.
		user.put("loveCredit", 300);
		UserSharepreferenceHelper.setLoveCredit(250);
		String token = UserSharepreferenceHelper.getToken();
		UserSharepreferenceHelper.setToken("stale");
		// Only log entries after this index count, so earlier requests cannot satisfy the wait.
		int asked = server.log.size();
		ActivityController<LoveActivity> c = Robolectric.buildActivity(LoveActivity.class).setup();
		LoveActivity a = c.get();
		TextView loveCredit = a.findViewById(R.id.love_credit);
		assertEquals("爱心人", text(a.getWindow().getDecorView(), R.id.love_user_name));
		waitFor("the refused love credit", () -> server.log.subList(asked, server.log.size()).stream()
				.anyMatch(l -> l.startsWith("/pmker/user/getUserCreditCount.do") && l.endsWith("false")));
		assertEquals("2.5", loveCredit.getText().toString()); // the stored value, in yuan too
		// With the real token back, pause and resume fetch again, and the server's 300 shows as
		// 3.0.
		UserSharepreferenceHelper.setToken(token);
		c.pause().resume();
		waitFor("the love credit from the server", () -> "3.0".contentEquals(loveCredit.getText()));

		AdapterView<?> slider = a.findViewById(R.id.slider);
		TextView sliderTitle = a.findViewById(R.id.love_slider_title_msg);
		// Adapter and title arrive asynchronously, so both are waited for.
		waitFor("the top charities", () -> slider.getAdapter() != null && sliderTitle.length() > 0);
		assertEquals("山区儿童午餐计划", sliderTitle.getText().toString());

		AdapterView<?> list = a.findViewById(R.id.love_list);
		waitFor("the charity list", () -> rows(list).getCount() == 5);
		// Row 1 is the second charity, wealId 2; clicking it must open CommonWealActivity with
		// that CommonWeal under 'commonWeal'.
		View row = rows(list).getView(1, null, list);
		assertEquals("乡村图书角", text(row, R.id.love_item_title));
		row.performClick();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CommonWealActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, ((CommonWeal) next.getSerializableExtra("commonWeal")).getWealId());
		// Parses a reply whose donateCount is null: the summary after it must still be read.
		JSONObject reply = new JSONObject().fluentPut("commonweal", new JSONObject().fluentPut("wealId", 2)
				.fluentPut("donateCount", null).fluentPut("summary", "午餐")); // a null count keeps what follows
		assertEquals("午餐", CommonWeal.getCommonWeal(reply, "commonweal").getSummary());
	}

	@Test
	public void donationBeyondTheBalanceIsRefusedAndOneWithinItMovesBalanceAndRankings() throws Exception {
		// The rival starts 1000 hundredths below the donor, so once the donor gives more than that
		// the rival ranks first in credit.
		JSONObject rival = login("乙", 49999000);
		JSONObject donor = login("甲", 50000000);
		CommonWeal weal = new CommonWeal();
		weal.setWealId(2);
		CommonWealActivity a = Robolectric.buildActivity(CommonWealActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CommonWealActivity.class).putExtra("commonWeal", weal))
				.setup().get();
		WebView page = a.findViewById(R.id.love_webview);
		waitFor("the charity page", () -> shadowOf(page).getLastLoadedUrl() != null);
		String before = shadowOf(page).getLastLoadedUrl();
		// The charity page URL carries the user id of the logged-in donor.
		assertTrue(before, before.startsWith("http://static.site.example/weal/2.html?pmkoo=pmkoo&userId="));

		a.findViewById(R.id.btn_juankuan).performClick();
		DonateDialog dialog = (DonateDialog) ShadowDialog.getLatestDialog();
		TextView amount = dialog.findViewById(R.id.donate_count);
		((CheckBox) dialog.findViewById(R.id.user_deal)).setChecked(true);
		// 600000 yuan is 60000000 hundredths, more than the donor's 50000000, so the dialog
		// refuses before sending anything.
		amount.setText("600000");
		dialog.findViewById(R.id.submitButton).performClick();
		assertEquals("余额不足", ShadowToast.getTextOfLatestToast());

		// a stale stored balance lets it through: the server refuses it
		UserSharepreferenceHelper.setAvailableCredit(Integer.MAX_VALUE);
		dialog.findViewById(R.id.submitButton).performClick();
		waitFor("the refusal", () -> "捐赠失败".equals(ShadowToast.getTextOfLatestToast()));
		// The refused donation leaves the server's credit unchanged.
		assertEquals(50000000, donor.getLongValue("credit"));

		// Restoring the true balance and opening a fresh dialog makes the next donation a real
		// one.
		UserSharepreferenceHelper.setAvailableCredit(50000000);
		a.findViewById(R.id.btn_juankuan).performClick();
		dialog = (DonateDialog) ShadowDialog.getLatestDialog();
		((CheckBox) dialog.findViewById(R.id.user_deal)).setChecked(true);
		dialog.findViewById(R.id.two_hundred).performClick();
		((TextView) dialog.findViewById(R.id.donate_count)).setText("17.55"); // in float just under 1755 hundredths
		dialog.findViewById(R.id.submitButton).performClick();
		// The deduction is 1955, the 200 from the button plus 1755 for 17.55; because 17.55 in
		// float is just under 1755 hundredths, the amount must be rounded, not truncated, or the
		// result would be 1954.
		waitFor("the new balance", () -> UserSharepreferenceHelper.getAvailableCredit() == 50000000 - 1955);
		assertEquals(1955, donor.getLongValue("loveCredit"));
		waitFor("the page with the new total", () -> !before.equals(shadowOf(page).getLastLoadedUrl()));
		// The page reloads with the charity's new total and donation count as URL parameters.
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("&total=582.55&count=199"));

		PaihangActivity p = Robolectric.buildActivity(PaihangActivity.class).setup().get();
		AdapterView<?> credit = p.findViewById(R.id.jinbipaihanglistview);
		// More than one row is needed because both accounts must be listed.
		waitFor("the credit ranking", () -> rows(credit) != null && rows(credit).getCount() > 1);
		// After the donation the donor has 49998045, below the rival's 49999000, so 乙 is first.
		assertEquals("1. 乙", text(rows(credit).getView(0, null, credit), R.id.jinbiitem_avator_name));
		assertEquals("2. 甲", text(rows(credit).getView(1, null, credit), R.id.jinbiitem_avator_name));
		refusedRefresh(credit, "/user/getTotalCreditTop.do");

		// Switching tab replaces the list view, so the wait needs a different instance from credit
		// before reading rows.
		p.findViewById(R.id.wenzhang_rbtn).performClick();
		waitFor("the donation ranking", () -> {
			AdapterView<?> l = p.findViewById(R.id.jinbipaihanglistview);
			return l != credit && rows(l) != null && rows(l).getCount() > 0;
		});
		AdapterView<?> donations = p.findViewById(R.id.jinbipaihanglistview);
		View top = rows(donations).getView(0, null, donations);
		assertEquals("1. 甲", text(top, R.id.jinbiitem_avator_name));
		// The donor's 1955 hundredths show as 19.55 yuan.
		assertEquals("捐赠 19.55元", text(top, R.id.jinbiitem_jinbicount));
		refusedRefresh(donations, "/user/getDonationTop.do");
	}
}
