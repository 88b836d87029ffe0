/*
 * Drives the topic screens end to end under Robolectric against the test server: the broadcast
 * list's paging, refresh and offline fallback, the recommended list opening a topic's detail,
 * collecting, sharing and commenting there, and the collection list's paging, empty state and row
 * recycling. Each test logs a user in, builds an activity, then polls with waitFor until an
 * adapter reaches an expected row count, since loads finish asynchronously. A tap starts the next
 * activity; next() takes that Intent off the queue and the test passes it to the next
 * buildActivity, so taps and next() calls must stay paired. The counts asserted assume twelve
 * broadcast topics and three recommended ones.
 */
package com.lannoro.pmkoo.feed;

import static com.lannoro.pmkoo.feed.FeedJobsTest.api;
import static com.lannoro.pmkoo.feed.FeedJobsTest.edge;
import static com.lannoro.pmkoo.feed.FeedJobsTest.loading;
import static com.lannoro.pmkoo.feed.FeedJobsTest.login;
import static com.lannoro.pmkoo.feed.FeedJobsTest.offline;
import static com.lannoro.pmkoo.feed.FeedJobsTest.rows;
import static com.lannoro.pmkoo.feed.FeedJobsTest.toast;
import static com.lannoro.pmkoo.feed.FeedJobsTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lannoro.pmkoo.AppTestBase;
import com.lannoro.pmkoo.R;
import com.lannoro.pmkoo.ShareHelper.UserSharepreferenceHelper;
import com.lannoro.pmkoo.activity.BobaoActivity;
import com.lannoro.pmkoo.activity.MyCollectActivity;
import com.lannoro.pmkoo.activity.TopicCommentItemActivity;
import com.lannoro.pmkoo.activity.TopicalCommentActivity;
import com.lannoro.pmkoo.activity.TuijianActivity;
import com.lannoro.pmkoo.model.TopicalCacheEntity;
import com.lannoro.pmkoo.model.TopicalEntity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

/** J24 topics (lists, detail, collect, comments) and J25 my collection. */
public class TopicJobsTest extends AppTestBase {

	/**
	 * Pops the Intent of the latest started activity from Robolectric's queue, so each call
	 * consumes one start and a second call for the same tap gets null.
	 */
	private static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * The position given to performItemClick counts header views, so the header count is added to
	 * keep row 0 on the first data row; the row index is passed as the id.
	 */
	private static void tapRow(ListView list, int row) {
		list.performItemClick(null, row + list.getHeaderViewsCount(), row);
	}

	@Test
	public void broadcastListPagesWithoutRepeatsAndOpensATopic() {
		login("小明");
		BobaoActivity a = Robolectric.buildActivity(BobaoActivity.class).setup().get();
		ListView list = a.findViewById(R.id.bobaolistview);
		// The adapter is absent until the first response arrives, so it is checked before rows()
		// is read.
		waitFor("page 1", () -> list.getAdapter() != null && rows(list).getCount() == 10);
		View row = rows(list).getView(0, null, list);
		assertEquals("社区图书角开放啦", ((TextView) row.findViewById(R.id.bobao_item_title)).getText().toString());
		assertEquals("编辑部", ((TextView) row.findViewById(R.id.bobao_item_avator_name)).getText().toString());

		// Ten then twelve means the second page holds only two topics; refresh must drop back to
		// ten and the next load must bring exactly the same two again.
		a.onLoadMore();
		waitFor("page 2", () -> rows(list).getCount() == 12);
		a.onRefresh();
		waitFor("refreshed", () -> rows(list).getCount() == 10);
		a.onLoadMore();
		waitFor("page 2 again", () -> rows(list).getCount() == 12);
		// a failed load shows the cached first page, and paging goes on after it
		offline("cached page 1", a::onLoadMore, () -> rows(list).getCount() == 10);
		// Twelve after the offline fallback shows that the failed load did not advance the page
		// counter.
		a.onLoadMore();
		waitFor("page 2 after the failure", () -> rows(list).getCount() == 12);
		// Twelve distinct subIds prove no topic repeated across pages after the refresh and the
		// failure.
		Set<Long> ids = new HashSet<>();
		for (int i = 0; i < 12; i++) ids.add(((TopicalCacheEntity) rows(list).getItem(i)).getSubId());
		assertEquals(12, ids.size());

		// Row 11 is the last of page 2; the started Intent carries the row's topic under
		// "topicalEntity".
		tapRow(list, 11);
		TopicalEntity t = (TopicalEntity) next().getSerializableExtra("topicalEntity");
		assertEquals(((TopicalCacheEntity) rows(list).getItem(11)).getSubId(), t.getSubId());
	}

	@Test
	public void broadcastListOfflineAsksForTheNetwork() {
		login("小明");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the activity sees no connection at startup, so it only toasts and
		// never sets an adapter.
		shadowOf(cm).setActiveNetworkInfo(null);
		BobaoActivity a = Robolectric.buildActivity(BobaoActivity.class).setup().get();
		assertEquals("请检查网络", toast());
		assertEquals(null, ((ListView) a.findViewById(R.id.bobaolistview)).getAdapter());
	}

