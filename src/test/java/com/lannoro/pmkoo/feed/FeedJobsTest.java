/*
 * Exercises the feed, comments, publishing, the image viewer and messages against the server, with
 * helpers that also call the server directly over HTTP to set up posts and comments and to read
 * the feed back. login and newUser share the static counter mobiles, so every account gets its own
 * mobile; login also stores the account as the app's session. offline routes the app's shared
 * async HTTP client through a proxy on a closed port for one action. The list helpers unwrap
 * XListView adapters and reach its header and footer. Most checks wait on toasts or list counts,
 * since the app's requests complete asynchronously.
 */
package com.lannoro.pmkoo.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lannoro.pmkoo.AppTestBase;
import com.lannoro.pmkoo.R;
import com.lannoro.pmkoo.ShareHelper.UserSharepreferenceHelper;
import com.lannoro.pmkoo.activity.FeedCommentImgShowActivity;
import com.lannoro.pmkoo.activity.FeedCommentListActivity;
import com.lannoro.pmkoo.activity.MyMessageActiviy;
import com.lannoro.pmkoo.cermalutils.activity.PublishedActivity;
import com.lannoro.pmkoo.fragment.DynamicFragment;
import com.lannoro.pmkoo.model.ArticalCacheEntity;
import com.lannoro.pmkoo.model.PushEntity;
import com.lannoro.pmkoo.nets.PmkerClient;
import com.loopj.android.http.AsyncHttpClient;
import com.utils.AndroidUtils;

import org.apache.http.conn.params.ConnRoutePNames;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

/** J21 feed, J22 publishing, J23 a post's images, J26 messages. */
public class FeedJobsTest extends AppTestBase {

	/**
	 * Static and never reset, so numbers keep rising across tests; 1371111 plus 1000 + n stays 11
	 * digits only while n is below 9000.
	 */
	private static int mobiles = 0;

	/** A new account, stored as the app's login stores it. */
	static JSONObject login(String nick) {
		// Stores the copy, with its own token, as the app's user info and session token.
		JSONObject user = newUser(nick);
		AndroidUtils.saveUserInfo(user);
		UserSharepreferenceHelper.setToken(user.getString("token"));
		return user;
	}

	/** A new account with a token of its own (not the app's), for posts and comments by others. */
	static JSONObject newUser(String nick) {
		// The mobile is 1371111 followed by 1000 + counter, e.g. 13711111000 for the first
		// account.
		JSONObject user = server.accounts.create("1371111" + (1000 + mobiles++), "abc123");
		user.put("nickName", nick);
		// Clones before adding the token, so the server's record never gains a token field;
		// callers get a top-level copy.
		JSONObject copy = (JSONObject) user.clone();
		copy.put("token", server.accounts.login(user.getLongValue("userId")));
		return copy;
	}

