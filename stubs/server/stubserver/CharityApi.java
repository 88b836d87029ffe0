/*
 * Replacement server (stand-in): charities (seed key "commonweals"), donations, and the credit and donation
 * rankings computed from the accounts. Amounts are in hundredths: a charity's currentIntegral and donateCount
 * grow with each donation, the donor's credit shrinks and loveCredit grows by the same amount.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class CharityApi implements StubServer.Api {

    private static final int PAGE_SIZE = 10;
    private static final int TOP_SIZE = 10;

    private final Map<Long, JSONObject> weals = new LinkedHashMap<>();

    @Override
    public void register(StubServer s) {
        JSONArray seed = s.seed.getJSONArray("commonweals");
        if (seed != null) {
            for (int i = 0; i < seed.size(); i++) {
                JSONObject w = (JSONObject) seed.getJSONObject(i).clone();
                weals.put(w.getLong("wealId"), w);
            }
        }

        s.api("/commonweal/commonwealTopList.do", req -> {
            JSONArray top = new JSONArray();
            for (JSONObject w : list()) if (w.getIntValue("istop") == 1) top.add(w);
            return new JSONObject().fluentPut("commonwealTopList", top);
        });

        s.api("/commonweal/getCommonwealList.do", req -> {
            List<JSONObject> all = list();
            int from = Math.max(req.intParam("pageIndex", 1) - 1, 0) * PAGE_SIZE;
            JSONArray page = new JSONArray();
            page.addAll(all.subList(Math.min(from, all.size()), Math.min(from + PAGE_SIZE, all.size())));
            return new JSONObject().fluentPut("commonwealList", page);
        });

        s.api("/commonweal/getOneCommonweal.do", req ->
                new JSONObject().fluentPut("commonweal", weal(req.longParam("wealId", -1))));

        s.api("/commonweal/donate.do", req -> {
            JSONObject user = req.user();
            long credit = req.longParam("credit", 0);
            if (credit <= 0) throw new ApiException("请填写捐赠金额");
            synchronized (this) {
                JSONObject w = weals.get(req.longParam("wealId", -1));
                if (w == null) throw new ApiException("公益项目不存在");
                s.accounts.addCredit(user, -credit); // refuses more than the balance
                w.put("currentIntegral", w.getLongValue("currentIntegral") + credit);
                w.put("donateCount", w.getIntValue("donateCount") + 1);
                user.put("loveCredit", user.getLongValue("loveCredit") + credit);
            }
            return null;
        });

        s.api("/user/getUserCreditCount.do", req ->
                new JSONObject().fluentPut("credit", req.user().getLongValue("loveCredit")));

        s.api("/user/getTotalCreditTop.do", req ->
                new JSONObject().fluentPut("totalCreditTop10", ranking(s, "credit", "totalCredit", false)));

        s.api("/user/getDonationTop.do", req ->
                new JSONObject().fluentPut("donationTop", ranking(s, "loveCredit", "credit", true)));

        // The charity's page that CommonWealActivity shows: http://static.site.example/<url>?...&total=&count=
        s.raw("/weal/", (ex, req) -> {
            String name = ex.getRequestURI().getPath().substring("/weal/".length());
            JSONObject w = null;
            synchronized (this) {
                for (JSONObject c : weals.values()) if (("weal/" + name).equals(c.getString("url"))) w = c;
            }
            if (w == null) {
                StubServer.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            StubServer.sendPage(ex, w.getString("title"), "<p>" + w.getString("content") + "</p>"
                    + "<p>已筹 " + req.str("total") + " 元，" + req.str("count") + " 人次捐赠</p>");
        });
    }

    private synchronized List<JSONObject> list() {
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject w : weals.values()) all.add((JSONObject) w.clone());
        return all;
    }

    private synchronized JSONObject weal(long id) throws ApiException {
        JSONObject w = weals.get(id);
        if (w == null) throw new ApiException("公益项目不存在");
        return (JSONObject) w.clone();
    }

    /** The top users by one credit field (descending, then by id); donors only for the donation ranking. */
    private static JSONArray ranking(StubServer s, String field, String key, boolean donorsOnly) {
        List<JSONObject> users = new ArrayList<>();
        for (JSONObject u : s.accounts.all()) if (!donorsOnly || u.getLongValue(field) > 0) users.add(u);
        users.sort(Comparator.comparingLong((JSONObject u) -> -u.getLongValue(field))
                .thenComparingLong(u -> u.getLongValue("userId")));
        JSONArray top = new JSONArray();
        for (JSONObject u : users.subList(0, Math.min(TOP_SIZE, users.size()))) {
            top.add(new JSONObject(true).fluentPut("userId", u.getLongValue("userId"))
                    .fluentPut("nickName", u.getString("nickName")).fluentPut("avatar", u.getString("imgUrl"))
                    .fluentPut(key, u.getLongValue(field)));
        }
        return top;
    }
}
