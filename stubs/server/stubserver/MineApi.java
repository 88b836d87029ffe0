/*
 * Replacement server (stand-in): endpoints of the main screen and the Mine tab. Daily sign-in (credit of setting
 * signCredit, in hundredths, once a calendar day per user), the sign state, the promotion activity (seed
 * "activity"; shown while its status is 1) and its share reward claim (a user's first claim gets the promotion's
 * goods as an activity order in Orders), and random goods from seed "goods" for the sign dialog's ad.
 * See StubServer.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class MineApi implements StubServer.Api {

    /** The day each user last signed in. */
    private final Map<Long, LocalDate> lastSign = new HashMap<>();
    /** "userId/activityId" of every claimed share reward. */
    private final Set<String> claims = new HashSet<>();

    @Override
    public void register(StubServer s) {
        s.api("/user/sign.do", req -> {
            JSONObject user = req.user();
            long id = user.getLongValue("userId");
            synchronized (this) {
                if (LocalDate.now().equals(lastSign.get(id))) throw new ApiException("今天已经签到过了");
                lastSign.put(id, LocalDate.now());
            }
            long credit = (long) s.settingDouble("signCredit", 100);
            s.accounts.addCredit(user, credit);
            JSONObject data = new JSONObject(true);
            data.put("credit", credit);
            return data;
        });

        s.api("/user/getSignState.do", req -> {
            long id = req.user().getLongValue("userId");
            JSONObject data = new JSONObject();
            synchronized (this) {
                data.put("signed", LocalDate.now().equals(lastSign.get(id)) ? 1 : 0);
            }
            return data;
        });

        s.api("/activity/getActivity.do", req -> {
            req.user();
            JSONObject data = new JSONObject();
            JSONObject activity = activity(s);
            if (activity != null) data.put("activity", activity);
            return data;
        });

        s.api("/activity/saveOrder.do", req -> {
            JSONObject user = req.user();
            JSONObject activity = activity(s);
            long activityId = req.longParam("activityId", -1);
            if (activity == null || activity.getLongValue("id") != activityId) throw new ApiException("活动已结束");
            // The app re-posts a refused claim once, and a later start may share again: a repeated claim is answered as done.
            synchronized (this) {
                // the first claim gets the promotion's goods as an activity order
                if (claims.add(user.getLongValue("userId") + "/" + activityId)) {
                    Orders orders = Orders.of(s);
                    JSONObject goods = orders.goods(activity.getLongValue("goodsId"));
                    if (goods != null) orders.createActivity(user, goods);
                }
            }
            JSONObject data = new JSONObject();
            data.put("activityId", activityId);
            return data;
        });

        s.api("/goods/randomArticleNGoods.do", req -> {
            int limit = Math.max(req.intParam("limit", 1), 0);
            List<JSONObject> goods = new ArrayList<>();
            JSONArray seeded = s.seed.getJSONArray("goods");
            if (seeded != null) {
                for (int i = 0; i < seeded.size(); i++) {
                    JSONObject g = seeded.getJSONObject(i);
                    if (g.getIntValue("status") == 1) goods.add(g);
                }
            }
            Collections.shuffle(goods);
            JSONObject data = new JSONObject();
            data.put("randomArticleNGoods", new JSONArray(new ArrayList<Object>(goods.subList(0, Math.min(limit, goods.size())))));
            return data;
        });
    }

    /** The promotion of seed "activity" while its status is 1, else null. */
    private static JSONObject activity(StubServer s) {
        JSONObject a = s.seed.getJSONObject("activity");
        return a != null && a.getIntValue("status") == 1 ? a : null;
    }
}
