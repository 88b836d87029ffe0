/*
 * Replacement server (stand-in): the feed (posts with images, their comments), topics ("subjects" of
 * seed.json: lists by category, info, view counts, collecting, comments, pages) and the user's messages. A
 * comment on someone else's post leaves that user a message. Lists are newest first; times are epoch ms.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class FeedApi implements StubServer.Api {

    static final int MAX_IMAGES = 9;

    private StubServer server;
    private final List<JSONObject> feeds = new ArrayList<>();
    private final Map<Long, List<JSONObject>> feedComments = new HashMap<>();
    private final Map<Long, List<JSONObject>> subjectComments = new HashMap<>();
    private final Map<Long, Integer> scans = new HashMap<>();
    private final Map<Long, Set<Long>> collects = new HashMap<>();
    private final Map<Long, List<JSONObject>> messages = new HashMap<>();
    private long nextId = 1;

    @Override
    public void register(StubServer s) {
        server = s;
        // ---- feed ----
        s.api("/feed/getFeedList.do", req -> feedList(req.intParam("pageIndex", 1)));
        s.api("/feed/saveFeedText.do", req -> saveFeed(req.user(), req.need("content"), req, false));
        s.api("/feed/saveFeed.do", req -> saveFeed(req.user(), req.need("content"), req, true));
        s.api("/feed/saveFeedImgs.do", req -> saveFeed(req.user(), "", req, true));
        s.api("/feed/delete.do", req -> {
            JSONObject user = req.user();
            synchronized (this) {
                JSONObject feed = feed(req.longParam("feedId", -1));
                if (feed.getLongValue("userId") != user.getLongValue("userId")) throw new ApiException("只能删除自己的动态");
                feeds.remove(feed);
                feedComments.remove(feed.getLong("feedId"));
            }
            return null;
        });
        s.api("/feed/getFeedCommentList.do", req -> {
            synchronized (this) {
                List<JSONObject> all = feedComments.getOrDefault(feed(req.longParam("feedId", -1)).getLong("feedId"), List.of());
                return list("feedCommentList", page(all, req.intParam("page", 1), req.intParam("limit", 10)));
            }
        });
        s.api("/feed/addFeedComment.do", req -> {
            JSONObject user = req.user();
            String content = req.need("content");
            synchronized (this) {
                JSONObject feed = feed(req.longParam("feedId", -1));
                feedComments.computeIfAbsent(feed.getLong("feedId"), k -> new ArrayList<>()).add(0, comment(user, content));
                long owner = feed.getLongValue("userId");
                if (owner != user.getLongValue("userId")) {
                    JSONObject m = new JSONObject(true);
                    m.put("id", nextId++);
                    m.put("message", name(user) + " 评论了你的动态：" + content);
                    m.put("crt_time", System.currentTimeMillis());
                    m.put("rd_flg", 0);
                    m.put("user_id", owner);
                    messages.computeIfAbsent(owner, k -> new ArrayList<>()).add(0, m);
                }
            }
            return null;
        });
        // ---- topics ----
        s.api("/subject/listbycategory.do", req -> {
            int cate = req.intParam("cateId", -1);
            long userId = req.longParam("userId", -1);
            List<JSONObject> all = new ArrayList<>();
            for (JSONObject sub : subjects()) if (sub.getIntValue("cateId") == cate) all.add(sub);
            all.sort((a, b) -> Long.compare(b.getLongValue("crtTime"), a.getLongValue("crtTime")));
            return subjectList(page(all, req.intParam("pageIndex", 1), 10), userId);
        });
        s.api("/subject/getSubjectInfo.do", req -> {
            JSONObject sub = subjectOut(subject(req.longParam("subjectId", -1)), req.longParam("userId", -1));
            JSONObject data = new JSONObject();
            data.put("subject", sub);
            return data;
        });
        s.api("/userOperate/userScanSubject.do", req -> {
            long subId = subject(req.longParam("subjectId", -1)).getLongValue("subId");
            synchronized (this) {
                scans.merge(subId, 1, Integer::sum);
            }
            return null;
        });
        // The app sends no token here, only the account id; the state toggles on each call.
        s.api("/userOperate/collect.do", req -> {
            long userId = req.longParam("userId", -1);
            if (server.accounts.byId(userId) == null) throw new ApiException("请先登录");
            long subId = subject(req.longParam("feedId", -1)).getLongValue("subId");
            JSONObject data = new JSONObject();
            synchronized (this) {
                Set<Long> mine = collects.computeIfAbsent(userId, k -> new LinkedHashSet<>());
                boolean collected = !mine.remove(subId);
                if (collected) mine.add(subId);
                data.put("collected", collected);
            }
            return data;
        });
        s.api("/userOperate/userCollectSubjectList.do", req -> {
            long userId = req.user().getLongValue("userId");
            List<JSONObject> all = new ArrayList<>();
            synchronized (this) {
                for (Long subId : collects.getOrDefault(userId, Set.of())) all.add(0, subject(subId));
            }
            return subjectList(page(all, req.intParam("pageIndex", 1), req.intParam("pageSize", 10)), userId);
        });
        s.api("/subject/getSubjectCommentList.do", req -> {
            long subId = subject(req.longParam("subjectId", -1)).getLongValue("subId");
            synchronized (this) {
                JSONObject data = list("subjectCommentList",
                        page(subjectComments.getOrDefault(subId, List.of()), req.intParam("page", 1), req.intParam("limit", 10)));
                data.put("isCollection", collected(req.longParam("userId", -1), subId) ? 1 : 0);
                return data;
            }
        });
        s.api("/subject/addSubjectComment.do", req -> {
            JSONObject user = req.user();
            String content = req.need("content");
            long subId = subject(req.longParam("subjectId", -1)).getLongValue("subId");
            synchronized (this) {
                JSONObject c = comment(user, content);
                c.put("subId", subId);
                subjectComments.computeIfAbsent(subId, k -> new ArrayList<>()).add(0, c);
            }
            return null;
        });
        // The topic's page that TopicCommentItemActivity shows: http://static.media-site.example/<url>?pmkoo=pmkoo
        s.raw("/appHtml/", (ex, req) -> {
            JSONObject sub = null;
            for (JSONObject c : subjects()) if (ex.getRequestURI().getPath().equals("/" + c.getString("url"))) sub = c;
            if (sub == null) {
                StubServer.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            StubServer.sendPage(ex, sub.getString("title"), "<p>" + sub.getJSONObject("accountInfo").getString("nickName")
                    + "</p><p>" + sub.getString("summary") + "</p>" + sub.getString("staticContent"));
        });
        // ---- messages ----
        s.api("/user/getUerMessage.do", req -> {
            long userId = req.user().getLongValue("userId");
            synchronized (this) {
                return list("userMessageList", page(messages.getOrDefault(userId, List.of()), req.intParam("page", 1), req.intParam("limit", 10)));
            }
        });
    }

    // ---- feed ----

    private synchronized JSONObject feedList(int pageIndex) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject f : page(feeds, pageIndex, 10)) {
            JSONObject item = new JSONObject(true);
            item.putAll(f);
            JSONObject user = server.accounts.byId(f.getLongValue("userId"));
            item.put("avatar", avatar(user));
            item.put("nickName", user == null ? "" : user.getString("nickName"));
            item.put("commentCount", feedComments.getOrDefault(f.getLong("feedId"), List.of()).size());
            out.add(item);
        }
        return list("feedList", out);
    }

    /** Stores a post; with images it takes the file parts (img0, img1...) in their order. */
    private JSONObject saveFeed(JSONObject user, String content, Req req, boolean withImages) throws Exception {
        JSONObject img = new JSONObject(true);
        if (withImages) {
            if (req.files.isEmpty()) throw new ApiException("请选择图片");
            if (req.files.size() > MAX_IMAGES) throw new ApiException("最多" + MAX_IMAGES + "张图片");
            for (Req.Part part : req.files.values()) img.put(String.valueOf(img.size()), server.storeUpload(part));
        }
        JSONObject feed = new JSONObject(true);
        synchronized (this) {
            feed.put("feedId", nextId++);
            feed.put("userId", user.getLongValue("userId"));
            feed.put("content", content);
            feed.put("img", img);
            feed.put("crtTime", System.currentTimeMillis());
            feeds.add(0, feed);
        }
        JSONObject data = new JSONObject();
        data.put("feed", feed);
        return data;
    }

    private JSONObject feed(long feedId) throws ApiException {
        for (JSONObject f : feeds) if (f.getLongValue("feedId") == feedId) return f;
        throw new ApiException("动态不存在");
    }

    private JSONObject comment(JSONObject user, String content) {
        JSONObject c = new JSONObject(true);
        c.put("commentId", nextId++);
        c.put("content", content);
        c.put("userId", user.getLongValue("userId"));
        c.put("nickName", user.getString("nickName"));
        c.put("img", avatar(user));
        c.put("crtTime", System.currentTimeMillis());
        return c;
    }

    /** An uploaded avatar as its name under /upload/ (the app puts its own upload host in front); others as they are. */
    static String avatar(JSONObject user) {
        String url = user == null ? null : user.getString("imgUrl");
        if (url == null) return "";
        int i = url.indexOf("/upload/");
        return i >= 0 ? url.substring(i + "/upload/".length()) : url;
    }

    static String name(JSONObject user) {
        String nick = user.getString("nickName");
        return nick == null || nick.isEmpty() ? user.getString("userId") : nick;
    }

    // ---- topics ----

    /** The seed's subjects (shared with the lock-screen lists). */
    private List<JSONObject> subjects() {
        JSONArray arr = server.seed.getJSONArray("subjects");
        List<JSONObject> out = new ArrayList<>();
        if (arr != null) for (int i = 0; i < arr.size(); i++) out.add(arr.getJSONObject(i));
        return out;
    }

    private JSONObject subject(long subId) throws ApiException {
        for (JSONObject sub : subjects()) if (sub.getLongValue("subId") == subId) return sub;
        throw new ApiException("文章不存在");
    }

    private synchronized boolean collected(long userId, long subId) {
        return collects.getOrDefault(userId, Set.of()).contains(subId);
    }

    private synchronized JSONObject subjectOut(JSONObject sub, long userId) {
        long subId = sub.getLongValue("subId");
        JSONObject out = new JSONObject(true);
        out.putAll(sub);
        out.put("scan", String.valueOf(scans.getOrDefault(subId, 0)));
        out.put("commentCount", subjectComments.getOrDefault(subId, List.of()).size());
        int collectCount = 0;
        for (Set<Long> c : collects.values()) if (c.contains(subId)) collectCount++;
        out.put("collectCount", collectCount);
        out.put("currentCollect", collected(userId, subId));
        return out;
    }

    private JSONObject subjectList(List<JSONObject> subs, long userId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject sub : subs) out.add(subjectOut(sub, userId));
        return list("subjectList", out);
    }

    // ---- helpers ----

    static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.max(page - 1, 0) * Math.max(size, 1);
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(from + size, all.size())));
    }

    static JSONObject list(String key, List<JSONObject> items) {
        JSONObject data = new JSONObject();
        data.put(key, new JSONArray(new ArrayList<>(items)));
        return data;
    }
}