	@Test
	public void recommendedTopicViewCollectCommentAndMyCollection() throws Exception {
		// Another user comments on subject 113 before this user logs in, so the comment list
		// already holds a comment that is not this user's.
		JSONObject other = FeedJobsTest.newUser("小红");
		api("/subject/addSubjectComment.do", "userId", other.get("userId"), "token", other.get("token"), "subjectId", 113, "content", "沙发");
		JSONObject me = login("小明");
		TuijianActivity list = Robolectric.buildActivity(TuijianActivity.class).setup().get();
		ListView lv = list.findViewById(R.id.tuijianlistview);
		waitFor("3 recommended", () -> lv.getAdapter() != null && rows(lv).getCount() == 3);
		tapRow(lv, 0);
		Intent open = next();
		TopicalEntity t = (TopicalEntity) open.getSerializableExtra("topicalEntity");
		// Row 0 of the three recommended topics is subject 113, which the rest of the test works
		// on.
		assertEquals(113, t.getSubId());

		// the detail: the page loads, the view is counted
		TopicCommentItemActivity d = Robolectric.buildActivity(TopicCommentItemActivity.class, open).setup().get();
		// The loading text goes GONE once the detail's info has arrived.
		waitFor("info", () -> d.findViewById(R.id.loading_data_tv).getVisibility() == View.GONE);
		WebView web = d.findViewById(R.id.topical_unnet_cache);
		assertEquals("http://static.media-site.example/appHtml/subject113.html?pmkoo=pmkoo", shadowOf(web).getLastLoadedUrl());
		assertTrue(page(shadowOf(web).getLastLoadedUrl()).contains("<h2>本周精选：城市骑行路线</h2>"));
		// Polls the server's scan count for 113 until it is above zero, which shows that opening
		// the detail reported a view; the checked exception from api is rethrown unchecked because
		// the lambda may not throw it.
		waitFor("view counted", () -> {
			try {
				return Integer.parseInt(api("/subject/getSubjectInfo.do", "subjectId", 113, "userId", 0)
						.getJSONObject("data").getJSONObject("subject").getString("scan")) > 0;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});

		// collect, then uncollect, then collect again
		CheckBox collect = d.findViewById(R.id.topic_webview_item_collect);
		// Unchecked because this user has not collected 113; three toggles, each waiting for its
		// reply toast, end with it collected, which the collection check below depends on.
		assertFalse(collect.isChecked());
		collect.performClick();
		waitToast("收藏成功");
		collect.performClick();
		waitToast("已取消收藏");
		collect.performClick();
		waitToast("收藏成功");

		// share through the share sheet
		d.findViewById(R.id.topic_webview_item_share).performClick();
		// The share sheet is a PopupWindow, so its targets are found through the latest popup's
		// content view.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.webitem_setting_share_qq_bg).performClick();
		waitToast("分享成功");

		// an empty comment is refused; a real one opens the comments, which list it
		d.findViewById(R.id.btn_send_push_Comment).performClick();
		waitToast("发布失败");
		// A refused empty comment must not leave the soft keyboard open.
		assertFalse("keyboard left closed", shadowOf((InputMethodManager) d.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
		((TextView) d.findViewById(R.id.topical_push_comment_edit)).setText("好文章");
		d.findViewById(R.id.btn_send_push_Comment).performClick();
		waitToast("发布成功");
		// A successful send starts the comments activity, whose Intent next() returns.
		TopicalCommentActivity c = Robolectric.buildActivity(TopicalCommentActivity.class, next()).setup().get();
		TextView size = c.findViewById(R.id.size_for_topicalcomment);
		// The header must show a positive count followed by the label, since at least two comments
		// now exist.
		assertTrue(size.getText().toString(), size.getText().toString().matches("[1-9]\\d*条评论"));
		ListView comments = c.findViewById(R.id.topicalcomment_listview_item);
		waitFor("comment listed", () -> comments.getAdapter() != null && rows(comments).getCount() >= 1);
		View row = rows(comments).getView(0, null, comments);
		// The newest comment is row 0, and its text is shown with a trailing space.
		assertEquals("好文章 ", ((TextView) row.findViewById(R.id.topical_comment)).getText().toString());
		assertEquals("小明", ((TextView) row.findViewById(R.id.comment_usernickname)).getText().toString());
		// The count is saved so the second comment shows as exactly one new row.
		int before = rows(comments).getCount();
		((TextView) c.findViewById(R.id.comment_topical_push_comment_edit)).setText("再评一句");
		c.findViewById(R.id.comment_btn_send_push_Comment).performClick();
		waitFor("second comment", () -> rows(comments).getCount() == before + 1);
		assertFalse("keyboard left closed", shadowOf((InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());

		// J25: the collected topic is in my collection and opens from there
		MyCollectActivity m = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
		ListView mine = m.findViewById(R.id.collect_listview);
		// Exactly one row: topic 113, left collected by the third toggle.
		waitFor("collected", () -> mine.getAdapter() != null && rows(mine).getCount() == 1);
		// A non-empty collection is VISIBLE, unlike the empty case in the next test.
		assertEquals(View.VISIBLE, mine.getVisibility());
		View item = rows(mine).getView(0, null, mine);
		assertEquals("本周精选：城市骑行路线", ((TextView) item.findViewById(R.id.collect_item_title)).getText().toString());
		tapRow(mine, 0);
		assertEquals(113, ((TopicalEntity) next().getSerializableExtra("topicalEntity")).getSubId());
	}

	@Test
	public void aBroadcastTopicsCommentCountReachesItsComments() throws Exception {
		JSONObject other = FeedJobsTest.newUser("小红");
		// Twelve comments on subject 112 make its comment list page as 10 then 2.
		for (int i = 0; i < 12; i++) {
			api("/subject/addSubjectComment.do", "userId", other.get("userId"), "token", other.get("token"), "subjectId", 112, "content", "评论" + i);
		}
		login("小明");
		BobaoActivity a = Robolectric.buildActivity(BobaoActivity.class).setup().get();
		ListView list = a.findViewById(R.id.bobaolistview);
		waitFor("page 1", () -> list.getAdapter() != null && rows(list).getCount() == 10);
		a.onLoadMore();
		waitFor("page 2", () -> rows(list).getCount() == 12);
		tapRow(list, 11); // subject 112, the oldest
		TopicCommentItemActivity d = Robolectric.buildActivity(TopicCommentItemActivity.class, next()).setup().get();
		waitFor("info", () -> d.findViewById(R.id.loading_data_tv).getVisibility() == View.GONE);
		// The comment button opens the comments activity for the same topic.
		d.findViewById(R.id.topic_webview_item_comment).performClick();
		TopicalCommentActivity c = Robolectric.buildActivity(TopicalCommentActivity.class, next()).setup().get();
		TextView size = c.findViewById(R.id.size_for_topicalcomment);
		assertTrue(size.getText().toString(), size.getText().toString().matches("[1-9]\\d*条评论"));
		// a failed load ends the footer's loading, and the next tap asks for the same page
		ListView comments = c.findViewById(R.id.topicalcomment_listview_item);
		waitFor("10 comments", () -> comments.getAdapter() != null && rows(comments).getCount() == 10);
		// Clicking the footer offline must end its loading state; the next click then yields 12,
		// so the failed load did not advance the page.
		offline("load failed", () -> edge(comments, 1).performClick(), () -> !loading(comments));
		edge(comments, 1).performClick();
		waitFor("12 comments", () -> rows(comments).getCount() == 12);

		// J25: with nothing collected the collection list stays hidden; eleven collected page as 10 + 1
		JSONObject me = login("小刚");
		MyCollectActivity m = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
		ListView mine = m.findViewById(R.id.collect_listview);
		waitFor("empty collection", () -> mine.getAdapter() != null);
		assertEquals(View.GONE, mine.getVisibility());
		// Eleven topics are collected through the API directly, and a new activity is built so it
		// loads them.
		for (int subId = 101; subId <= 111; subId++) api("/userOperate/collect.do", "userId", me.get("userId"), "feedId", subId, "feedType", 1);
		MyCollectActivity m2 = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
		ListView eleven = m2.findViewById(R.id.collect_listview);
		waitFor("page 1", () -> eleven.getAdapter() != null && rows(eleven).getCount() == 10);
		// with the login expired a refresh and a load fail: both end, and the page is asked for again
		UserSharepreferenceHelper.setToken("expired");
		pull(eleven, 400);
		assertTrue(edge(eleven, 0).getLayoutParams().height > 0);
		waitFor("refresh failed", () -> edge(eleven, 0).getLayoutParams().height == 0);
		edge(eleven, 1).performClick();
		waitFor("load failed", () -> !loading(eleven));
		// With the real token back, 11 after loadMore shows neither failure moved the page.
		UserSharepreferenceHelper.setToken(me.getString("token"));
		m2.onLoadMore();
		waitFor("page 2", () -> rows(eleven).getCount() == 11);
		m2.onRefresh();
		waitFor("refreshed", () -> rows(eleven).getCount() == 10);
		m2.onLoadMore();
		waitFor("page 2 again", () -> rows(eleven).getCount() == 11);
		Set<Long> ids = new HashSet<>();
		for (int i = 0; i < 11; i++) ids.add(((TopicalCacheEntity) rows(eleven).getItem(i)).getSubId());
		assertEquals(11, ids.size());

		// a row recycled for a topic without a picture no longer shows the previous topic's picture
		View cell = rows(eleven).getView(0, null, eleven);
		ImageView pic = cell.findViewById(R.id.collect_item_img);
		waitFor("picture", () -> pic.getDrawable() instanceof BitmapDrawable);
		((TopicalCacheEntity) rows(eleven).getItem(1)).setImgTop("");
		rows(eleven).getView(1, cell, eleven);
		assertFalse(pic.getDrawable() instanceof BitmapDrawable);
	}
}
