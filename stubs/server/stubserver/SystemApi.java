/*
 * Replacement server (stand-in): endpoints of the lock screen, update and crash-log area. See StubServer.
 * Lock-screen groups come from seed "lockGroups" (their subIds name entries of seed "subjects"), the published
 * version from seed "version", the settings' FAQ and agreement pages from seed "pages"; the update apk is the file
 * stubs/update.apk (package com.lannoro.pmkoo, signed with a throw-away key, so the app refuses it as not signed
 * like itself).
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SystemApi implements StubServer.Api {

    static final int GROUPS_PER_PAGE = 10;

    /** The reports collect/collectExeption.do received ({userId, info}), oldest first. */
    public static final List<JSONObject> crashReports = Collections.synchronizedList(new ArrayList<>());

    /** What android/vvv.json publishes: {version "X.Y", details [String]}; a test may replace it. */
    public static volatile JSONObject version;

    @Override
    public void register(StubServer s) {
        JSONArray groups = s.seed.getJSONArray("lockGroups");
        version = s.seed.getJSONObject("version");

        // The groups whose date range covers today, a page at a time, each with its subjects.
        s.api("/subject/listbygroup.do", req -> {
            String today = LocalDate.now().toString();
            JSONArray current = new JSONArray();
            for (int i = 0; i < groups.size(); i++) {
                JSONObject g = groups.getJSONObject(i);
                if (g.getString("beginDate").compareTo(today) > 0 || g.getString("endDate").compareTo(today) < 0) continue;
                JSONObject group = new JSONObject();
                for (String k : new String[] { "sugrId", "beginTime", "endTime", "beginDate", "endDate" }) group.put(k, g.get(k));
                JSONArray subList = new JSONArray();
                for (Object id : g.getJSONArray("subIds")) {
                    JSONObject sub = subject(s, ((Number) id).longValue());
                    JSONObject item = new JSONObject();
                    for (String k : new String[] { "subId", "title", "url", "imgScreen", "staticContent" }) item.put(k, sub.get(k));
                    subList.add(item);
                }
                group.put("subList", subList);
                current.add(group);
            }
            int from = (Math.max(req.intParam("page", 1), 1) - 1) * GROUPS_PER_PAGE;
            JSONObject data = new JSONObject();
            data.put("subGroupList", new JSONArray(current.subList(Math.min(from, current.size()),
                    Math.min(from + GROUPS_PER_PAGE, current.size()))));
            return data;
        });

        s.api("/collect/collectExeption.do", req -> {
            JSONObject report = new JSONObject();
            report.put("userId", req.longParam("userId", 0));
            report.put("info", req.need("info"));
            crashReports.add(report);
            s.log("crash report of user " + report.get("userId") + ": " + report.getString("info").length() + " chars");
            return null;
        });

        // The pages that settings open in UserDealActivity (FAQ, user agreement): seed "pages", by path.
        JSONArray pages = s.seed.getJSONArray("pages");
        for (int i = 0; i < pages.size(); i++) {
            JSONObject page = pages.getJSONObject(i);
            s.raw("/" + page.getString("path"), (ex, req) -> StubServer.sendPage(ex, page.getString("title"), page.getString("content")));
        }

        // android/vvv.json (no envelope) and android/<anything>.apk
        s.raw("/android/", (ex, req) -> {
            String path = ex.getRequestURI().getPath();
            s.log("GET " + path);
            if (path.equals("/android/vvv.json")) {
                StubServer.send(ex, 200, "application/json;charset=UTF-8",
                        version.toJSONString().getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith(".apk")) {
                StubServer.send(ex, 200, StubServer.contentType(path), Files.readAllBytes(apkFile().toPath()));
            } else {
                StubServer.send(ex, 404, "text/plain", ("no file " + path).getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    static JSONObject subject(StubServer s, long subId) throws ApiException {
        JSONArray subjects = s.seed.getJSONArray("subjects");
        for (int i = 0; i < subjects.size(); i++) {
            if (subjects.getJSONObject(i).getLongValue("subId") == subId) return subjects.getJSONObject(i);
        }
        throw new ApiException("no subject " + subId);
    }

    static File apkFile() {
        return new File(StubServer.seedFile().getParentFile(), "update.apk");
    }
}