	/** Posts a form to the replacement server and returns the reply envelope. */
	static JSONObject api(String path, Object... kv) throws Exception {
		// Joins alternating key and value arguments into a form body; values are URL-encoded as
		// UTF-8 while keys are written as given, e.g. ("a", 1, "b", "x y") gives a=1&b=x+y; an odd
		// count throws on the missing value.
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(String.valueOf(kv[i + 1]), "UTF-8"));
		}
		// setDoOutput makes the connection a POST; the whole reply is parsed as JSON, and an error
		// status throws from getInputStream instead.
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.vendor.example/pmker" + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		return JSON.parseObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	/**
	 * Saves a text post as that user, fails the test if the server says no, and returns the id
	 * from data.feed.feedId.
	 */
	static long post(JSONObject user, String text) throws Exception {
		JSONObject r = api("/feed/saveFeedText.do", "userId", user.get("userId"), "token", user.get("token"), "content", text);
		assertTrue(r.toJSONString(), r.getBooleanValue("success"));
		return r.getJSONObject("data").getJSONObject("feed").getLongValue("feedId");
	}

	/**
	 * Reads a feed page straight from the server with userId 0, so tests can compare the app's
	 * list with the server's order.
	 */
	static JSONArray feedPage(int page) throws Exception {
		return api("/feed/getFeedList.do", "userId", 0, "pageIndex", page).getJSONObject("data").getJSONArray("feedList");
	}

	static ListAdapter rows(ListView list) {
		ListAdapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** Runs the action with the network down (requests go to a closed port) until done holds. */
	static void offline(String what, Runnable action, BooleanSupplier done) {
		AsyncHttpClient client = PmkerClient.getAsyncClient();
		// Port 1 on the server's host is closed, so every request through the proxy fails to
		// connect; the finally removes the proxy so later steps reach the server even when the
		// action or wait fails.
		client.setProxy(server.ip, 1);
		try {
			action.run();
			waitFor(what, done);
		} finally {
			client.getHttpClient().getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
		}
	}

	/** An XListView's header (0) or footer (1) content; a tap on the footer loads the next page. */
	static View edge(ListView list, int footer) {
		// Position 0 is the header and the last position the footer; any value other than 0 picks
		// the footer.
		ListAdapter a = list.getAdapter();
		return a.getView(footer == 0 ? 0 : a.getCount() - 1, null, list)
				.findViewById(footer == 0 ? R.id.xlistview_header_content : R.id.xlistview_footer_content);
	}

	static boolean loading(ListView list) {
		// The footer's progress bar is visible only while a page is loading.
		return edge(list, 1).findViewById(R.id.xlistview_footer_progressbar).getVisibility() == View.VISIBLE;
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static void waitToast(String text) {
		waitFor("toast " + text, () -> text.equals(toast()));
	}

	static byte[] png() throws Exception {
		// An 8x8 RGB image with one red pixel, encoded as PNG in memory, gives upload and save
		// real image bytes.
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
		img.setRGB(3, 3, 0xff0000);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private DynamicFragment openFeed() {
		// Hosts the fragment in a bare FragmentActivity under android.R.id.content; idling the
		// main looper runs the commit so getView is non-null on return.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		DynamicFragment feed = new DynamicFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, feed).commit();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return feed;
	}

	@Test
	public void feedShowsPostsDeletesOwnAndPagesAfterARefresh() throws Exception {
		JSONObject me = login("小明");
		JSONObject other = newUser("小红");
		long theirs = post(other, "你好");
		// One post of theirs and eleven of mine make 12, so page 1 holds 10 and page 2 the rest.
		for (int i = 0; i < 11; i++) post(me, "第" + i + "条");
		DynamicFragment feed = openFeed();
		ListView list = feed.getView().findViewById(R.id.dynamic_list);
		assertEquals("小明", ((TextView) feed.getView().findViewById(R.id.dynaimc_user_name)).getText().toString());
		waitFor("page 1", () -> rows(list).getCount() == 10);

		// a refused load more, then load more, pull to refresh, load more again: the second page follows
		// page 1, nothing twice
		refuseNext("/feed/getFeedList.do");
		// The first load more is refused and shows the network toast; the second must still ask
		// for page 2.
		feed.onLoadMore();
		waitToast("出问题啦，有可能网络不好哦...");
		feed.onLoadMore();
		waitFor("page 2", () -> rows(list).getCount() > 10);
		// A refresh drops back to page 1, so the next load more must ask for page 2 again, not
		// page 3.
		feed.onRefresh();
		waitFor("refreshed", () -> rows(list).getCount() == 10);
		feed.onLoadMore();
		// Reads page 2's first id from the server while the app's load is pending; row 10, the
		// first after page 1's ten, must be that post.
		long page2First = feedPage(2).getJSONObject(0).getLongValue("feedId");
		waitFor("page 2 again", () -> rows(list).getCount() > 10);
		assertEquals(page2First, ((ArticalCacheEntity) rows(list).getItem(10)).getFeedId());
		JSONArray page1 = feedPage(1); // a post without pictures or time keeps the posts after it
		page1.getJSONObject(0).remove("img");
		page1.getJSONObject(1).remove("crtTime");
		assertEquals(10, ArticalCacheEntity.getArticalEntity(page1).size());

		// my newest post offers delete; the dialog's confirm deletes it on the server and in the list
		ArticalCacheEntity mine = (ArticalCacheEntity) rows(list).getItem(0);
		// Row 0 is my newest post, so it offers 删除.
		View row = rows(list).getView(0, null, list);
		TextView del = row.findViewById(R.id.dynamic_item_del);
		assertEquals("删除", del.getText().toString());
		assertEquals("小明", ((TextView) row.findViewById(R.id.dynamic_item_nickname)).getText().toString());
		del.performClick();
		// Confirming in the dialog sends the delete to the server.
		ShadowDialog.getLatestDialog().findViewById(R.id.del_dynamic_submitButton).performClick();
		waitToast("删除成功");
		// The trailing comma keeps an id from matching a longer id that begins with the same
		// digits, e.g. 12 inside 123.
		assertFalse(feedPage(1).toJSONString().contains("\"feedId\":" + mine.getFeedId() + ","));
		// The list had more than 10 rows before the delete, so 10 or more must remain.
		assertTrue(rows(list).getCount() >= 10);

		// someone else's post: no delete; its comment icon opens its comments
		int at = -1;
		// Scans every row since their post may be anywhere; -1 means it is not listed.
		for (int i = 0; i < rows(list).getCount(); i++) if (((ArticalCacheEntity) rows(list).getItem(i)).getFeedId() == theirs) at = i;
		assertTrue("their post is listed", at >= 0);
		row = rows(list).getView(at, null, list);
		// On another user's post the delete view is present but not clickable.
		assertFalse(row.findViewById(R.id.dynamic_item_del).isClickable());
		row.findViewById(R.id.dynamic_item_comment_img).performClick();
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(FeedCommentListActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("你好", ((ArticalCacheEntity) open.getSerializableExtra("artical")).getContent());
	}

	@Test
	public void feedBackgroundPictureIsPickedAndUploaded() throws Exception {
		login("小明");
		DynamicFragment feed = openFeed();
		feed.getView().findViewById(R.id.background_img).performClick();
		// Item 0 chooses the album, which starts an ACTION_GET_CONTENT pick for result.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		FragmentActivity host = feed.getActivity();
		Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		Uri uri = Uri.parse("content://com.example.gallery/photo/9");
		byte[] png = png();
		// reads of the picture wait until the pick has returned: the UI thread must not wait for them
		java.util.concurrent.CountDownLatch shown = new java.util.concurrent.CountDownLatch(1);
		boolean[] waited = { false };
		// The supplier blocks until shown counts down or 5 seconds pass; a read made on the main
		// thread inside receiveResult would come before the countDown, time out and set waited.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
			try {
				waited[0] |= !shown.await(5, java.util.concurrent.TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			return new ByteArrayInputStream(png);
		});
		// receiveResult delivers the pick on this thread, and countDown runs only after it
		// returns.
		shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		shown.countDown();
		waitToast("成功");
		assertFalse("the UI thread waited for the picture", waited[0]);
		// Both the picked uri and the uploaded url are stored; the file named by the url's last
		// segment must exist in the server's upload directory.
		assertEquals(uri.toString(), UserSharepreferenceHelper.getUpdateDynamicBackImg());
		String url = UserSharepreferenceHelper.getDynamicBackImg();
		assertTrue(url, new File(server.uploadDir, url.substring(url.lastIndexOf('/') + 1)).isFile());
	}

	@Test
	public void commentsListAndPostAComment() throws Exception {
		JSONObject me = login("小明");
		JSONObject other = newUser("小红");
		long feedId = post(other, "今天天气不错");
		ArticalCacheEntity artical = new ArticalCacheEntity();
		artical.setFeedId(feedId);
		artical.setContent("今天天气不错");
		artical.setUserName("小红");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedCommentListActivity.class).putExtra("artical", artical);
		FeedCommentListActivity a = Robolectric.buildActivity(FeedCommentListActivity.class, intent).setup().get();
		ListView list = a.findViewById(R.id.feedlistview_item);
		waitFor("empty list", () -> list.getAdapter() != null);
		assertEquals(0, rows(list).getCount());

		// an empty comment is refused by the server
		a.findViewById(R.id.feed_btn_send_push_Comment).performClick();
		waitToast("发布失败");

		((TextView) a.findViewById(R.id.feed_push_comment_edit)).setText("确实");
		a.findViewById(R.id.feed_btn_send_push_Comment).performClick();
		waitToast("发布成功");
		// After posting, the soft keyboard must be hidden.
		assertFalse("keyboard left closed", shadowOf((InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
		waitFor("comment listed", () -> rows(list).getCount() == 1);
		View row = rows(list).getView(0, null, list);
		assertEquals("确实", ((TextView) row.findViewById(R.id.topical_comment)).getText().toString());
		assertEquals("小明", ((TextView) row.findViewById(R.id.comment_usernickname)).getText().toString());
		assertEquals("", ((TextView) a.findViewById(R.id.feed_push_comment_edit)).getText().toString());

		// J26: the post's author finds the comment in their messages, fetched on the first visit
		AndroidUtils.saveUserInfo(other);
		UserSharepreferenceHelper.setToken(other.getString("token"));
		MyMessageActiviy m = Robolectric.buildActivity(MyMessageActiviy.class).setup().get();
		ListView msgs = m.findViewById(R.id.listview_msg);
		waitFor("message shown", () -> msgs.getVisibility() == View.VISIBLE && rows(msgs).getCount() == 1);
		TextView text = rows(msgs).getView(0, null, msgs).findViewById(R.id.msg_content);
		assertEquals("小明 评论了你的动态：确实", text.getText().toString());
	}

	@Test
	public void commentsLoadAgainAfterAFailedLoadAndCountAllListed() throws Exception {
		login("小明");
		JSONObject other = newUser("小红");
		long feedId = post(other, "十二条评论");
		// Twelve comments make a first page of 10 and a second of 2.
		for (int i = 0; i < 12; i++) {
			api("/feed/addFeedComment.do", "userId", other.get("userId"), "token", other.get("token"), "feedId", feedId, "content", "评论" + i);
		}
		ArticalCacheEntity artical = new ArticalCacheEntity();
		artical.setFeedId(feedId);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedCommentListActivity.class).putExtra("artical", artical);
		FeedCommentListActivity a = Robolectric.buildActivity(FeedCommentListActivity.class, intent).setup().get();
		ListView list = a.findViewById(R.id.feedlistview_item);
		waitFor("page 1", () -> list.getAdapter() != null && rows(list).getCount() == 10);
		// a failed load ends the footer's loading, and the next tap asks for the same page
		offline("load failed", () -> edge(list, 1).performClick(), () -> !loading(list));
		edge(list, 1).performClick();
		waitFor("page 2", () -> rows(list).getCount() == 12);
		// The header counts all 12 listed comments.
		assertEquals("(12)", ((TextView) a.findViewById(R.id.feedcomment_list_top_commentsize)).getText().toString());
	}

	/** Answers the media store's scan call with the file it was given. */
	public static class MediaEcho extends android.content.ContentProvider {
		@Override
		public android.os.Bundle call(String method, String path, android.os.Bundle in) {
			android.os.Bundle out = new android.os.Bundle();
			// Returns the path it was given as a file Uri under EXTRA_STREAM.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		/**
		 * onCreate reports the provider as loaded; the rest of the provider interface answers with
		 * null or 0.
		 */
		public boolean onCreate() { return true; }
		public android.database.Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, android.content.ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void publishFromTheLockScreenPhotoPlusCameraWithText() throws Exception {
		JSONObject me = login("小明");
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "lock.png");
		Files.write(photo.toPath(), png());
		PushEntity push = new PushEntity();
		// Type 1 with a file path opens the screen with that photo already in the grid.
		push.setType(1);
		push.setUripath(photo.getPath());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublishedActivity.class).putExtra("PUSH", push);
		PublishedActivity a = Robolectric.buildActivity(PublishedActivity.class, intent).setup().get();
		AdapterView<?> grid = a.findViewById(R.id.noScrollgridview);
		assertEquals(2, grid.getAdapter().getCount()); // the photo and the add cell

		// the add cell offers camera and album; the camera's photo joins the grid. (The platform hands a camera's
		// file:// output to the media store first; here a stand-in media provider gives it back unchanged.)
		Robolectric.buildContentProvider(MediaEcho.class).create(MediaStore.AUTHORITY);
		// Position 1 is the add cell, after the one photo.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera is simulated by writing a PNG to the output path the app named, then
		// returning RESULT_OK with no data, so the app must read its own file.
		Files.write(new File(out.getPath()).toPath(), png());
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(3, grid.getAdapter().getCount());

		((TextView) a.findViewById(R.id.pm_text_msg)).setText("锁屏随手拍");
		a.findViewById(R.id.activity_selectimg_send).performClick();
		waitToast("发布成功");
		assertTrue(a.isFinishing());
		JSONObject feed = feedPage(1).getJSONObject(0);
		assertEquals("锁屏随手拍", feed.getString("content"));
		assertEquals(me.getLongValue("userId"), feed.getLongValue("userId"));
		JSONObject img = JSON.parseObject(feed.getString("img"));
		// img is a JSON object keyed by position, "0" for the first picture, and must hold both
		// photos.
		assertEquals(2, img.size());
		assertTrue(new File(server.uploadDir, img.getString("0")).isFile());
	}

	@Test
	public void publishChecksWhatItSendsAndWhere() throws Exception {
		login("小明");
		PublishedActivity a = Robolectric.buildActivity(PublishedActivity.class).setup().get();
		a.findViewById(R.id.activity_selectimg_send).performClick();
		// An empty post is refused at once, without a wait.
		assertEquals("写点什么或添加图片吧", toast());

		// a photo from the album alone goes to saveFeedImgs
		AdapterView<?> grid = a.findViewById(R.id.noScrollgridview);
		// With no photos yet, the add cell is position 0.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		Uri uri = Uri.parse("content://com.example.gallery/photo/7");
		// A ByteArrayInputStream is used up once read, so the retry below registers a new one for
		// the second upload.
		shadowOf(a.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png()));
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		// A stale token makes the server refuse; the screen must stay open so the same photo can
		// be sent again.
		UserSharepreferenceHelper.setToken("stale");
		a.findViewById(R.id.activity_selectimg_send).performClick();
		waitToast("请先登录"); // the server's refusal is shown; the screen stays
		assertFalse(a.isFinishing());

		// login creates a new account, so the post is checked against this account's id.
		JSONObject me = login("小明");
		shadowOf(a.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png()));
		a.findViewById(R.id.activity_selectimg_send).performClick();
		waitToast("发布成功");
		JSONObject feed = feedPage(1).getJSONObject(0);
		assertEquals(me.getLongValue("userId"), feed.getLongValue("userId"));
		// An album-only post has empty content and one image.
		assertEquals("", feed.getString("content"));
		assertEquals(1, JSON.parseObject(feed.getString("img")).size());

		// text alone goes to saveFeedText
		PublishedActivity b = Robolectric.buildActivity(PublishedActivity.class).setup().get();
		((TextView) b.findViewById(R.id.pm_text_msg)).setText("只有文字");
		b.findViewById(R.id.activity_selectimg_send).performClick();
		waitFor("text post", () -> b.isFinishing());
		feed = feedPage(1).getJSONObject(0);
		assertEquals("只有文字", feed.getString("content"));
		// A text-only post still carries img, as an empty JSON object.
		assertEquals(0, JSON.parseObject(feed.getString("img")).size());
	}

	/** A finger held on the view past the long-press time (PhotoView reads touches, not performLongClick). */
	static void longPress(View v) {
		// Sends DOWN at time t, runs the main looper for 2 seconds so the long-press timer fires,
		// then sends UP stamped 2000 ms later, both at (5,5).
		long t = android.os.SystemClock.uptimeMillis();
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 2000, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
	}

	@Test
	public void viewAPostsImageAndSaveIt() throws Exception {
		login("小明");
		String name = "feedimg_" + System.nanoTime() + ".png";
		byte[] bytes = png();
		Files.write(new File(server.uploadDir, name).toPath(), bytes);
		ArticalCacheEntity artical = new ArticalCacheEntity();
		artical.setList(List.of("other.png", name));
		// Index 1 opens on the second name, the file written to the upload directory.
		artical.setIndex(1);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedCommentImgShowActivity.class).putExtra("artical", artical);
		FeedCommentImgShowActivity a = Robolectric.buildActivity(FeedCommentImgShowActivity.class, intent).setup().get();
		android.support.v4.view.ViewPager pager = a.findViewById(R.id.feed_img_list_pager);
		assertEquals(1, pager.getCurrentItem());
		android.widget.ImageView[] photo = new android.widget.ImageView[1];
		// Scans every child page for an ImageView with a drawable, since child order need not
		// match item order; the view found is kept in the one-element array.
		waitFor("image loaded", () -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				android.widget.ImageView v = pager.getChildAt(i).findViewById(R.id.imgTouch);
				if (v.getDrawable() != null) photo[0] = v;
			}
			return photo[0] != null;
		});

		longPress(photo[0]);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// Menu item 0 saves; the toast carries the saved path after its prefix, and that file must
		// have the uploaded bytes.
		shadowOf(menu).clickOnItem(0);
		waitFor("saved", () -> toast() != null && toast().startsWith("图片已保存到"));
		File saved = new File(toast().substring("图片已保存到".length()));
		assertTrue(java.util.Arrays.equals(bytes, Files.readAllBytes(saved.toPath())));

		// gone from the server: the save fails
		new File(server.uploadDir, name).delete();
		longPress(photo[0]);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitToast("保存失败");
	}

	@Test
	public void serverRules() throws Exception {
		// Checks the server's own rules with no screen: deleting another user's post is refused
		// with a message, a comment on feed -1 fails, and a wrong token fails a listing.
		JSONObject a = newUser("甲");
		JSONObject b = newUser("乙");
		long feedId = post(a, "甲的动态");
		JSONObject r = api("/feed/delete.do", "userId", b.get("userId"), "token", b.get("token"), "feedId", feedId);
		assertEquals("只能删除自己的动态", r.getString("msg"));
		assertFalse(api("/feed/addFeedComment.do", "userId", b.get("userId"), "token", b.get("token"), "feedId", -1, "content", "x")
				.getBooleanValue("success"));
		assertFalse(api("/userOperate/userCollectSubjectList.do", "userId", a.get("userId"), "token", "wrong", "pageIndex", 1)
				.getBooleanValue("success"));
	}
}
